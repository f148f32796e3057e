/*
 * Event with no data, used as a signal on the event bus.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.utils.eventbus.IEvent;

public class UpdatePermissionEvent implements IEvent {
    public UpdatePermissionEvent() {
        super();
    }
}

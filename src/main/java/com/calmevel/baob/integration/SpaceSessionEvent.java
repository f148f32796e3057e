/*
 * An event type for the app's EventBus with no fields; subscribers react to its type alone.
 */
package com.calmevel.baob.integration;

import com.calmevel.baob.utils.eventbus.IEvent;

public class SpaceSessionEvent implements IEvent {
}

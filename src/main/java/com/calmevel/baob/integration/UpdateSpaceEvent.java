/*
 * An event with no data that tells subscribers the space changed. It is posted when a space update
 * succeeds and when the banner screen closes.
 */
package com.calmevel.baob.integration;

import com.calmevel.baob.utils.eventbus.IEvent;

public class UpdateSpaceEvent implements IEvent {
}

/*
 * Event carrying an int position, readable only within this package.
 */
package com.calmevel.baob.ui.function.im;

import com.calmevel.baob.utils.eventbus.IEvent;

public class LoadAttachmentEvent implements IEvent {
    int position;

    public LoadAttachmentEvent(int position) {
        this.position = position;
    }
}

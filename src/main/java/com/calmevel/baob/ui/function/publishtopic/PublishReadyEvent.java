/*
 * Bus event carrying one flag; the title watcher sets it true only for 4 to 50 characters.
 */
package com.calmevel.baob.ui.function.publishtopic;

import com.calmevel.baob.utils.eventbus.IEvent;

public class PublishReadyEvent implements IEvent{
   public boolean ready;

    public PublishReadyEvent(boolean ready) {
        this.ready = ready;
    }
}

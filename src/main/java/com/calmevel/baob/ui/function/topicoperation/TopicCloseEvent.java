/*
 * Event posted after closing (true) or reopening (false) succeeds. It carries no topic id.
 */
package com.calmevel.baob.ui.function.topicoperation;

import com.calmevel.baob.utils.eventbus.IEvent;

public class TopicCloseEvent implements IEvent{
    public boolean isClose;

    public TopicCloseEvent(boolean isClose){
        this.isClose=isClose;
    }
}

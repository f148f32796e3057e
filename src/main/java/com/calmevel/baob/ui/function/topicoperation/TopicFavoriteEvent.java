/*
 * Event posted after starring (true) or unstarring (false) succeeds. It carries no topic id.
 */
package com.calmevel.baob.ui.function.topicoperation;

import com.calmevel.baob.utils.eventbus.IEvent;

public class TopicFavoriteEvent implements IEvent {
    public boolean isFavorite;

    public TopicFavoriteEvent(boolean isFavorite) {
        this.isFavorite=isFavorite;
    }
}

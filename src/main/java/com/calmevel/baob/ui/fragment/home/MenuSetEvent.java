package com.calmevel.baob.ui.fragment.home;

import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * A topic's menu state: closed and starred flags, its board and its author. BaseActivity.setMenu
 * shows the topic actions from it.
 */
public class MenuSetEvent implements IEvent {
    public boolean closed;
    public boolean favorited;
    public String boardId;
    public String userId;

    public MenuSetEvent(boolean closed, boolean favorited, String boardId, String userId) {
        this.closed = closed;
        this.favorited = favorited;
        this.boardId = boardId;
        this.userId = userId;
    }
}

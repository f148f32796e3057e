package com.calmevel.baob.ui.function.mention;

import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.utils.eventbus.IEvent;

/**
 * The user picked in AtChooseActivity; tag is the intent_at_tag of the screen that asked.
 */
public class AtChooseEvent implements IEvent {
    public int tag;
    public User user;

    public AtChooseEvent(int tag, User user) {
        this.tag = tag;
        this.user = user;
    }
}

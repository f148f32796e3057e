/*
 * Carries a value chosen on a child editing screen back to the board form, addressed by the form's
 * row index.
 */
package com.calmevel.baob.integration;

import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.utils.eventbus.IEvent;

import java.util.Map;

public class CreateBoardEvent implements IEvent {

    public int position;

    public String rightInfo;

    /**
     * Set only by the three-argument constructor; the form reads it for the moderator row and
     * ignores null.
     */
    public Map<String,User> userMap;

    public CreateBoardEvent(String rightInfo, int position) {
        this.rightInfo = rightInfo;
        this.position = position;
    }

    public CreateBoardEvent(String rightInfo, int position, Map<String, User> userMap) {
        this.rightInfo = rightInfo;
        this.position = position;
        this.userMap = userMap;
    }

}

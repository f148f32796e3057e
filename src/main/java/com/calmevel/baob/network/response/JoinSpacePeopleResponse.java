/*
 * Describes one request to join a space: its id, state, creation time, reason, the user and the
 * space's question.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.network.response.model.User;

public class JoinSpacePeopleResponse extends BaseResponse {
    public  String id;
    public  String state;
    public  String created_ts;
    public  String reason;
    public  User user;
    public Space.SpaceQuestion question;
}

/*
 * Lists a board's moderators alongside a Meta object; both stay null until set.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Meta;
import com.calmevel.baob.network.response.model.User;

import java.util.List;

public class BoardModeratorsResponse extends BaseResponse {
    public List<User> moderators;
    public Meta meta;
}

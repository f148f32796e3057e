/*
 * Lists users found by a search, with a Meta object; both are null until set.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Meta;
import com.calmevel.baob.network.response.model.User;

import java.io.Serializable;
import java.util.List;

public class SearchUserResponse extends BaseResponse implements Serializable {
    public Meta meta;
    public List<User> users;

}

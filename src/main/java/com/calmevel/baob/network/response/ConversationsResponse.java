/*
 * Lists conversations with a Meta object; the list starts empty, so it is non-null unless
 * reassigned.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.network.response.model.Meta;

import java.util.ArrayList;
import java.util.List;

public class ConversationsResponse extends BaseResponse{
    public Meta meta;
    public List<Conversation> conversations=new ArrayList<>();

}

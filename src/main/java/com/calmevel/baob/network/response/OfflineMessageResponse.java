/*
 * Lists conversation messages with a Meta object, in the same shape as PrivateMessageResponse.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.network.response.model.Meta;

import java.util.List;

public class OfflineMessageResponse extends BaseResponse{
    public Meta meta;
    public List<ConversationMessage> messages;
}

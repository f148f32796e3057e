/*
 * Builds a DELETE request for one reaction on a topic; both arguments become path segments, e.g.
 * topicId 7 and reactionType X give host + /topics/7/reactions/X.
 */
package com.calmevel.baob.network.request;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaRequestType;

public class ReactionDelTopicIdRequest extends BaseRequest {

    public ReactionDelTopicIdRequest(String topicId, String reactionType) {
        super(NetworkConstants.getInstance().getHost() + "/topics/" + topicId + "/reactions/" + reactionType, KoalaRequestType.DELETE);
    }
}

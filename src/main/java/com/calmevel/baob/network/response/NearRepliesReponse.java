/*
 * Holds a topic, one reply and a list of replies; all three default to null.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.network.response.model.Topic;

import java.util.List;

public class NearRepliesReponse extends BaseResponse{
    public Topic topic;
    public Replies reply;
    public List<Replies> replies;


}

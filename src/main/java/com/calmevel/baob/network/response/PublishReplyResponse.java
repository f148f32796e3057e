/*
 * Describes a reply as returned after publishing, with its author, topic, attachment, reaction
 * counts and nested replies. Both lists start empty rather than null.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Reactions;
import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.network.response.model.ReplyAttachment;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.network.response.model.User;

import java.util.ArrayList;
import java.util.List;

public class PublishReplyResponse extends BaseResponse {
    public List<Replies> replies=new ArrayList<>();
    public  String id;
    public  String body;
    public  String ts;
    public  String floor_no;
    public  String parent_id;
    public  List<String> my_reaction=new ArrayList<>();
    public  int replies_count;
    public Reactions reactions_count;
    public Topic topic;
    public User user;
    public ReplyAttachment attachment;

    /**
     * Transient, so serialization drops it; it is separate from the floor_no string.
     */
    public transient int floor;
}

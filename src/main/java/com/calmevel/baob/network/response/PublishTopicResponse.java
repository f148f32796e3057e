/*
 * Describes a topic as returned after publishing: its text, attachment, author, board, reaction
 * counts, reply and view counts and favorited flag. my_reaction starts empty; the object fields
 * stay null until set.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.Reactions;
import com.calmevel.baob.network.response.model.User;

import java.util.ArrayList;
import java.util.List;

public class PublishTopicResponse extends BaseResponse {
    public String id;
    public String title;
    public String body;
    public String excerpt;
    public String attachment_type;
    public String attachment_url;
    public User user;
    public Board board;
    public Reactions reactions_count;
    public List<String> my_reaction=new ArrayList<>();
    public int replies_count;
    public String ts;
    public int views_count;
    public boolean favorited;

}

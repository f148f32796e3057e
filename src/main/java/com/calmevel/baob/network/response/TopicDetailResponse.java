/*
 * Holds one topic's full detail and derives two things from it. clone makes copies tagged as
 * header, body or footer through typeClass, and cloneTopic makes a lighter Topic model, turning
 * counts into strings. Copies share the user, board, reaction counts and reaction list with the
 * source.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.Reactions;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.network.response.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicDetailResponse extends BaseResponse implements Serializable {
    /**
     * Type strings accepted by clone; each maps to one marker class below.
     */
    public static final String TOPIC_HEADER="header";
    public static final String TOPIC_BODY="body";
    public static final String TOPIC_FOOTER="footer";
    public String id;
    public String title;
    public String ts;
    public Reactions reactions_count;
    public List<String> my_reactions=new ArrayList<>();
    public String body;
    public User user;
    public String excerpt;
    public String attachment_type;
    public String attachment_url;
    public int replies_count;
    public int views_count;
    public boolean favorited;
    public boolean closed;
    public Board board=new Board();
    /**
     * Set only by setTypeClass; it stays null for unknown types and on responses not made by
     * clone.
     */
    public Class typeClass;

    /**
     * Maps a type string to a marker class; an unrecognised string leaves typeClass unchanged.
     */
    private void setTypeClass(String type){
        switch (type){
            case TOPIC_HEADER:
                typeClass=TopicHeader.class;
                break;
            case TOPIC_BODY:
                typeClass=TopicBody.class;
                break;
            case TOPIC_FOOTER:
                typeClass=TopicFooter.class;
                break;
            default:
                break;
        }
    }

    /**
     * Abstract marker classes, used here only as typeClass values.
     */
    public abstract static class TopicHeader{}
    public abstract static class TopicBody{}
    public abstract static class TopicFooter{}



    /**
     * Builds a copy of response tagged by type; for example, clone(r, TOPIC_BODY) gives a copy
     * whose typeClass is TopicBody.class.
     */
    public static TopicDetailResponse clone(TopicDetailResponse response,String type){
        TopicDetailResponse topic=new TopicDetailResponse();
        topic.id=response.id;
        topic.title=response.title;
        topic.body=response.body;
        topic.excerpt=response.excerpt;
        topic.attachment_type=response.attachment_type;
        topic.attachment_url=response.attachment_url;
        topic.replies_count=response.replies_count;
        topic.views_count=response.views_count;
        topic.favorited=response.favorited;
        topic.closed=response.closed;
        topic.ts=response.ts;
        topic.user=response.user;
        topic.board=response.board;
        topic.reactions_count=response.reactions_count;
        topic.my_reactions=response.my_reactions;
        topic.setTypeClass(type);
        return topic;
    }
    /**
     * Converts into a Topic and turns the int counts into strings, so a replies_count of 12
     * becomes "12". Body, reactions, favorited and closed are not carried over.
     */
    public Topic cloneTopic(){
        Topic topic=new Topic();
        topic.id=id;
        topic.title=title;
        topic.excerpt=excerpt;
        topic.attachment_type=attachment_type;
        topic.attachment_url=attachment_url;
        topic.replies_count=String.valueOf(replies_count);
        topic.views_count=String.valueOf(views_count);
        topic.ts=ts;
        topic.user=user;
        topic.board=board;
        return topic;
    }

}

/*
 * Describes one board with its counts, image and moderators, and can turn itself into a Board
 * model.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.User;

import java.io.Serializable;
import java.util.List;

public class BoardInfoResponse extends BaseResponse implements Serializable{
    public String id;
    public String name;
    public String description;
    public int today_topics_count;
    public int topics_count;
    public int replies_count;
    public AvatarResponse image;
    public List<User> moderators;

    /**
     * Builds a new Board field by field; image and moderators are shared references, so changing
     * the moderators list through either object changes both.
     */
    public Board cloneBoard(){
        Board board=new Board();
        board.id=id;
        board.name=name;
        board.description=description;
        board.today_topics_count=today_topics_count;
        board.topics_count=topics_count;
        board.image=image;
        board.moderators=moderators;
        board.replies_count=replies_count;
        return board;
    }
}

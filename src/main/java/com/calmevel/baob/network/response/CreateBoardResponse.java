/*
 * Describes a newly created board and turns it into a Board model; the four permission flags are
 * transient and stay out of serialization.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.Board;

public class CreateBoardResponse extends BaseResponse {
    public String id;
    public String name;
    public int today_topics_count;
    public int topics_count;
    public AvatarResponse image;
    public transient boolean create;
    public transient boolean delete;
    public transient boolean read;
    public transient boolean update;


    /**
     * Copies only id, name, today_topics_count and image; every other Board field keeps its
     * default.
     */
    @Override
    public Board clone(){
        Board board=new Board();
        board.id=id;
        board.name=name;
        board.today_topics_count=today_topics_count;
        board.image=image;
        return board;
    }
}

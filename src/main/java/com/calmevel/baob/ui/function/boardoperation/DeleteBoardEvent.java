/*
 * Posted after the server accepts a board deletion, carrying the Board the request was made for.
 */
package com.calmevel.baob.ui.function.boardoperation;

import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.utils.eventbus.IEvent;

/*删除板成功消息*/
public class DeleteBoardEvent implements IEvent {
    public Board board;

    public DeleteBoardEvent(Board board) {
        this.board = board;
    }
}

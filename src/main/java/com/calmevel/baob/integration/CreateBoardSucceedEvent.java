/*
 * Event that carries a single Board to event-bus subscribers and holds nothing else.
 */
package com.calmevel.baob.integration;

import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.utils.eventbus.IEvent;

public class CreateBoardSucceedEvent implements IEvent {
    public Board board;

    public CreateBoardSucceedEvent(Board mBoard) {
        this.board = mBoard;
    }
}

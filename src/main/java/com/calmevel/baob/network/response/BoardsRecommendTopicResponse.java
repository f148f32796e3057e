/*
 * Holds a list of BoardTopic items in the field named boards.
 */
package com.calmevel.baob.network.response;

import com.calmevel.baob.network.response.model.BoardTopic;

import java.util.List;

public class BoardsRecommendTopicResponse extends BaseResponse {
    public List<BoardTopic> boards;
}

package com.calmevel.baob.network.response.model;

/**
 * A section title of the home list; id is "0" (latest), "1" (special topics) or a board id.
 */
public class TopicBoardTitle {
    public String id;
    public String title;
}

package com.calmevel.baob.network.response.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Which boards were read today; stored as JSON. counts holds, per board id, the board's
 * today_topics_count when its page was last opened on day (yyyy-MM-dd).
 */
public class BoardRead {
    public String day;
    public Map<String, Integer> counts = new HashMap<>();

    /**
     * Today's topics of the board not seen on its page yet.
     */
    public int unread(Board board) {
        Integer seen = today().equals(day) ? counts.get(board.id) : null;
        return board.today_topics_count - (seen == null ? 0 : seen);
    }

    /**
     * Marks today's topics of the board as seen; the marks of an earlier day are dropped.
     */
    public void read(Board board) {
        if (!today().equals(day)) {
            day = today();
            counts.clear();
        }
        counts.put(board.id, board.today_topics_count);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}

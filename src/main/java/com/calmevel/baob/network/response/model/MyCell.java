package com.calmevel.baob.network.response.model;

/**
 * A row of the "me" tab; showDot marks something new behind it.
 */
public class MyCell {
    public String title;
    public boolean showDot;

    public MyCell(String title, boolean showDot) {
        this.title = title;
        this.showDot = showDot;
    }
}

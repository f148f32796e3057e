package com.calmevel.baob.network.response.model;

/**
 * A spacer row: height in px, side margin in px (0 for none) and a background resource.
 */
public class Division {
    public int height;
    public int margin;
    public int background;

    public Division(float height, int background) {
        this.height = (int) height;
        this.background = background;
    }
}

package com.calmevel.baob.network.response.model;

/**
 * The row shown for an empty list: an icon resource and a text.
 */
public class EmptyState {
    public int emptyIcon;
    public String emptyText;

    public EmptyState(int emptyIcon, String emptyText) {
        this.emptyIcon = emptyIcon;
        this.emptyText = emptyText;
    }
}

/*
 * One block of editor content: its view type, plus text, an image url and display size, or a card.
 */
package com.calmevel.baob.views.edit;

import com.calmevel.baob.network.response.model.UrlCard;

/**
 * 类名： EditData
 */

public class EditData {

    public boolean focus;
    public String text = "";
    // 用于图片存储
    public int width;
    public int height;
    public String url = "";
    public UrlCard card;
    public int type;

    public EditData(int type) {
        this.type = type;
    }
}

package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * A link preview. type and typeI hold a card code (link, video, music, file, shop, app).
 */
public class UrlCard implements Serializable {
    public String url;
    public String title;
    public String short_desc;
    public String sitename;
    public String thumbnail;
    public String type;
    public String typeI;

    /**
     * A card without a type is a link card; its icon follows its type.
     */
    public void setCardType() {
        if (type == null || type.isEmpty()) {
            type = "link";
        }
        typeI = type;
    }
}

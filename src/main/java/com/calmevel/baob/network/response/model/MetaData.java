package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * Image size as text: width and height as measured locally, w and h as the server sends them.
 */
public class MetaData implements Serializable {
    public String width;
    public String height;
    public String w;
    public String h;
}

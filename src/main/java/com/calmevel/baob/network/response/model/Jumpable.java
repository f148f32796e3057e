package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * Where a banner leads: type is Board, Topic or WebPage, with id or url.
 */
public class Jumpable implements Serializable {
    public String type;
    public String id;
    public String url;
}

package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * The image of a reply. fileName is the local name of the uploaded copy.
 */
public class ReplyAttachment implements Serializable {
    public String url;
    public String type;
    public MetaData meta;
    public String fileName;
}

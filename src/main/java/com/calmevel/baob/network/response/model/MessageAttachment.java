package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * The stored file of a message; key is its object key.
 */
public class MessageAttachment implements Serializable {
    public String key;
}

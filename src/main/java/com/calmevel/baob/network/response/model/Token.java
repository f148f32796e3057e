package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * The session token, sent as "Authorization: token <token>".
 */
public class Token implements Serializable {
    public String token;
}

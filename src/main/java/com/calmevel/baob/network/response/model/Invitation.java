package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * An invitation code; invitee is null while the code is unused.
 */
public class Invitation implements Serializable {
    public String code;
    public User invitee;
}

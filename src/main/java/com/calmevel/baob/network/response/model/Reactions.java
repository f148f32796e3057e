/*
 * Five int counts, one per reaction field name. Each count is 0 when it is not set.
 */
package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * Count of each reaction.
 */
public class Reactions implements Serializable {
    public int thumbsup;
    public int joy;
    public int scream;
    public int thinking_face;
    public int thumbsdown;
}

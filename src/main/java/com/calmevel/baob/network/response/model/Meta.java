package com.calmevel.baob.network.response.model;

import java.io.Serializable;

/**
 * Paging data: more is true when another page exists.
 */
public class Meta implements Serializable {
    public boolean more;
    public String remaining;
}

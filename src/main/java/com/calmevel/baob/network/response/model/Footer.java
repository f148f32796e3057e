package com.calmevel.baob.network.response.model;

/**
 * The "loading more" row.
 */
public class Footer {
}

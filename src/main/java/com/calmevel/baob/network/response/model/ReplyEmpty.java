package com.calmevel.baob.network.response.model;

/**
 * The "no replies yet" row.
 */
public class ReplyEmpty {
}

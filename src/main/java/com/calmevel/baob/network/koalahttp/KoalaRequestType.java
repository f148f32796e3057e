package com.calmevel.baob.network.koalahttp;

/**
 * HTTP verb of a request. GET and DELETE send their params as the query string.
 */
public enum KoalaRequestType {
    GET, POST, PATCH, DELETE
}

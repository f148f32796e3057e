package com.calmevel.baob.network.koalahttp;

/**
 * Error of a failed request: the server's error code, or one of the client codes
 * PARSER_ERROR, NO_RESPONSE and NETWORK_ERROR.
 */
public class KoalaError {
    public String code;
    public String message;
}

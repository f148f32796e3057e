// Stand-in for the LeanCloud push SDK (com.avos.avoscloud, not served here): the error a save
// reports to its SaveCallback.
package com.avos.avoscloud;

/**
 * A failed LeanCloud call.
 */
public class AVException extends Exception {

    public AVException(String message) {
        super(message);
    }
}

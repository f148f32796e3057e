// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the error a Weibo call
// reports through WeiboAuthListener.
package com.sina.weibo.sdk.exception;

/**
 * A failed Weibo call.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}

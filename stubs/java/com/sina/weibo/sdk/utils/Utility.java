// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served here): the helper the app uses for
// share object ids.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Weibo helpers.
 */
public class Utility {

    /** A new unique id. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

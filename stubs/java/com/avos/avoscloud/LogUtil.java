// Stand-in for the LeanCloud push SDK (com.avos.avoscloud, not served here): its log helper, as
// the push receiver calls it.
package com.avos.avoscloud;

import android.util.Log;

/**
 * Log helper.
 */
public class LogUtil {

    /**
     * Debug log, as LogUtil.log.d(tag, msg).
     */
    public static class log {

        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}

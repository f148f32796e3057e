// Stand-in for the LeanCloud push SDK (com.avos.avoscloud, not served here): its start-up call.
// There is no cloud here, so there is nothing to connect to.
package com.avos.avoscloud;

import android.content.Context;

/**
 * Start-up of the push SDK.
 */
public class AVOSCloud {

    public static void initialize(Context context, String appId, String appKey) {
    }
}

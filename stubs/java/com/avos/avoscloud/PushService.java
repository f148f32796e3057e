// Stand-in for the LeanCloud push SDK (com.avos.avoscloud, not served here): the push service.
// There is no push cloud here: deliver hands a push payload to the app the way the SDK does
// for a push with an "action", as a broadcast of that action (limited to the app's package)
// carrying the payload JSON in the extra "com.avos.avoscloud.Data". MyPushReceiver reads it.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push service.
 */
public class PushService {

    /** Payload extra of a push broadcast. */
    public static final String EXTRA_DATA = "com.avos.avoscloud.Data";

    static Class<? extends Activity> defaultPushCallback;

    /** The activity a push without its own target opens. */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    /**
     * Delivers one push, e.g. {"action":"com.calmevel.baob.UPDATE_STATUS","alert":"...",
     * "title":"...","extras":{...}}. Returns false when the payload is not JSON or has no action.
     */
    public static boolean deliver(Context context, String data) {
        String action;
        try {
            action = new JSONObject(data).optString("action");
        } catch (JSONException e) {
            return false;
        }
        if (action.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_DATA, data);
        context.sendBroadcast(intent);
        return true;
    }
}

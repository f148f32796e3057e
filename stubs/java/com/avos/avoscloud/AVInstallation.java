// Stand-in for the LeanCloud push SDK (com.avos.avoscloud, not served here): this device's push
// installation. Its fields are kept in memory and a save always succeeds; with no cloud to store
// it, it never gets a cloud object id.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The push registration of this device, with the fields the app puts on it (e.g. "pushID").
 */
public class AVInstallation {

    private static AVInstallation current;

    private final String installationId = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, Object> fields = new HashMap<>();

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    /** Id of the saved cloud object; null, as nothing is stored in a cloud. */
    public String getObjectId() {
        return null;
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    /** A field as put, as text; null when not set. */
    public synchronized String getString(String key) {
        Object value = fields.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /** Reports success to callback on the main thread. */
    public void saveInBackground(final SaveCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}

/*
 * Holds the current Custom Tabs session in a static weak reference, so storing a session here does
 * not keep it alive. getCurrentSession returns null before any set call, and again once the
 * session has been garbage collected.
 */
package com.calmevel.baob.ui.function.web.customtab;

import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;

public class SessionHelper {
    private static WeakReference<CustomTabsSession> sCurrentSession;

    @Nullable
    @SuppressWarnings("WeakerAccess")
    public static CustomTabsSession getCurrentSession() {
        return sCurrentSession == null ? null : sCurrentSession.get();
    }

    @SuppressWarnings("WeakerAccess")
    public static void setCurrentSession(CustomTabsSession session) {
        sCurrentSession = new WeakReference<>(session);
    }
}

/*
 * Forwards Custom Tabs service connect and disconnect to a ServiceConnectionCallback. The callback
 * is held through a WeakReference, so once it has been collected both events are silently dropped.
 */
package com.calmevel.baob.ui.function.web.customtab;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Connection to the Custom Tabs service; reports to the callback, which it holds weakly.
 */
public class ServiceConnection extends CustomTabsServiceConnection {

    /**
     * Weak, so a bound connection does not keep its callback alive.
     */
    private WeakReference<ServiceConnectionCallback> mConnectionCallback;

    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null) connectionCallback.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null) connectionCallback.onServiceDisconnected();
    }
}

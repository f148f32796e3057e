/*
 * Receives the Custom Tabs client when the service connects and a notice when it disconnects;
 * CustomTabMan implements it to track its connection state.
 */
package com.calmevel.baob.ui.function.web.customtab;

import android.support.customtabs.CustomTabsClient;

public interface ServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}

/*
 * Keeps one shared connection to a Custom Tabs browser service and opens links either in a Custom
 * Tab or through a fallback. Construction posts a bind attempt to a main-thread Handler, which
 * retries on failure. When the connection callback arrives, the client is stored and warmed up and
 * the bind flag is set. launchUrl, getSession and mayLaunchUrl all depend on that client and flag.
 * Disconnect and unbind clear the client, session and flag, so launches go back to the fallback
 * until a later bind succeeds.
 */
package com.calmevel.baob.ui.function.web.customtab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;
import android.util.Log;

import com.calmevel.baob.R;

import java.util.List;

public class CustomTabMan implements ServiceConnectionCallback{

    private Context context;
    private String mPackageNameToBind;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    private CustomTabsSession mCustomTabsSession;
    private boolean bind;
    private int count;
    private Handler handler;

    private ConnectionCallback mConnectionCallback;

    private static CustomTabMan customTabMan = null;

    /**
     * Creates the instance from the first caller's context; later calls return that instance and
     * ignore their own context argument.
     */
    public static CustomTabMan getInstance(Context context) {
        if(customTabMan == null) {
            synchronized (CustomTabMan.class){
                if(customTabMan == null) {
                    customTabMan = new CustomTabMan(context);
                }
            }
        }
        return customTabMan;
    }

    /**
     * Creates the session lazily on first use, with no callback, and then reuses it. While no
     * client is connected it drops any old session and returns null, so callers must handle null.
     */
    public CustomTabsSession getSession() {
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    public CustomTabMan(Context context) {
        this.context = context;
        count = 0;
        // Each message makes one bind attempt and then counts it. Because count is read inside
        // bindCustomTabsService before the increment, attempts made at count 0, 1 and 2 schedule a
        // retry and the one at count 3 does not, so the handler makes at most four attempts in
        // all.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                bindCustomTabsService();
                ++count;
            }
        };

        // Posts instead of binding directly, so the first attempt runs on the main thread after
        // the constructor has returned.
        handler.sendEmptyMessage(0);

    }

    public interface ConnectionCallback {

        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        mConnectionCallback = connectionCallback;
    }

    public void bindCustomTabsService(){
        // Already connected, so there is nothing to do and no retry is scheduled.
        if (null != mClient) return;

        if(TextUtils.isEmpty(mPackageNameToBind)){
            mPackageNameToBind = CustomTabsHelper.getPackageNameToUse(context);
            // If no suitable browser package is found, it gives up without scheduling a retry; the
            // lookup runs again on the next call because the name is still empty.
            if(mPackageNameToBind == null) return;
        }
        Log.d("CustomTabMan" , "bindCustomTabsService....");
        mConnection = new ServiceConnection(this);

        // The bind field only changes in the connection callbacks.
        boolean bound = CustomTabsClient.bindCustomTabsService(context,
                mPackageNameToBind, mConnection);

        // retry binding a few times if it failed
        if(!bound && count < 3) {
            // The retry goes through the same handler after 5000 ms, which is where count is
            // incremented.
            handler.sendEmptyMessageDelayed(0, 5 * 1000);
        }
    }

    /**
     * The connection callbacks never run for an explicit unbind, so the bind flag, client and
     * session are cleared here.
     */
    public void unbindCustomTabsService() {
        if (mConnection == null) return;
        context.unbindService(mConnection);
        bind = false;
        mClient = null;
        mCustomTabsSession = null;
        mConnection = null;
    }


    /**
     * Returns false while no client is connected; otherwise it forwards the prefetch hint to the
     * session, creating the session first if needed.
     */
    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient != null) {
            CustomTabsSession session = getSession();
            if (session != null) {
                return session.mayLaunchUrl(uri, extras, otherLikelyBundles);
            }
        }
        return false;
    }

    public void  launchUrl(Uri uri, CustomTabFallback fallback){
        // bind is set only by onServiceConnected and is cleared on disconnect or unbind. While it
        // is false, fallback is called without a null check, so it must be non-null.
        if(bind){
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(getSession());

            intentBuilder.setToolbarColor(context.getResources().getColor(R.color.bg))
                    .setShowTitle(true);

            CustomTabsIntent customTabsIntent = intentBuilder.build();
            // The new-task flag is needed when context is not an Activity, for example an
            // application context.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CustomTabsHelper.addKeepAliveExtra(context, customTabsIntent.intent);
            customTabsIntent.launchUrl(context, uri);
        } else {
            fallback.openUri(context, uri);
        }
    }

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        Log.d("CustomTabMan" , "bindCustomTabsService success!");
        bind = true;
        mClient = client;
        // Warm-up is requested as soon as the client arrives, before any launch uses it.
        mClient.warmup(0L);
        if (mConnectionCallback != null) mConnectionCallback.onCustomTabsConnected();
    }

    @Override
    public void onServiceDisconnected() {
        bind = false;
        mClient = null;
        mCustomTabsSession = null;
        if (mConnectionCallback != null) mConnectionCallback.onCustomTabsDisconnected();
    }
}

package com.calmevel.baob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calmevel.baob.moretype.GlobalViewType;
import com.calmevel.baob.ui.function.web.customtab.CustomTabMan;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app: start-up work, the screens of the login and publish flows, and the WeChat and Weibo
 * handles.
 */
public class MainApplication extends Application {

    /**
     * Hub build (accounts and space administration through the hub service), set by the Java
     * system property baob.hub.
     */
    public static boolean isHub = Boolean.getBoolean("baob.hub");

    /**
     * WeChat app id, Weibo app key, redirect url and scope of this build.
     */
    private static final String WX_APP_ID = "wxbaob";
    private static final String WB_APP_KEY = "baob";
    private static final String WB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String WB_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    private static MainApplication app;

    /**
     * Screens given to addActivity; clearActivities finishes them all.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * The screen a login was asked from (UnLoginUtils), until clearActivities.
     */
    private static WeakReference<Activity> currentActivity;

    private IWXAPI wxApi;
    private IWeiboShareAPI weiboShareAPI;

    public static MainApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
        Fresco.initialize(this);
        GlobalViewType.register();
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WB_APP_KEY);
        weiboShareAPI.registerApp();
        getCustomTabMan();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            activities.add(activity);
        }
    }

    /**
     * Finishes every screen given to addActivity and forgets the current activity.
     */
    public static void clearActivities() {
        List<Activity> list;
        synchronized (activities) {
            list = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : list) {
            activity.finish();
        }
        currentActivity = null;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Opens links in a Custom Tab when one is bound.
     */
    public static CustomTabMan getCustomTabMan() {
        return CustomTabMan.getInstance(app);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public IWeiboShareAPI getWeiboShareAPI() {
        return weiboShareAPI;
    }

    public String getWBAppid() {
        return WB_APP_KEY;
    }

    public String getWBUrl() {
        return WB_REDIRECT_URL;
    }

    public String getWBScope() {
        return WB_SCOPE;
    }

    /**
     * This build offers WeChat sign-in; whether WeChat is installed is checked on the tap.
     */
    public boolean allowWxLogin() {
        return true;
    }

    /**
     * This build offers Weibo sign-in; whether Weibo is installed is checked on the tap.
     */
    public boolean allowWbLogin() {
        return true;
    }
}

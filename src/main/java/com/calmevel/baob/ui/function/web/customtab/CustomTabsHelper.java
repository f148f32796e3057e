package com.calmevel.baob.ui.function.web.customtab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser that offers Custom Tabs, and keeps the app alive while a tab is shown.
 */
public class CustomTabsHelper {

    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /**
     * The package of a browser with a Custom Tabs service, the default browser first; null when
     * none has one.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultInfo = pm.resolveActivity(activityIntent, 0);
        List<ResolveInfo> infoList = new ArrayList<>(pm.queryIntentActivities(activityIntent, 0));
        if (defaultInfo != null) infoList.add(0, defaultInfo);
        for (ResolveInfo info : infoList) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) return info.activityInfo.packageName;
        }
        return null;
    }

    /**
     * Lets the browser bind KeepAliveService while the tab is open, so this app is not killed.
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }
}

/*
 * Stateless helpers that describe the device and app: a stored device id, hardware and OS strings,
 * the installed version name, a seconds-to-milliseconds conversion, and checks for network
 * availability and input-method focus.
 */
package com.calmevel.baob.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calmevel.baob.MainApplication;

public class SystemUtils {

    public static String getDeviceId(){
        return PreferencesStore.getInstance().getDeviceId();
    }

    public static String getDeviceName(){
        return (Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL);
    }

    public static String getDeviceSystem(){
        // Produces "SDK-<api level>_SYSTEM-<release>".
        return ("SDK-" + Build.VERSION.SDK_INT + "_SYSTEM-" + Build.VERSION.RELEASE);
    }

    public static String getAppVersion(){
        // "0" is returned when the package lookup throws.
        String s = "0";
        try{
            PackageManager packageManager = MainApplication.getApp().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(MainApplication.getApp().getPackageName(), 0);
            s = packageInfo.versionName;
        }catch (Exception e){
        }
        return s;
    }

    /**
     * t is in seconds and may be fractional; the cast truncates toward zero, so 2.5 gives 2500.
     */
    public static long getTime(double t){
        return (long) (1000 * t);
    }

    public static long getCurrentTime(){
        return System.currentTimeMillis();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo means there is no active network and counts as unavailable, as
            // does a null context.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    public static boolean isShownKeyBoard(View view){
        boolean isShow;
        if( view == null ){
            isShow = false;
        } else {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Reports whether this view is the input method's current target.
            isShow = inputManager.isActive(view);
        }
        return isShow;
    }
}

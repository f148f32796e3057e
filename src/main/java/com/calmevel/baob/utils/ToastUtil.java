/*
 * Shows toasts from any thread by posting to a main-looper Handler and reusing two Toasts: one for
 * plain messages and one for a banner with a custom view. Both live in the single static TN
 * instance and are made on first use inside the posted runnables, so repeated calls update and
 * reshow the same Toast objects. showScrollToast inflates its view on the calling thread and only
 * touches the toast on the main thread.
 */
package com.calmevel.baob.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.views.MyTextView;

public class ToastUtil {
    /**
     * Holds the two reusable toasts; it is touched only from runnables posted to handler.
     */
    private static TN tn = new TN();
    /**
     * Bound to the main looper so that posts from any thread run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    static class TN {
        Toast toast;

        Toast scrollToast;

        /**
         * which 0 sets the text on the regular toast. Any other value returns the scroll toast
         * untouched and ignores src. Called on the main thread only, so the toasts are made there at
         * first use.
         */
        Toast setText(String src, int which) {
            // Both toasts are created together, so checking toast alone also covers scrollToast.
            if (this.toast == null) {
                this.toast = Toast.makeText(MainApplication.getApp(), "", Toast.LENGTH_SHORT);
                scrollToast = Toast.makeText(MainApplication.getApp(), "", Toast.LENGTH_SHORT);
            }
            Toast toast;
            if (which == 0) {
                // regular toast message
                this.toast.setText(src);
                toast = this.toast;
            } else {
                toast = scrollToast;
            }
            return toast;
        }
    }

    public static void show(final String src){
        if(!StringUtils.isEmpty(src)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tn.setText(src, 0).show();
                }
            });
            // Logged at call time, before the posted runnable shows the toast.
            Logger.d("Toast", src);
        }
    }

    /**
     * getString throws Resources.NotFoundException for an unknown id before anything is posted.
     */
    public static void show(int resId) {
        final String src = MainApplication.getApp().getResources().getString(resId);
        if (!StringUtils.isEmpty(src)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tn.setText(src, 0).show();
                }
            });
        }
    }

    public static void showScrollToast(String src){
        final View toastRoot = LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.widget_view_toast, null);
        MyTextView textView = toastRoot.findViewById(R.id.scroll_toast);
        textView.setText(src);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each setText(null, 1) call returns the same scrollToast, so these four calls
                // configure one toast: top, full width, 50dp down, long duration, the custom view,
                // then show.
                tn.setText(null, 1).setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, DisplayMetricsTools.dp2px(50));
                tn.setText(null, 1).setDuration(Toast.LENGTH_LONG);
                tn.setText(null, 1).setView(toastRoot);
                tn.setText(null, 1).show();
            }
        });
    }
}

/*
 * Fallback for CustomTabMan.launchUrl that opens the link in the app's own WebViewActivity,
 * passing it as a string under INTENT_WEB_URL.
 */
package com.calmevel.baob.ui.function.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calmevel.baob.ui.function.web.customtab.CustomTabMan;
import com.calmevel.baob.utils.Constants;

public class WebViewCallback implements CustomTabMan.CustomTabFallback{

    @Override
    public void openUri(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        // Needed because the context handed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constants.INTENT_WEB_URL, uri.toString());
        context.startActivity(intent);
    }
}

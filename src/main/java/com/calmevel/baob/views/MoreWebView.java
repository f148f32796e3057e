/*
 * WebView that renders a topic body inside an HTML template from assets and routes taps back into
 * the app. setData must be called before content shows. It stores the context used for dialogs and
 * app launches, enables JavaScript and caching, and exposes a JavascriptHandler as window.handler.
 * It then substitutes the body into the template and loads the result. When a page finishes,
 * injected script makes every img element call handler.clickImg, which opens
 * TopicLoadImageActivity, and a WebViewLoadEvent is posted on the EventBus.
 * shouldOverrideUrlLoading routes link taps: share-host post links open TopicDetailActivity, http
 * links open in a custom tab, and other schemes may open an installed app after confirmation.
 */
package com.calmevel.baob.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.home.TopicLoadImageActivity;
import com.calmevel.baob.ui.function.web.WebViewCallback;
import com.calmevel.baob.ui.function.web.WebViewLoadEvent;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.SchemeInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;

public class MoreWebView extends WebView {

    /**
     * Set by setData and used for the app-scheme dialog and launch, so routing links to other apps
     * needs setData first.
     */
    private Context context;
    /**
     * HTML read from assets once in init and reused by every setData call.
     */
    private String template;

    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            //添加监听
            // 先执行添加影像javascript回调
            view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{    " +
                    "objs[i].onclick=function(event)  " +
                    "{                   " +
                    "event.stopPropagation(); " +
                    "        " +
                    "window.handler.clickImg(this.src,this.width,this.height); " +
                    "     " +
                    "}  " +
                    "}" +
                    "})()");
            EventBus.getDefault().post(new WebViewLoadEvent());
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.webview_warning);
            builder.setNegativeButton(R.string.webview_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    // After cancelling, go back only when there is history to return to.
                    if (canGoBack()) {
                        goBack();
                    }
                }
            });
            builder.setPositiveButton(R.string.webview_go, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default implementation forwards the request's URL to the String overload below,
            // so both paths share the same routing.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            // true tells the WebView not to load the URL itself; false lets it load normally.
            boolean result = true;
            if (url.startsWith(NetworkConstants.getInstance().getShareHost() + "/post/")) {
                // Example: for share host H, the URL H/post/42 yields topic id 42. replace removes
                // every occurrence of the prefix, and anything after the id stays in it, so
                // H/post/42?x=1 gives 42?x=1.
                String topicId = url.replace(NetworkConstants.getInstance().getShareHost() + "/post/", "");
                Intent intent = new Intent();
                intent.setClass(MainApplication.getApp(), TopicDetailActivity.class);
                intent.putExtra("intent_topic_id", topicId);
                // NEW_TASK is needed because the start comes from the application context, not
                // from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getApp().startActivity(intent);
            } else {
                // Any scheme beginning with "http", https included, opens in a custom tab instead
                // of this view.
                if (uri.getScheme().startsWith("http")) {
                    MainApplication.getCustomTabMan().launchUrl(Uri.parse(url), new WebViewCallback());
                } else {
                    // Other schemes are offered to an installed app only when SchemeInfo finds one
                    // and returns a non-empty name. Otherwise result is false and the WebView
                    // handles the URL itself.
                    if (SchemeInfo.isExistInPhone(uri.getScheme())) {
                        String appName = SchemeInfo.getNameByScheme(uri.getScheme());
                        if (!StringUtils.isEmpty(appName)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(String.format(getResources().getString(R.string.scheme_open), appName));
                            builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts from the stored context with NEW_TASK, passing the
                                    // original URI as ACTION_VIEW data.
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                    context.startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
            }
            return result;
        }
    };

    private boolean isPosted = false;
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };


    public MoreWebView(Context context) {
        this(context, null);
    }

    public MoreWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("JavascriptInterface")
    public MoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setWebViewClient(client);
        setWebChromeClient(webChromeClient);
        template = StringUtils.getFromAssets(context, "template.html");
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setData(String body, Context context) {
        this.context = context;
        WebSettings settings = getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        if (SDCardUtil.getWebCache() != null) {
            settings.setAppCachePath(SDCardUtil.getWebCache().getAbsolutePath());
        }
        // Wide viewport, overview mode and single-column layout fit the page to the view width,
        // and zoom is off.
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Registered under the name handler, which the injected img script calls as
        // window.handler. An added interface becomes visible only to pages loaded after the call,
        // so it comes before loading.
        addJavascriptInterface(new JavascriptHandler(), "handler");
        // Each occurrence of the placeholder is replaced with body unchanged, so the body is
        // inserted as raw HTML.
        String html = template.replace("#MoreSpaceTopicBody#", body);
        // With a null base URL the page has no base to resolve relative links or image paths
        // against.
        this.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @SuppressLint("JavascriptInterface")
    public void openImage(String src) {
        Toast.makeText(MainApplication.getApp(), src ,Toast.LENGTH_SHORT).show();
    }

    private class JavascriptHandler {
        @JavascriptInterface //sdk17版本以上加上注解
        public void clickImg(String url, String width, String height) {
            Log.d("topic_img", "url:" + url + ",width:" + width + ",height:" + height);
            // Opens the viewer only when both sizes are non-empty. Integer.valueOf needs whole
            // numbers: "320" works, while "320.5" would throw NumberFormatException.
            if (!StringUtils.isEmpty(width) && !StringUtils.isEmpty(height)) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(MainApplication.getApp(), TopicLoadImageActivity.class);
                intent.putExtra("intent_img_click", url);
                intent.putExtra("intent_img_width", Integer.valueOf(width));
                intent.putExtra("intent_img_height", Integer.valueOf(height));
                MainApplication.getApp().startActivity(intent);
            }
        }

        @JavascriptInterface //sdk17版本以上加上注解
        public void clickCard(String url) {
            Log.d("card_click", "url:" + url);
            MainApplication.getCustomTabMan().launchUrl(Uri.parse(url), new WebViewCallback());
        }
    }


}

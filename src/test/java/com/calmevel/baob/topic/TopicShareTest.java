/*
 * Checks the topic screen's sharing pop-up, taps handled inside the body's WebView, and the back
 * button. The share helper opens the pop-up and taps one target in the last shown window. Taps in
 * the body are driven by calling the WebView's JavaScript interface and its WebViewClient
 * directly, since Robolectric runs no page scripts.
 */
package com.calmevel.baob.topic;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.home.TopicLoadImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing the topic, tapping what its body holds, and leaving the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicShareTest extends TopicTestBase {

    private TopicDetailActivity open() {
        TopicDetailActivity a = openTopic(topic.id);
        waitFor(() -> rows(a) >= 4);
        return a;
    }

    /**
     * The share pop-up is the window shown last once share_layout is tapped.
     */
    private void share(TopicDetailActivity a, int target) {
        a.findViewById(R.id.share_layout).performClick();
        lastWindow().findViewById(target).performClick();
    }

    @Test
    public void sharesThroughEachPlace() {
        TopicDetailActivity a = open();
        // The share link is the share host followed by /post/ and the topic id.
        String link = NetworkConstants.getInstance().getShareHost() + "/post/" + topic.id;
        share(a, R.id.pop_share_wechat_friend);
        // In this environment the WeChat and Weibo targets end with their failure toasts.
        waitForToast(a.getString(R.string.share_wx_fail));
        share(a, R.id.pop_share_weibo);
        waitForToast(a.getString(R.string.share_wb_fail));

        // More wraps a plain send intent, which carries the link in its text, inside a system
        // chooser.
        share(a, R.id.pop_share_more);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        share(a, R.id.pop_share_copy);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());
    }

    @Test
    public void imageInTheBodyOpensFullScreen() throws Exception {
        TopicDetailActivity a = open();
        WebView web = a.findViewById(R.id.topic_detail_web);
        // Calls clickImg through reflection, the way the page's script would through the handler
        // interface.
        Object handler = shadowOf(web).getJavascriptInterface("handler");
        Method clickImg = handler.getClass().getMethod("clickImg", String.class, String.class, String.class);
        clickImg.setAccessible(true);
        String url = s.base + "/baob-files/avatars/default.png";
        clickImg.invoke(handler, url, "300", "200");

        // The viewer is started from the application context, so it is read from the application's
        // shadow and not from the activity's.
        Intent viewer = shadowOf(MainApplication.getApp()).getNextStartedActivity();
        assertEquals(TopicLoadImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra("intent_img_click"));
        TopicLoadImageActivity image = start(TopicLoadImageActivity.class, viewer);
        PhotoView photo = image.findViewById(R.id.topic_load_image);
        // The image loads from the stub server's file url, so the test waits until the PhotoView
        // has a drawable.
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void linkToAnotherTopicOpensItInTheApp() {
        TopicDetailActivity a = open();
        WebView web = a.findViewById(R.id.topic_detail_web);
        String other = s.addTopic(author, null, "Other", "<p>x</p>").id;
        // A share link that points to another topic is caught by the WebViewClient and opened as a
        // new topic screen in the app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                NetworkConstants.getInstance().getShareHost() + "/post/" + other);
        Intent opened = shadowOf(MainApplication.getApp()).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(other, opened.getStringExtra("intent_topic_id"));
    }

    @Test
    public void backLeavesTheScreen() {
        TopicDetailActivity a = open();
        a.findViewById(R.id.my_toolbar_left_icon).performClick();
        assertTrue(a.isFinishing());
    }
}

/*
 * Checks how web links open. A link in a topic's body is caught by its WebView client and opens
 * WebViewActivity with the URL, which that screen then loads. With a browser offering Custom Tabs,
 * CustomTabMan sends the link as a VIEW intent carrying a tab session. setUp starts and resets the
 * stub server and clears the saved session, so each test starts from fresh server state. The
 * second test builds the browser in Robolectric's package manager: a VIEW activity for http, a
 * service for the Custom Tabs connection action, and TabsService as the binder that service
 * returns.
 */
package com.calmevel.baob.web;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.webkit.WebView;

import com.calmevel.baob.R;
import com.calmevel.baob.Wait;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.function.web.WebViewActivity;
import com.calmevel.baob.ui.function.web.WebViewCallback;
import com.calmevel.baob.ui.function.web.customtab.CustomTabMan;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web links: the in-app web screen when no browser offers Custom Tabs, else a Custom Tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

    private Application app;
    private State s;

    @Before
    public void setUp() {
        StubServer.start();
        // Reset after start so users and topics from an earlier test do not carry over.
        StubServer.reset();
        s = StubServer.state();
        app = RuntimeEnvironment.getApplication();
        // Drops any login left by an earlier test.
        PreferencesStore.getInstance().clearSession();
    }

    @Test
    public void linkInATopicOpensTheWebScreen() {
        s.addUser("admin", "13800000000", "secret1");
        State.Topic topic = s.addTopic(s.addUser("alice", "13800000001", "secret1"), null, "Hello", "<p>See the privacy page</p>");
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("intent_topic_id", topic.id)).setup().get();
        // The body WebView appears only once the topic screen has loaded, so the test polls for
        // it.
        Wait.until(() -> detail.findViewById(R.id.topic_detail_web) != null);
        WebView body = detail.findViewById(R.id.topic_detail_web);
        String url = s.base + "/privacy";
        // Calls the body's client as a link tap would; true means the app takes the URL instead of
        // the WebView loading it.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, url));

        // The app's handling shows up as an activity start recorded on the shadow application.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra(Constants.INTENT_WEB_URL));
        // Starting the recorded intent shows WebViewActivity reads INTENT_WEB_URL and loads it
        // into web_view.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void browserWithCustomTabsShowsTheLinkInATab() {
        // The app's own manager tries its first bind now, before the browser exists.
        shadowOf(Looper.getMainLooper()).idle();
        String browser = "org.example.browser";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName activity = new ComponentName(browser, browser + ".Browser");
        // Registers the browser activity so that a VIEW of a link resolves to this package.
        pm.addActivityIfNotPresent(activity);
        // VIEW with the DEFAULT and BROWSABLE categories on http is the filter a browser answers
        // web links with.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        pm.addIntentFilterForActivity(activity, view);
        ComponentName service = new ComponentName(browser, browser + ".Tabs");
        pm.addServiceIfNotPresent(service);
        // A service for the Custom Tabs connection action is what marks the browser as supporting
        // Custom Tabs.
        pm.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        // Binding that action in the browser's package connects to the service and hands back a
        // TabsService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(browser), service, new TabsService());

        // A manager of its own, as the app's one gave up binding before this browser existed.
        CustomTabMan tabs = new CustomTabMan(app);
        // Lets the manager's bind and session set-up run on the main looper before the link is
        // launched.
        shadowOf(Looper.getMainLooper()).idle();
        Uri url = Uri.parse(s.base + "/privacy");
        tabs.launchUrl(url, new WebViewCallback());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getData());
        // The session binder and keep-alive extras show the launch went through the connected
        // Custom Tabs session.
        assertNotNull(opened.getExtras().getBinder(CustomTabsIntent.EXTRA_SESSION));
        assertNotNull(opened.getParcelableExtra("android.support.customtabs.extra.KEEP_ALIVE"));
    }

    /** The Custom Tabs service of the browser. */
    private static class TabsService extends ICustomTabsService.Stub {
        /**
         * warmup, newSession and mayLaunchUrl answer true so the manager's connection and session
         * succeed; the other calls decline or return nothing.
         */
        @Override
        public boolean warmup(long flags) {
            return true;
        }

        @Override
        public boolean newSession(ICustomTabsCallback callback) {
            return true;
        }

        @Override
        public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
            return true;
        }

        @Override
        public Bundle extraCommand(String commandName, Bundle args) {
            return null;
        }

        @Override
        public boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) {
            return false;
        }

        @Override
        public boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri postMessageOrigin) {
            return false;
        }

        @Override
        public int postMessage(ICustomTabsCallback callback, String message, Bundle extras) {
            return 0;
        }

        @Override
        public boolean validateRelationship(ICustomTabsCallback callback, int relation, Uri origin, Bundle extras) {
            return false;
        }
    }
}

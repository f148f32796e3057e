/*
 * Checks how the topic screen shows a topic and its replies: the text around the body, the body's
 * HTML in the WebView, the not-found page, and paging through replies. Each test opens the topic
 * made in setup, or an unknown id, and waits on the screen's views.
 */
package com.calmevel.baob.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.calmevel.baob.R;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a topic and browsing its replies.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicReadTest extends TopicTestBase {

    @Test
    public void showsHeaderBodyAndFooterUnderAPlaceholderUntilTheBodyLoads() {
        TopicDetailActivity a = openTopic(topic.id);
        View page = a.getWindow().getDecorView();
        // Waits for both the title and the empty-replies row, since they can appear at different
        // times.
        waitFor(() -> findText(page, "Hello world") != null && findText(page, a.getString(R.string.reply_empty)) != null);
        assertNotNull(findText(page, "alice"));
        assertNotNull(findText(page, a.getString(R.string.emoji_thumbsup)));

        WebView web = a.findViewById(R.id.topic_detail_web);
        ShadowWebView shadow = shadowOf(web);
        // Robolectric's WebView renders nothing, so the test inspects the last HTML that was
        // passed to loadDataWithBaseURL.
        String html = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>First <b>post</b></p>"));
        // The template marker must have been swapped for content before the HTML is loaded.
        assertFalse(html.contains("#MoreSpaceTopicBody#"));

        View placeholder = a.findViewById(R.id.placeholader);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // Fires the page-finished callback by hand, which is what hides the placeholder.
        shadow.getWebViewClient().onPageFinished(web, null);
        waitFor(() -> placeholder.getVisibility() == View.GONE);
    }

    @Test
    public void deletedOrUnknownTopicShowsPageNotFound() {
        topic.deleted = true;
        TopicDetailActivity deleted = openTopic(topic.id);
        waitFor(() -> deleted.findViewById(R.id.page_null_layout).getVisibility() == View.VISIBLE);
        // An id the server does not know leads to the same not-found layout as a deleted topic.
        TopicDetailActivity unknown = openTopic("no-such-topic");
        waitFor(() -> unknown.findViewById(R.id.page_null_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void repliesComePagedWithNestedRepliesAndEndWithADivider() {
        // Twelve top-level replies and three children of the first reply, posted by the admin
        // account.
        String first = reply(author, "reply 0", null);
        for (int i = 1; i < 12; i++) {
            reply(author, "reply " + i, null);
        }
        for (int i = 0; i < 3; i++) {
            reply(s.userByName("admin"), "child " + i, first);
        }
        TopicDetailActivity a = openTopic(topic.id);
        // The first page shows 10 of the 12 top-level replies after the three fixed rows above
        // them, giving 13.
        waitFor(() -> rows(a) == 3 + 10);
        View page = a.getWindow().getDecorView();
        // The first reply shows the count of its three children.
        waitFor(() -> findText(page, String.format(a.getString(R.string.num_reply), 3)) != null);

        RecyclerView rv = a.findViewById(R.id.topic_detail_rv);
        // Scrolling past the end loads the next page: 3 fixed rows plus 12 replies plus the
        // divider that closes the list, giving 16.
        rv.scrollBy(0, 100000);
        waitFor(() -> rows(a) == 3 + 12 + 1);
        assertEquals(R.layout.item_view_division, rv.getAdapter().getItemViewType(rows(a) - 1));
    }
}

/*
 * Robolectric tests of FavTopicActivity: star seeds starred topics for author, the user logs in,
 * and the list is driven by scrolls, pulls and long presses while waitFor lets network work
 * finish. The list first loads 10 rows and the rest when scrolled to its end. The set returned by
 * star is the one put into s.favorites, so the tests see unstarring as ids leaving that set.
 */
package com.calmevel.baob.me;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.ui.fragment.me.FavTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashSet;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starred topics: the list page by page, and unstarring by a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class FavTopicTest extends MeTestBase {

    @Test
    public void listsPageByPageAndUnstarsTheRowPressed() {
        // Twelve stars make a first page of 10 and a second of 2.
        LinkedHashSet<String> stars = star(12);
        login("13800000001");
        FavTopicActivity a = start(FavTopicActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.rv_new);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling far past the end loads the next page, 10 plus 2 rows.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        // Back at the top the newest, Star 11, is shown first.
        waitFor(() -> findText(list, "Star 11") != null);

        // Newest first: unstar the first row, then the row that was third.
        unstar(list, "Star 11");
        waitForToast(a.getString(R.string.unstar_success));
        unstar(list, "Star 9");
        // Star 9's id leaving stars shows the second unstar reached the server.
        waitFor(() -> !stars.contains(findId("Star 9")));
        assertFalse(stars.contains(findId("Star 11")));
        // Twelve rows less the two unstarred leave 10.
        assertEquals(10, list.getAdapter().getItemCount());
        waitFor(() -> findText(list, "Star 9") == null);
        // The rows on either side of the removed one stay.
        assertNotNull(findText(list, "Star 10"));
        assertNotNull(findText(list, "Star 8"));
    }

    @Test
    public void noStarsShowsTheEmptyNote() {
        login("13800000001");
        FavTopicActivity a = start(FavTopicActivity.class, new Intent());
        waitFor(() -> a.findViewById(R.id.fav_null_layout).getVisibility() == View.VISIBLE);
        assertTrue(findText(a.getWindow().getDecorView(), a.getString(R.string.no_starred)) != null);
        // A topic starred since then replaces the note on a pull.
        s.favorites.put(author.id, new LinkedHashSet<>(Arrays.asList(topic.id)));
        pull(a);
        waitFor(() -> findText(a.findViewById(R.id.rv_new), topic.title) != null);
        assertEquals(View.GONE, a.findViewById(R.id.fav_null_layout).getVisibility());
    }

    @Test
    public void scrollingWhileAPullWaitsKeepsTheList() {
        star(10);
        login("13800000001");
        FavTopicActivity a = start(FavTopicActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.rv_new);
        waitFor(() -> findText(list, "Star 9") != null);
        // The pull starts at the bottom and the list is scrolled back up before it answers;
        // afterwards it must still hold exactly the 10 rows.
        list.scrollBy(0, 100000);
        pull(a);
        list.scrollBy(0, -100000);
        waitFor(() -> findText(list, "Star 9") != null);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /**
     * Reads SwipeRefreshLayout's private mListener field by reflection and calls onRefresh
     * directly, with no gesture or animation.
     */
    private static void pull(FavTopicActivity a) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(a.findViewById(R.id.sr_new), "mListener")).onRefresh();
    }

    private void unstar(RecyclerView list, String title) {
        waitFor(() -> findText(list, title) != null);
        row(list, title).performLongClick();
        confirm();
    }

    /**
     * Linear search of s.topics by title, returning null when none matches; unstarred topics are
     * still found, as only the star is removed.
     */
    private String findId(String title) {
        for (State.Topic t : s.topics.values()) {
            if (t.title.equals(title)) {
                return t.id;
            }
        }
        return null;
    }

    /** Stars topics "Star 0" to "Star count-1" for the author, the newest last. */
    private LinkedHashSet<String> star(int count) {
        // Insertion order runs from Star 0 up, so Star count-1 was starred last; the same set
        // object is stored and returned.
        LinkedHashSet<String> stars = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            stars.add(s.addTopic(author, null, "Star " + i, "<p>x</p>").id);
        }
        s.favorites.put(author.id, stars);
        return stars;
    }
}

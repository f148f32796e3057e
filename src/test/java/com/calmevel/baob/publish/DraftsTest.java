/*
 * Tests a draft's whole path through the app. It is saved from the editor, listed on the drafts
 * screen and reopened with its title and body. It is then published through the board choice.
 * Publishing deletes the draft both from the local database and from the still-open drafts list.
 */
package com.calmevel.baob.publish;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.persistence.TopicDatabase;
import com.calmevel.baob.ui.fragment.me.DraftsActivity;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.ui.function.publishtopic.TopicBoardSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A topic kept as a draft, listed, reopened and published, after which the draft is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends PublishTestBase {

    @Test
    public void draftIsSavedReopenedAndRemovedOncePublished() {
        PublishBoardContentActivity a = openEditor(new Intent());
        type((EditText) a.findViewById(R.id.fragment_board_publish_title), "Draft title");
        type(row(a, 0), "draft body");
        menu(a, R.id.action_draft);
        waitFor(() -> a.getString(R.string.draft_saved).equals(ShadowToast.getTextOfLatestToast()));
        // Saving finishes the editor and leaves a draft in the database.
        assertTrue(a.isFinishing() && TopicDatabase.isHasMore());

        DraftsActivity drafts = start(DraftsActivity.class, new Intent());
        RecyclerView list = drafts.findViewById(R.id.drafts_rv);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View draftRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Draft title", ((TextView) draftRow.findViewById(R.id.topic_item_title)).getText().toString());
        assertEquals("draft body", ((TextView) draftRow.findViewById(R.id.topic_item_desc)).getText().toString());

        draftRow.performClick();
        // follow starts the activity the drafts screen launched and returns it.
        PublishBoardContentActivity reopened = follow(drafts, PublishBoardContentActivity.class);
        waitFor(() -> field(reopened, 0) != null);
        assertEquals("Draft title", ((EditText) reopened.findViewById(R.id.fragment_board_publish_title)).getText().toString());
        // The reopened editor fills its first field only after loading the draft, hence the wait
        // above.
        assertEquals("draft body", field(reopened, 0).getText().toString());

        menu(reopened, R.id.action_next);
        TopicBoardSelectActivity boards = follow(reopened, TopicBoardSelectActivity.class);
        RecyclerView boardList = boards.findViewById(R.id.recyclerView);
        // The publish step needs the single board to be listed before committing.
        waitFor(() -> boardList.getAdapter().getItemCount() == 1);
        menu(boards, R.id.action_commit);
        // The drafts screen, still alive, shows its empty view once the published draft is
        // removed.
        waitFor(() -> drafts.findViewById(R.id.drafts_null).getVisibility() == View.VISIBLE);
        assertEquals("Draft title", topics().get(0).title);
        // The body is published as HTML, one paragraph per text block.
        assertEquals("<p>draft body</p>", topics().get(0).body);
        assertFalse(TopicDatabase.isHasMore());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}

/*
 * Tests a topic draft kept in the local database: saved, read back with its content blocks, then
 * removed.
 */
package com.calmevel.baob.persistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicDatabaseTest {

    @Test
    public void draftIsSavedListedAndRemoved() {
        TopicDraft draft = new TopicDraft();
        draft.title = "A title";
        draft.contents = new ArrayList<>();
        TopicDraftContent text = new TopicDraftContent();
        text.type = "text";
        text.content = "first line";
        draft.contents.add(text);
        TopicDatabase.saveDraft(draft);

        List<TopicDraft> drafts = TopicDatabase.getDrafts();
        // isHasMore is true once a draft exists and false after removing the only one.
        assertTrue(TopicDatabase.isHasMore());
        TopicDraft stored = drafts.get(0);
        assertEquals("A title", stored.title);
        assertEquals("first line", stored.contents.get(0).content);

        TopicDatabase.removeDraft(stored.id);
        assertFalse(TopicDatabase.isHasMore());
    }
}

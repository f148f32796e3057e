/*
 * Checks how IMController.getOfflineMessage fills ConversationDatabase and MessageDatabase from
 * the stub server's letters. The first call after login does a full sync, conversations page by
 * page and then each one's history; later calls only fetch what is new, counting only the
 * partner's letters as unread. withBob and texts read the stored results back, and the tests poll
 * with Wait.until until they match. The same call also checks for notifications newer than the
 * stored ts and posts a NotifyComeEvent on the EventBus.
 */
package com.calmevel.baob.message;

import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.NotifyComeEvent;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.NotificationRequest;
import com.calmevel.baob.network.response.NotificationResponse;
import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.persistence.MessageDatabase;
import com.calmevel.baob.ui.function.im.IMController;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;

/**
 * IM sync: the first full sync (conversations page by page, then each one's history), the offline
 * sync after it with its unread rule, and the new-notification check.
 */
@RunWith(RobolectricTestRunner.class)
public class IMSyncTest extends MessageTestBase {

    /**
     * Finds the stored conversation whose partner has bob's id, or null before it is synced.
     */
    private Conversation withBob() {
        for (Conversation c : ConversationDatabase.getAllConversation()) {
            if (c.partner.id.equals(bob.id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Message texts of the conversation's channel, in the order MessageDatabase returns them.
     */
    private static List<String> texts(Conversation c) {
        List<String> texts = new ArrayList<>();
        for (ConversationMessage m : MessageDatabase.getMessagesByChannel(c.channel)) {
            texts.add(m.text);
        }
        return texts;
    }

    @Test
    public void firstFullSyncThenOfflineSync() {
        // Ten other partners and bob: conversations come ten a page.
        for (int i = 0; i < 10; i++) {
            // Phones 13900000000 to 13900000009; with bob that makes eleven conversations, more
            // than one page of ten.
            letter(s.addUser("user" + i, "1390000000" + i, "secret1"), author, "hello " + i);
        }
        letter(bob, author, "one");
        letter(bob, author, "two");
        // alice's own letter to bob is part of the history but not unread.
        letter(author, bob, "mine");
        login(ALICE);
        IMController.getInstance().getOfflineMessage();
        Wait.until(() -> ConversationDatabase.getAllConversation().size() == 11
                && withBob() != null && texts(withBob()).size() == 3);
        // History keeps send order, and only bob's two letters count as unread.
        assertEquals("[one, two, mine]", texts(withBob()).toString());
        assertEquals(2, withBob().unread_count);

        // Later letters: bob's count as unread, the user's own (sent elsewhere) do not.
        letter(bob, author, "three");
        // "mine again" is sent last, so it is the top message once the offline sync is done.
        letter(author, bob, "mine again");
        IMController.getInstance().getOfflineMessage();
        Wait.until(() -> "mine again".equals(withBob().top_message.text));
        assertEquals(3, withBob().unread_count);
        // Ten conversations with one unread letter each plus bob's three make 13.
        assertEquals(13, ConversationDatabase.unReadCount);
    }

    @Test
    public void theNextUserSyncsOnlyTheirOwnLetters() {
        letter(bob, author, "to alice");
        login(ALICE);
        IMController.getInstance().getOfflineMessage();
        Wait.until(() -> withBob() != null);
        // Clearing the session resets the unread total to 0.
        PreferencesStore.getInstance().clearSession();
        assertEquals(0, ConversationDatabase.unReadCount);
        State.User carol = s.addUser("carol", "13800000003", "secret1");
        // carol writes to bob, not to alice.
        letter(carol, bob, "to bob");
        login("13800000002");
        IMController.getInstance().getOfflineMessage();
        Wait.until(() -> ConversationDatabase.getAllConversation().size() == 2);
        List<String> partners = new ArrayList<>();
        for (Conversation c : ConversationDatabase.getAllConversation()) {
            partners.add(c.partner.username);
        }
        // bob's stored conversations are only carol's and alice's, carol's later one first;
        // nothing from alice's session is left.
        assertEquals("[carol, alice]", partners.toString());
    }

    /**
     * Collects every NotifyComeEvent the subscription receives.
     */
    private final List<NotifyComeEvent> notices = new ArrayList<>();
    private final Subscription<NotifyComeEvent> noticeSubscription = new Subscription<NotifyComeEvent>() {
        @Override
        public void handleMessage(NotifyComeEvent event) {
            notices.add(event);
        }
    };

    @Test
    public void aNewerNotificationIsAnnounced() {
        reply(bob, "first", null);
        login(ALICE);
        // The notifications tab keeps the newest ts it has shown.
        NotificationResponse seen = new RequestLogic.Builder().setRequest(new NotificationRequest()).build()
                .executeSync(NotificationResponse.class);
        // Saving the newest ts as seen means only a later notification is announced.
        PreferencesStore.getInstance().saveNotyfyTs(seen.notifications.get(0).ts);
        // Registered after the ts is saved, so the first event collected comes from the check
        // after the second reply.
        EventBus.getDefault().register(noticeSubscription);

        reply(bob, "second", null);
        IMController.getInstance().getOfflineMessage();
        Wait.until(() -> !notices.isEmpty());
        // The new notification is announced as unread.
        assertEquals(false, notices.get(0).isRead);
    }
}

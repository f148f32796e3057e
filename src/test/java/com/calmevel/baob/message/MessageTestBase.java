package com.calmevel.baob.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SendPLRequest;
import com.calmevel.baob.network.response.SendPLResponse;
import com.calmevel.baob.topic.TopicTestBase;

import org.junit.Before;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Shared steps of the messages tests, on the topic tests' space ("alice" wrote a topic): a second
 * member "bob", letters sent as a user's app sends them, and rows of lists.
 */
public abstract class MessageTestBase extends TopicTestBase {

    protected static final String ALICE = "13800000001";
    protected State.User bob;

    @Before
    public void addBob() {
        bob = s.addUser("bob", "13800000002", "secret1");
    }

    /** A text letter from one user to another, sent as the sender's app does. */
    protected SendPLResponse letter(State.User from, State.User to, String text) {
        SendPLRequest request = new SendPLRequest(to.id);
        request.addHeaders("Authorization", "token " + s.login(from));
        request.addParams("text", text);
        request.addParams("media_type", "text");
        SendPLResponse response = new RequestLogic.Builder().setRequest(request).build().executeSync(SendPLResponse.class);
        assertEquals(0, response.respCode);
        return response;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row of the list that shows text. */
    protected static View row(RecyclerView list, String text) {
        View view = findText(list, text);
        assertNotNull(text, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }
}

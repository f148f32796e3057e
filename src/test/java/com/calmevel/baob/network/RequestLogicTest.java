/*
 * Tests RequestLogic end to end against the stub server. fetchTopic clears the last answer and
 * runs an asynchronous request. It waits until the listener stores the parsed answer and the
 * thread it ran on.
 */
package com.calmevel.baob.network;

import android.os.Looper;

import com.calmevel.baob.Wait;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.TopicDetailRequest;
import com.calmevel.baob.network.response.TopicDetailResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RequestLogicTest {

    /**
     * Cleared before each fetch so that the wait sees only the new answer.
     */
    private TopicDetailResponse response;
    private Thread deliveredOn;

    @Before
    public void startServer() {
        StubServer.start();
        // Reset after start so that each test begins with empty server state.
        StubServer.reset();
    }

    private void fetchTopic(String id) {
        response = null;
        new RequestLogic.Builder()
                .setTaskId("topic_detail")
                .setRequest(new TopicDetailRequest(id))
                .setListener(new KoalaTaskListener<TopicDetailResponse>() {
                    @Override
                    protected void onResponse(TopicDetailResponse result) {
                        deliveredOn = Thread.currentThread();
                        response = result;
                    }
                }).build().execute();
        Wait.until(() -> response != null);
    }

    @Test
    public void answerIsParsedIntoTheListenersTypeOnTheMainThread() {
        State state = StubServer.state();
        State.Topic topic = state.addTopic(state.addUser("writer", "13800000001", "secret1"), null, "Hello", "<p>Body</p>");
        fetchTopic(topic.id);
        assertEquals(0, response.respCode);
        assertEquals("Hello", response.title);
        // The listener must run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);
    }

    @Test
    public void refusalCarriesStatusAndServerCode() {
        // A well-formed id with no topic behind it yields HTTP 404, with the server's error code
        // parsed into respError.
        fetchTopic("0123456789abcdef0123456789abcdef");
        assertEquals(404, response.respCode);
        assertEquals("not_found_topic", response.respError.code);
    }
}

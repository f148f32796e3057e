/*
 * Checks the app's EventBus. A post from a worker thread reaches only subscribers of the posted
 * event's class, and it is handled on the main thread. A screen's subscription registered twice
 * handles an event once, and handles none after the screen is destroyed. Wait.until polls until
 * handling has happened, since it may come after post returns.
 */
package com.calmevel.baob.utils.eventbus;

import android.app.Activity;
import android.os.Looper;

import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.LogoutEvent;
import com.calmevel.baob.controller.TabBarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<TabBarEvent> received = new ArrayList<>();
    /**
     * Thread the last event was handled on; the first test compares it with the main looper's
     * thread.
     */
    private Thread deliveredOn;

    /**
     * Used by both tests: records each TabBarEvent it handles and the thread it ran on.
     */
    private final Subscription<TabBarEvent> tabBarSubscription = new Subscription<TabBarEvent>() {
        @Override
        public void handleMessage(TabBarEvent event) {
            deliveredOn = Thread.currentThread();
            received.add(event);
        }
    };

    @Test
    public void postFromWorkerReachesSubscribersOfItsClassOnMainThread() throws Exception {
        EventBus.getDefault().register(tabBarSubscription);
        final TabBarEvent event = new TabBarEvent("x", false);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // An event of another class; the size check of 1 below shows tabBarSubscription
                // never gets it.
                EventBus.getDefault().post(new LogoutEvent());
                EventBus.getDefault().post(event);
            }
        });
        worker.start();
        worker.join();
        Wait.until(() -> !received.isEmpty());
        assertEquals(1, received.size());
        assertSame(event, received.get(0));
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);
    }

    /** A screen holding its subscription in a field, as the app's screens do. */
    public static class Screen extends Activity {
        /**
         * Events handled so far; the test reads it after destroying the screen.
         */
        int handled;
        final Subscription<TabBarEvent> subscription = new Subscription<TabBarEvent>() {
            @Override
            public void handleMessage(TabBarEvent event) {
                handled++;
            }
        };
    }

    @Test
    public void aScreenRegisteredTwiceGetsAnEventOnceAndNoneOnceDestroyed() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        EventBus.getDefault().register(screen.subscription);
        // A second register of the same subscription; handled staying at 1 shows it is held once.
        EventBus.getDefault().register(screen.subscription);
        EventBus.getDefault().post(new TabBarEvent("x", false));
        Wait.until(() -> screen.handled > 0);
        // After destroy the screen's subscription must no longer be called, so the post of y that
        // follows is not handled.
        controller.pause().stop().destroy();
        EventBus.getDefault().post(new TabBarEvent("y", false));
        EventBus.getDefault().register(tabBarSubscription);
        EventBus.getDefault().post(new TabBarEvent("z", false));
        // Waiting for z to reach tabBarSubscription gives y and z time to be delivered before
        // handled is checked.
        Wait.until(() -> !received.isEmpty());
        assertEquals(1, screen.handled);
    }
}

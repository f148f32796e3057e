package com.calmevel.baob.utils.eventbus;

import android.os.Looper;

import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.LogoutEvent;
import com.calmevel.baob.controller.TabBarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<TabBarEvent> received = new ArrayList<>();
    private Thread deliveredOn;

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
}

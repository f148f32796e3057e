package com.calmevel.baob.utils.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 事件总线
 * Events are delivered later on the main thread, whatever thread posts them. Subscriptions are
 * held weakly and dropped once their screen is destroyed, as nothing unregisters them.
 */
public class EventBus {

    private static final EventBus defaultBus = new EventBus();

    private final List<WeakReference<Subscription<?>>> subscriptions = new ArrayList<>();

    public static EventBus getDefault() {
        return defaultBus;
    }

    /**
     * Registering the same subscription again does nothing.
     */
    public synchronized void register(Subscription<?> subscription) {
        for (WeakReference<Subscription<?>> ref : subscriptions) {
            if (ref.get() == subscription) {
                return;
            }
        }
        subscription.bind();
        subscriptions.add(new WeakReference<Subscription<?>>(subscription));
    }

    /**
     * Hands the event to every live subscription of its class, on the main looper.
     */
    public void post(final IEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Subscription subscription : liveSubscriptions()) {
                    if (subscription.eventType.isInstance(event)) {
                        subscription.handleMessage(event);
                    }
                }
            }
        });
    }

    private synchronized List<Subscription<?>> liveSubscriptions() {
        List<Subscription<?>> live = new ArrayList<>();
        Iterator<WeakReference<Subscription<?>>> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription<?> subscription = iterator.next().get();
            if (subscription == null || subscription.isClosed()) {
                iterator.remove();
            } else {
                live.add(subscription);
            }
        }
        return live;
    }
}

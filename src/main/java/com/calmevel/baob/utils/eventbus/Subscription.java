package com.calmevel.baob.utils.eventbus;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

/**
 * 事件订阅
 * Made as an anonymous subclass held in a field of its screen, e.g.
 * {@code new Subscription<SessionEvent>() {...}}: the type argument names the event it takes.
 */
public abstract class Subscription<T extends IEvent> {

    /**
     * Event class taken, read from the type argument of the subclass on register.
     */
    Class<?> eventType;

    /**
     * The Activity or Fragment this anonymous class was made in, or null.
     */
    private Object owner;

    /**
     * Runs on the main thread.
     */
    public abstract void handleMessage(T event);

    void bind() {
        eventType = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isSynthetic() && field.getName().startsWith("this$")) {
                try {
                    field.setAccessible(true);
                    owner = field.get(this);
                } catch (IllegalAccessException e) {
                    owner = null;
                }
            }
        }
    }

    /**
     * True once the owning screen is destroyed (a fragment: once it has left its activity).
     */
    boolean isClosed() {
        if (owner instanceof Activity) {
            return ((Activity) owner).isDestroyed();
        }
        if (owner instanceof Fragment) {
            Activity activity = ((Fragment) owner).getActivity();
            return activity == null || activity.isDestroyed();
        }
        return false;
    }
}

package com.calmevel.baob;

import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.moretype.link.GlobalLinkManager;
import com.calmevel.baob.utils.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The app as Robolectric boots it for each test (Robolectric picks this class by its name). Each
 * boot starts as a new process would: the singletons, registrations and event subscriptions a
 * previous test left in this class loader are dropped. Robolectric's device also has no native library folder, which
 * Fresco's library loader reads at start-up, so one is given.
 */
public class TestMainApplication extends MainApplication {

    private static final String[] SINGLETONS = {
            "utils.PreferencesStore", "ui.function.im.IMController", "network.im.WebSocketClient",
            "persistence.ConversationDatabase", "persistence.MessageDatabase",
            "persistence.TopicDatabase", "persistence.TopicReadDatabase",
            "controller.UserController", "controller.SpaceController", "controller.PushController",
            "ui.function.web.customtab.CustomTabMan"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                Class<?> cls = Class.forName("com.calmevel.baob." + name);
                for (Field field : cls.getDeclaredFields()) {
                    if (field.getType() == cls && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field subscriptions = EventBus.class.getDeclaredField("subscriptions");
            subscriptions.setAccessible(true);
            ((List<?>) subscriptions.get(EventBus.getDefault())).clear();
            for (Field field : GlobalController.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && field.getType() != GlobalController.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        GlobalLinkManager.getLinkMap().clear();
        GlobalLinkManager.getViewTypeMap().clear();
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}

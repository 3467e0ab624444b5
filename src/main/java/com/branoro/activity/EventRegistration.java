package com.branoro.activity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import de.greenrobot.event.EventBus;

/**
 * EventBus registration of the screen bases. EventBus 2.4 refuses a subscriber without a public
 * onEvent* handler, so such a screen is left unregistered.
 */
public final class EventRegistration {

    private EventRegistration() {
    }

    static boolean hasEventHandlers(Class<?> type) {
        for (Method method : type.getMethods()) {
            if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return true;
            }
        }
        return false;
    }

    /** Registers the subscriber (again, when already registered), sticky when asked. */
    public static void register(Object subscriber, boolean sticky) {
        EventBus bus = EventBus.getDefault();
        if (!hasEventHandlers(subscriber.getClass())) {
            return;
        }
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
        if (sticky) {
            bus.registerSticky(subscriber);
        } else {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}

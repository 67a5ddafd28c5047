/*
 * Replacement for AndroidEventBus (org.simple.eventbus), which no registry here serves: register objects,
 * post a value under a tag, and every registered @Subscriber(tag) method (private ones too) whose one
 * parameter takes the value (an Integer reaches an int parameter) receives it on the main thread.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber))
            subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Every subscriber method runs on the main thread here, and a post made on the main thread is
     * delivered before post returns. AndroidEventBus also follows a subscriber's ThreadMode: POST
     * methods run on the posting thread and ASYNC methods run on a background thread.
     */
    public void post(Object event, String tag) {
        if (Looper.myLooper() == Looper.getMainLooper())
            deliver(event, tag);
        else
            mainHandler.post(() -> deliver(event, tag));
    }

    private void deliver(Object event, String tag) {
        for (Object subscriber : subscribers) {
            for (Method method : methods(subscriber.getClass())) {
                Subscriber s = method.getAnnotation(Subscriber.class);
                if (s == null || !s.tag().equals(tag) || method.getParameterTypes().length != 1
                        || !accepts(method.getParameterTypes()[0], event))
                    continue;
                try {
                    method.setAccessible(true);
                    method.invoke(subscriber, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    private static List<Method> methods(Class<?> type) {
        List<Method> list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                list.add(m);
        return list;
    }

    private static boolean accepts(Class<?> param, Object event) {
        if (event == null)
            return !param.isPrimitive();
        if (param.isPrimitive()) {
            Class<?> e = event.getClass();
            return (param == int.class && e == Integer.class) || (param == boolean.class && e == Boolean.class)
                    || (param == long.class && e == Long.class) || (param == float.class && e == Float.class)
                    || (param == double.class && e == Double.class) || (param == byte.class && e == Byte.class);
        }
        return param.isInstance(event);
    }
}

// Stand-in for AndroidEventBus (org.simple.eventbus): delivers posted events to @Subscriber methods on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventBus {
    static final String DEFAULT_TAG = "default_tag";
    private static final EventBus INSTANCE = new EventBus();

    private final List<Object> subscribers = new ArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        Object[] targets;
        synchronized (this) {
            targets = subscribers.toArray();
        }
        for (Object target : targets) {
            // 子类覆盖的方法只调用一次(按名字和参数去重,私有方法不会被覆盖)
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber s = m.getAnnotation(Subscriber.class);
                    if (s == null || m.getParameterTypes().length != 1) {
                        continue;
                    }
                    if (!Modifier.isPrivate(m.getModifiers())
                            && !seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                        continue;
                    }
                    if (!s.tag().equals(tag) || !accepts(m, event)) {
                        continue;
                    }
                    try {
                        m.setAccessible(true);
                        m.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        // 一个订阅者出错不影响其他订阅者和发送方(如首页 HomeFragment 未打开筛选时也会收到 refresh_tag)
                        Log.e("EventBus", "subscriber " + m + " failed", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    // 参数类型可接收该事件;List 参数还要求元素类型相符(同为默认 tag 的照片列表和联系人列表)
    private static boolean accepts(Method m, Object event) {
        if (event == null || !m.getParameterTypes()[0].isInstance(event)) {
            return false;
        }
        Type t = m.getGenericParameterTypes()[0];
        if (event instanceof List && !((List<?>) event).isEmpty() && t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            return !(arg instanceof Class) || ((Class<?>) arg).isInstance(((List<?>) event).get(0));
        }
        return true;
    }
}

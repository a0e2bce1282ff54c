/*
 * Dispatches events to handlers by the event's class key, event.a(), with each handler run on the
 * executor it was registered with. Events published before a() is first called are held in queue
 * b. a() detaches that queue under the lock and replays it in order, and later events are
 * dispatched at once. Subscribing without an executor uses the one given to the constructor, and
 * registering the same handler again for a class replaces its executor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.r;
import com.google.firebase.a.a_2;
import com.google.firebase.a.b;
import com.google.firebase.a.c;
import com.google.firebase.a.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class l implements c, d {
    private final Executor c;

    private final Map<Class<?>, ConcurrentHashMap<b<Object>, Executor>> a = new HashMap<>();
    /**
     * Stays non-null until a() runs; null means early events have been flushed and dispatch is
     * direct.
     */
    private Queue<a_2<?>> b = new ArrayDeque<>();

    @Override
    public <T> void a(Class<T> cls, b<? super T> handler) {
        a(cls, this.c, handler);
    }

    l(Executor executor) {
        this.c = executor;
    }

    final void a() {
        Queue<a_2<?>> queue;
        // The queue is detached under the lock but replayed outside it, so replayed events see b
        // as null and dispatch directly; a second call finds null and does nothing.
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            for (a_2<?> event : queue) {
                a(event);
            }
        }
    }

    /**
     * Only handlers registered for exactly event.a() match; the ConcurrentHashMap entry set can be
     * iterated while other threads add handlers.
     */
    private synchronized Set<Map.Entry<b<Object>, Executor>> b(a_2<?> event) {
        Map<b<Object>, Executor> map = this.a.get(event.a());
        if (map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    public void a(a_2<?> event) {
        r.a(event);
        synchronized (this) {
            // Events are queued until the queue has been drained once
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Runs outside the lock, so a slow executor does not block subscribers or publishers.
        for (Map.Entry<b<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((b) entry.getKey()).a(event));
        }
    }

    @Override
    public synchronized <T> void a(Class<T> cls, Executor executor, b<? super T> handler) {
        r.a(cls);
        r.a(handler);
        r.a(executor);
        // The first subscription for a class creates its handler map.
        if (!this.a.containsKey(cls)) {
            this.a.put(cls, new ConcurrentHashMap<>());
        }
        this.a.get(cls).put((b<Object>) handler, executor);
    }
}

/*
 * Holds one process-wide wrapper around an AppMeasurement and forwards events and user properties
 * to it. The first call to the static a(...) builds the wrapper under the class lock, starting
 * measurement through ay.a with a Bundle of app settings; later calls return the same wrapper and
 * ignore their arguments. Both logging methods drop their input silently unless every internal.b.a
 * check returns true.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.r;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.ay;
import com.google.android.gms.measurement.a.o;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a_2 {
    /**
     * Volatile so that the unlocked null check sees a wrapper fully built by another thread.
     */
    private static volatile a_2 b_3;
    private final AppMeasurement c;
    final Map<String, Object> a;

    private b(AppMeasurement appMeasurement) {
        r.a(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap<>();
    }

    public static a_2 a(FirebaseApp firebaseApp, Context context, d subscriber) {
        r.a(firebaseApp);
        r.a(context);
        r.a(subscriber);
        r.a(context.getApplicationContext());
        // The outer check skips the lock once the wrapper exists; the inner check stops a thread
        // that waited on the lock from building a second one.
        if (b_3 == null) {
            synchronized (b.class) {
                if (b_3 == null) {
                    // Sized for the one key it can hold; when firebaseApp.d() is false the bundle
                    // passed to o.a stays empty.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.d()) {
                        // Passes later changes of the data collection setting on to the measurement instance
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                            // Holding the class lock makes a handler running on another thread
                            // wait until the creating block has assigned b_3.
                            synchronized (b.class) {
                                ((b) b_3).c.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    b_3 = new b(ay.a(context, o.a(bundle)).i());
                }
            }
        }
        return b_3;
    }

    @Override
    public void a(String origin, String name, Bundle bundle) {
        Bundle params = bundle;
        if (bundle == null) {
            params = new Bundle();
        }
        // The checks run in this order, and the first one that returns false ends the call without
        // logging.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(name, params)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name, params)) {
            return;
        }
        this.c.logEventInternal(origin, name, params);
    }

    @Override
    public void a(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            return;
        }
        this.c.a(origin, name, value);
    }
}

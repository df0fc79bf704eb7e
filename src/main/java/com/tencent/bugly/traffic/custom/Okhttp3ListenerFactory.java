/*
 * Wraps another event-listener factory so that OkHttp's own listeners are passed through
 * TrafficEventListener. Listeners whose class lies outside the okhttp3 package are returned
 * unchanged, and a missing listener yields a bare TrafficEventListener.
 */
package com.tencent.bugly.traffic.custom;

import okhttp3.Call;
import okhttp3.EventListener;

import com.tencent.bugly.proguard.TrafficEventListener;
import com.tencent.rmonitor.common.logger.Logger;

public class Okhttp3ListenerFactory implements EventListener.Factory {

    public static final String TAG = "Okhttp3ListenerFactory";

    public final EventListener.Factory delegate;

    public Okhttp3ListenerFactory(EventListener.Factory eventListenerFactory) {
        this.delegate = eventListenerFactory;
    }

    @Override
    public EventListener create(Call call) {
        EventListener listener = delegate != null ? delegate.create(call) : null;
        // A null delegate and a delegate that returns null both end up here.
        if (listener == null) {
            return new TrafficEventListener();
        }

        // if custom listener was exist, ignore
        try {
            // If reading the class name throws, the warning is logged and the listener is still
            // wrapped below.
            if (!listener.getClass().getName().startsWith("okhttp3")) {
                return listener;
            }
        } catch (Throwable throwable) {
            Logger.INSTANCE.w(TAG, "get listener clz fail, throwable " + throwable);
        }
        return new TrafficEventListener(listener);
    }
}

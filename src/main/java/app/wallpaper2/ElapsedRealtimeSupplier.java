/*
 * Exposes SystemClock.elapsedRealtime as a Kotlin Function0 through one shared INSTANCE, so that
 * the clock can be passed around as a function. Each invoke returns the milliseconds since boot,
 * counting deep sleep, boxed as a Long.
 */
package app.wallpaper2;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeSupplier extends FunctionReferenceImpl implements Function0 {
    public static final ElapsedRealtimeSupplier INSTANCE;

    static {
        INSTANCE = new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);
    }

    public ElapsedRealtimeSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return SystemClock.elapsedRealtime();
    }
}

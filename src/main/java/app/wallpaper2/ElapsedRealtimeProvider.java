/*
 * Wraps SystemClock.elapsedRealtime in the shared INSTANCE as a no-argument Kotlin function.
 * invoke returns the milliseconds since boot, including time spent in deep sleep, boxed as a Long,
 * so callers can take the clock as a value.
 */
package app.wallpaper2;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ElapsedRealtimeProvider extends FunctionReferenceImpl implements Function0 {
    public static final ElapsedRealtimeProvider INSTANCE;

    static {
        INSTANCE = new ElapsedRealtimeProvider(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);
    }

    public ElapsedRealtimeProvider(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return SystemClock.elapsedRealtime();
    }
}

/*
 * Supplies SystemClock.uptimeMillis as a callable clock through one shared instance, which
 * SceneEngine passes to its frame loop.
 */
package app.scene;

import android.os.SystemClock;

import app.callback.ArtworkTapListener;

public final class UptimeClockFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements ArtworkTapListener {
  public static final UptimeClockFunction uptimeClock = new UptimeClockFunction(0, SystemClock.class, "uptimeMillis", "uptimeMillis()J", 0);

  @Override
  public final Object invoke() {
    return SystemClock.uptimeMillis();
  }

  public UptimeClockFunction(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }
}

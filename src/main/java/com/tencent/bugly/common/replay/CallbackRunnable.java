/*
 * Forwards three stored arguments to one of two static targets chosen by kind, so a callback can
 * be queued as a plain Runnable.
 */
package com.tencent.bugly.common.replay;

import android.graphics.Bitmap;

import com.tencent.rmonitor.common.lifecycle.ActivityInfo;
import com.tencent.rmonitor.sla.AttaEventReporter;

import java.util.List;

public final class CallbackRunnable implements Runnable {
  public final int kind;
  public final Object first;
  public final Object second;
  public final boolean flag;

  public CallbackRunnable(Object first, Object second, boolean flag, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.flag = flag;
  }

  @Override
  public void run() {
    // Kind 0 expects a Bitmap and a BuglyReplayManager. Every other kind treats the arguments as
    // an AttaEventReporter and a List. A mismatched pairing fails with ClassCastException only
    // when run.
    switch (kind) {
      case 0:
        // The frame-storing step of BuglyReplayManager's screenshot callback.
        ((BuglyReplayManager) second).replayCache.addFrame(
            (Bitmap) first, System.currentTimeMillis(), ActivityInfo.getCurrentScene());
        if (flag) ((Bitmap) first).recycle();
        break;
      default:
        AttaEventReporter.reportEventList((AttaEventReporter) first, (List) second, flag);
        break;
    }
  }
}

/*
 * Runs one of four jobs chosen by kind, with first and second carrying that job's typed arguments.
 * Kind 0 completes a screenshot capture: it blurs the copied bitmap, runs a node visitor over the
 * view hierarchy with the blurred image, and stores the result as the recorder's last blurred
 * frame. It then notifies the optional callback and resets the capture flags. Kinds 1 and 2
 * forward to the report and stack-queue handlers. Every other kind sends an event batch.
 */
package com.tencent.bugly.common.replay;

import visitors.NodeVisitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.bugly.common.replay.viewhierarchy.ViewHierarchyNode;
import com.tencent.bugly.common.reporter.IReporter;
import com.tencent.bugly.common.reporter.data.ReportData;
import com.tencent.rmonitor.base.reporter.ReporterMachine;
import com.tencent.rmonitor.common.logger.Logger;
import com.tencent.rmonitor.looper.meta.StackQueue;
import com.tencent.rmonitor.looper.provider.StackQueueProvider;
import com.tencent.rmonitor.sla.AttaEventReporter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ReplayTaskRunnable implements Runnable {
  public final int kind;
  public final Object first;
  public final Object second;

  public ReplayTaskRunnable(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        ScreenshotRecorder recorder = (ScreenshotRecorder) first;
        ViewHierarchyNode viewHierarchy = (ViewHierarchyNode) second;
        Intrinsics.checkNotNullParameter(viewHierarchy, "$viewHierarchy");
        Bitmap screenshotBitmap = recorder.screenshot;
        Intrinsics.checkNotNullExpressionValue(screenshotBitmap, "screenshot");
        // Blurs the raw capture with strength 5.0f before the hierarchy visitor (NodeVisitor kind
        // 3) receives it.
        Bitmap blurScreenshot = recorder.blurBitmap(screenshotBitmap, 5.0f);
        try {
          viewHierarchy.traverse(new NodeVisitor(3, recorder, blurScreenshot));
          // Draws at the origin onto lastBlurScreenshot, so the recorder keeps the latest
          // processed frame even without a callback.
          new Canvas(recorder.lastBlurScreenshot).drawBitmap(blurScreenshot, 0.0f, 0.0f, null);
          ScreenshotRecorderCallback callback = recorder.screenshotRecorderCallback;
          if (callback != null) callback.onScreenshotRecorded(blurScreenshot, true);
          // The flags are reset only after every step succeeds. Clearing contentChanged lets the
          // next PixelCopyListener accept its frame.
          recorder.lastCaptureSuccessful.set(true);
          recorder.contentChanged.set(false);
        } catch (Exception exception) {
          Logger.INSTANCE.exception(recorder.TAG, "Failed to process blur screenshot", exception);
          // On failure the callback is skipped, and the blurred bitmap is recycled unless it has
          // already been.
          if (!blurScreenshot.isRecycled()) blurScreenshot.recycle();
          recorder.lastCaptureSuccessful.set(false);
        }
        break;
      }
      case 1:
        ReporterMachine.doReport((ReportData) first, (IReporter.ReportCallback) second);
        break;
      case 2:
        StackQueueProvider.handleStackQueue((StackQueueProvider) first, (StackQueue) second);
        break;
      // Any kind other than 0 to 2 lands here, so kind values must match the argument types passed
      // in.
      default:
        AttaEventReporter.reportEventBatch((AttaEventReporter) first, (ArrayList) second);
        break;
    }
  }
}

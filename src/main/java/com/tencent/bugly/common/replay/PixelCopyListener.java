/*
 * Handles completion of a PixelCopy request. When the copy succeeded and content has not changed
 * since the request began, it snapshots the view hierarchy and queues ReplayTaskRunnable kind 0 to
 * blur and publish the frame. Otherwise it marks the last capture as failed. PixelCopyRequest
 * clears contentChanged before requesting, which makes that flag a per-capture check.
 */
package com.tencent.bugly.common.replay;

import android.view.PixelCopy;
import android.view.View;

import com.tencent.bugly.common.replay.tool.ExecutorsKt;
import com.tencent.bugly.common.replay.tool.ViewsKt;
import com.tencent.bugly.common.replay.viewhierarchy.ViewHierarchyNode;
import com.tencent.rmonitor.common.logger.Logger;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final ScreenshotRecorder recorder;
    public final View view;

    public PixelCopyListener(ScreenshotRecorder recorder, View view) {
        this.recorder = recorder;
        this.view = view;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        ScreenshotRecorder screenshotRecorder = recorder;
        // PixelCopy reports success as 0, and any other result code is logged with its numeric
        // value.
        if (copyResult != PixelCopy.SUCCESS) {
            Logger.INSTANCE.i(screenshotRecorder.TAG, "Failed to capture replay recording: " + copyResult);
            screenshotRecorder.lastCaptureSuccessful.set(false);
            return;
        }
        // A change during the copy would make the hierarchy disagree with the pixels, so the frame
        // is dropped instead of masked.
        if (screenshotRecorder.contentChanged.get()) {
            Logger.INSTANCE.i(screenshotRecorder.TAG, "Failed to determine view hierarchy, not capturing");
            screenshotRecorder.lastCaptureSuccessful.set(false);
            return;
        }
        // Builds the root node with no parent at depth 0, and traverse fills in the children from
        // the live views. This runs on the handler PixelCopyRequest supplied, the main-looper
        // handler, before the heavier work moves to the recorder executor.
        ViewHierarchyNode viewNode = ViewHierarchyNode.Companion.fromView(view, null, 0, screenshotRecorder.getOptions());
        ViewsKt.traverse(view, viewNode, screenshotRecorder.getOptions());
        ExecutorsKt.submitSafely(
                screenshotRecorder.recorder,
                "screenshot_recorder.mask",
                new ReplayTaskRunnable(0, screenshotRecorder, viewNode)
        );
    }
}

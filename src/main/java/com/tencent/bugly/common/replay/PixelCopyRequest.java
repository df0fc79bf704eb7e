/*
 * Starts an asynchronous PixelCopy of a window into the recorder's screenshot bitmap and returns
 * immediately. It first clears contentChanged, so a change reported while the copy is in flight
 * makes PixelCopyListener discard the result. Completion is delivered on the recorder's
 * main-looper handler.
 */
package com.tencent.bugly.common.replay;

import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.tencent.rmonitor.common.logger.Logger;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class PixelCopyRequest extends Lambda implements Function0 {

    public final ScreenshotRecorder recorder;
    public final Window window;
    public final View view;

    public PixelCopyRequest(ScreenshotRecorder recorder, Window window, View view) {
        super(0);
        this.recorder = recorder;
        this.window = window;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        ScreenshotRecorder screenshotRecorder = recorder;
        try {
            screenshotRecorder.contentChanged.set(false);
            PixelCopy.request(
                    window,
                    screenshotRecorder.screenshot,
                    new PixelCopyListener(screenshotRecorder, view),
                    screenshotRecorder.mainLooperHandler.getHandler()
            );
        } catch (Throwable th) {
            // Covers errors thrown while issuing the request itself. The listener then never runs,
            // so the failure flag is set here instead.
            Logger.INSTANCE.exception(screenshotRecorder.TAG, "Failed to capture replay recording", th);
            screenshotRecorder.lastCaptureSuccessful.set(false);
        }
        // Always returns Unit. Success or failure is signalled only through lastCaptureSuccessful.
        return Unit.INSTANCE;
    }
}

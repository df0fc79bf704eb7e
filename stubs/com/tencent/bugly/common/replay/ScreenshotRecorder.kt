/*
 * Stand-in for the outside crash-report SDK: records the bound root view's window. capture
 * asks PixelCopy (on the main looper) for a scaled copy into screenshot; PixelCopyListener and
 * ReplayTaskRunnable then build the view hierarchy, mask it and hand the frame to the callback.
 * A draw of the bound view marks the content as changed.
 */
package com.tencent.bugly.common.replay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import android.view.ViewTreeObserver
import com.tencent.bugly.common.replay.tool.MainLooperHandler
import com.tencent.bugly.common.replay.tool.gracefullyShutdown
import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class ScreenshotRecorder(
    val config: ScreenshotRecorderConfig,
    val options: BuglyReplayOptions,
    @JvmField val mainLooperHandler: MainLooperHandler,
    @JvmField val recorder: ScheduledExecutorService,
    @JvmField val screenshotRecorderCallback: ScreenshotRecorderCallback?
) {
    @JvmField
    val TAG = "ScreenshotRecorder"

    @JvmField
    val lastCaptureSuccessful = AtomicBoolean(false)

    @JvmField
    val contentChanged = AtomicBoolean(false)

    @JvmField
    val screenshot: Bitmap = Bitmap.createBitmap(config.recordingWidth, config.recordingHeight, Bitmap.Config.ARGB_8888)

    @JvmField
    val lastBlurScreenshot: Bitmap = Bitmap.createBitmap(config.recordingWidth, config.recordingHeight, Bitmap.Config.ARGB_8888)

    val singlePixelBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    private val matrix = lazy(MatrixCanvasProvider(this, 0))
    private val singlePixelCanvas = lazy(MatrixCanvasProvider(this, 1))

    /** Maps window coordinates to frame coordinates. */
    val prescaledMatrix: Matrix get() = matrix.value as Matrix

    /** Draws into the single-pixel bitmap, to read one colour sampled from a region. */
    val singlePixelBitmapCanvas: Canvas get() = singlePixelCanvas.value as Canvas

    private var rootView: WeakReference<View>? = null
    private val isCapturing = AtomicBoolean(true)
    private val drawListener = ViewTreeObserver.OnDrawListener { contentChanged.set(true) }

    fun capture() {
        if (!isCapturing.get()) return
        val view = rootView?.get() ?: return
        val window = WindowsKt.getPhoneWindow(view) ?: return
        mainLooperHandler.handler.post { PixelCopyRequest(this, window, view).invoke() }
    }

    fun bind(root: View) {
        unbind(rootView?.get())
        rootView = WeakReference(root)
        root.viewTreeObserver.addOnDrawListener(drawListener)
        contentChanged.set(true)
    }

    fun unbind(root: View?) {
        root?.viewTreeObserver?.removeOnDrawListener(drawListener)
        if (rootView?.get() === root) rootView = null
    }

    fun pause() = isCapturing.set(false)

    fun resume() = isCapturing.set(true)

    fun close() {
        unbind(rootView?.get())
        isCapturing.set(false)
        recorder.gracefullyShutdown()
    }

    /** Blurs by scaling down by the radius and back up with filtering. */
    fun blurBitmap(bitmap: Bitmap, radius: Float): Bitmap {
        val small = Bitmap.createScaledBitmap(
            bitmap, maxOf(1, (bitmap.width / radius).toInt()), maxOf(1, (bitmap.height / radius).toInt()), true
        )
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
    }
}

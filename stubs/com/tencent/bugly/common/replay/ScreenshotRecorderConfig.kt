/*
 * Stand-in for the outside crash-report SDK: the size of the recorded frames (the screen
 * scaled by the options), the scale factors from screen to frame, and the frame rate.
 */
package com.tencent.bugly.common.replay

import android.content.Context

class ScreenshotRecorderConfig(
    val recordingWidth: Int,
    val recordingHeight: Int,
    val scaleFactorX: Float,
    val scaleFactorY: Float,
    val frameRate: Int
) {
    companion object {
        fun from(context: Context, options: BuglyReplayOptions): ScreenshotRecorderConfig {
            val metrics = context.resources.displayMetrics
            val width = maxOf(1, (metrics.widthPixels * options.scale).toInt())
            val height = maxOf(1, (metrics.heightPixels * options.scale).toInt())
            return ScreenshotRecorderConfig(
                width, height, width.toFloat() / metrics.widthPixels,
                height.toFloat() / metrics.heightPixels, options.frameRate
            )
        }
    }
}

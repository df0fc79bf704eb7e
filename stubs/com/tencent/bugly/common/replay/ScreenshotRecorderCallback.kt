/*
 * Stand-in for the outside crash-report SDK: receives each recorded frame.
 */
package com.tencent.bugly.common.replay

import android.graphics.Bitmap
import java.io.File

interface ScreenshotRecorderCallback {
    fun onScreenshotRecorded(bitmap: Bitmap, recycle: Boolean)
    fun onScreenshotRecorded(screenshot: File, startTimeStamp: Long)
}

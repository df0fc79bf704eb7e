/*
 * Stand-in for the outside crash-report SDK: stores recorded frames as JPEG files in the
 * app's cache folder and keeps them in time order.
 */
package com.tencent.bugly.common.replay

import android.graphics.Bitmap
import com.tencent.bugly.common.utils.ContextUtil
import java.io.File

class ReplayCache(private val options: BuglyReplayOptions) {
    val frames: MutableList<ReplayFrame> = ArrayList()

    fun addFrame(bitmap: Bitmap, timestamp: Long, screen: String?) {
        val dir = File(ContextUtil.getGlobalContext().cacheDir, "bugly_replay").apply { mkdirs() }
        val file = File(dir, "$timestamp.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        synchronized(frames) { frames.add(ReplayFrame(file, timestamp, screen)) }
    }

    fun deleteFile(file: File) {
        file.delete()
    }
}

/*
 * Stand-in for the outside crash-report SDK: the SDK's "dump" worker thread, a HandlerThread
 * that runs posted work, optionally after a delay, and drops work that is cancelled.
 */
package com.tencent.bugly.common.thread

import android.os.Handler
import android.os.HandlerThread

object ThreadManager {
    private val dumpHandler by lazy {
        Handler(HandlerThread("Bugly_dump").apply { start() }.looper)
    }

    fun runInDumpThread(runnable: Runnable, delayMillis: Long = 0) {
        dumpHandler.postDelayed(runnable, delayMillis)
    }

    fun cancelFromDumpThread(runnable: Runnable) {
        dumpHandler.removeCallbacks(runnable)
    }
}

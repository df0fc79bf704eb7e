/*
 * Stand-in for the outside crash-report SDK: submits work to an executor without throwing,
 * and shuts an executor down, waiting a moment for running work.
 */
package com.tencent.bugly.common.replay.tool

import com.tencent.rmonitor.common.logger.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

fun ExecutorService.submitSafely(taskName: String, task: Runnable): Future<*>? = try {
    submit(task)
} catch (e: Throwable) {
    Logger.w("Executors", "Failed to submit task $taskName: $e")
    null
}

fun ExecutorService.gracefullyShutdown() {
    shutdown()
    try {
        if (!awaitTermination(1, TimeUnit.SECONDS)) shutdownNow()
    } catch (e: InterruptedException) {
        shutdownNow()
        Thread.currentThread().interrupt()
    }
}

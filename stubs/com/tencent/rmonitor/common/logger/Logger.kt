/*
 * Stand-in for the outside crash-report SDK: the SDK's logger, written to android.util.Log.
 */
package com.tencent.rmonitor.common.logger

import android.util.Log

object Logger {
    fun v(tag: String, msg: String) { Log.v(tag, msg) }

    fun i(tag: String, msg: String) { Log.i(tag, msg) }

    fun w(tag: String, msg: String) { Log.w(tag, msg) }

    fun exception(tag: String, msg: String, throwable: Throwable) { Log.e(tag, msg, throwable) }
}

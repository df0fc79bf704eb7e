/*
 * Stand-in for the outside crash-report SDK: a Handler on the main looper.
 */
package com.tencent.bugly.common.replay.tool

import android.os.Handler
import android.os.Looper

class MainLooperHandler {
    val handler = Handler(Looper.getMainLooper())
}

/*
 * Stand-in for the outside crash-report SDK: the application context of the running process.
 */
package com.tencent.bugly.common.utils

import android.app.ActivityThread
import android.content.Context

object ContextUtil {
    @JvmStatic
    fun getGlobalContext(): Context = ActivityThread.currentApplication()
}

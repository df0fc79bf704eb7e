/*
 * Stand-in for the outside crash-report SDK: receives the app's activity events and its
 * moves between foreground and background.
 */
package com.tencent.rmonitor.common.lifecycle

import android.app.Activity

interface IActivityStateCallback {
    fun onCreate(activity: Activity)
    fun onPostCreate(activity: Activity)
    fun onStart(activity: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
    fun onStop(activity: Activity)
    fun onDestroy(activity: Activity)
    fun onForeground()
    fun onBackground()
}

/*
 * Stand-in for the outside crash-report SDK: follows the application's activities and hands
 * their events to the registered callbacks; the app is in the foreground while one of its
 * activities is started.
 */
package com.tencent.rmonitor.common.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.tencent.bugly.common.utils.ContextUtil
import java.util.concurrent.CopyOnWriteArrayList

object LifecycleCallback : Application.ActivityLifecycleCallbacks {
    private val callbacks = CopyOnWriteArrayList<IActivityStateCallback>()
    private var started = 0
    private var installed = false

    fun register(callback: IActivityStateCallback) {
        callbacks.addIfAbsent(callback)
        synchronized(this) {
            if (!installed) (ContextUtil.getGlobalContext() as Application).registerActivityLifecycleCallbacks(this)
            installed = true
        }
    }

    fun unregister(callback: IActivityStateCallback) {
        callbacks.remove(callback)
    }

    fun isCurrentAppOnForeground(context: Context): Boolean = started > 0

    override fun onActivityCreated(activity: Activity, state: Bundle?) = callbacks.forEach { it.onCreate(activity) }

    override fun onActivityPostCreated(activity: Activity, state: Bundle?) = callbacks.forEach { it.onPostCreate(activity) }

    override fun onActivityStarted(activity: Activity) {
        callbacks.forEach { it.onStart(activity) }
        if (started++ == 0) callbacks.forEach { it.onForeground() }
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityInfo.currentScene = activity.javaClass.name
        callbacks.forEach { it.onResume(activity) }
    }

    override fun onActivityPaused(activity: Activity) = callbacks.forEach { it.onPause(activity) }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onStop(activity) }
        if (--started == 0) callbacks.forEach { it.onBackground() }
    }

    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) = callbacks.forEach { it.onDestroy(activity) }
}

/*
 * Stand-in for the outside crash-report SDK: finds the Window that owns a window's root
 * view (the decor view's own window field), or null for a root of another kind.
 */
package com.tencent.bugly.common.replay

import android.view.View
import android.view.Window

object WindowSpy {
    fun pullWindow(rootView: View): Window? = try {
        Class.forName("com.android.internal.policy.DecorView").getDeclaredField("mWindow")
            .apply { isAccessible = true }.get(rootView) as Window?
    } catch (e: Exception) {
        null
    }
}

/*
 * Stand-in for the outside crash-report SDK: puts its own list in place of the window
 * manager's list of root views, so each root view added or removed is told to the listeners.
 */
package com.tencent.bugly.common.replay

import android.view.View
import com.tencent.bugly.proguard.ScopedLock
import java.util.concurrent.CopyOnWriteArrayList

class RootViewsSpy private constructor() {
    val listeners = CopyOnWriteArrayList<OnRootViewsChangedListener>()

    @JvmField
    val viewListLock = ScopedLock()

    @JvmField
    val delegatingViewList: ArrayList<View> = object : ArrayList<View>() {
        override fun add(element: View): Boolean {
            listeners.forEach { it.onRootViewsChanged(element, true) }
            return super.add(element)
        }

        override fun removeAt(index: Int): View {
            val removed = super.removeAt(index)
            listeners.forEach { it.onRootViewsChanged(removed, false) }
            return removed
        }
    }

    companion object {
        fun install(): RootViewsSpy {
            val spy = RootViewsSpy()
            val global = Class.forName("android.view.WindowManagerGlobal")
            val instance = global.getMethod("getInstance").invoke(null)
            val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            views.set(instance, ViewListAppender(spy).invoke(views.get(instance)))
            return spy
        }
    }
}

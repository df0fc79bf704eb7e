/*
 * Stand-in for the outside crash-report SDK: told when a window's root view is attached or
 * detached.
 */
package com.tencent.bugly.common.replay

import android.view.View

interface OnRootViewsChangedListener {
    fun onRootViewsChanged(root: View, attached: Boolean)
}

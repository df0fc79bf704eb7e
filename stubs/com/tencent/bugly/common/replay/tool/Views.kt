/*
 * Stand-in for the outside crash-report SDK: adds a node for each child view, depth first,
 * under the parent's node.
 */
package com.tencent.bugly.common.replay.tool

import android.view.View
import android.view.ViewGroup
import com.tencent.bugly.common.replay.BuglyReplayOptions
import com.tencent.bugly.common.replay.viewhierarchy.ViewHierarchyNode

fun View.traverse(parentNode: ViewHierarchyNode, options: BuglyReplayOptions) {
    if (this !is ViewGroup) return
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        val node = ViewHierarchyNode.fromView(child, parentNode, parentNode.distance + 1, options)
        parentNode.children.add(node)
        child.traverse(node, options)
    }
}

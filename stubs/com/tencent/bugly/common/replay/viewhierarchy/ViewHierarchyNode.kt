/*
 * Stand-in for the outside crash-report SDK: one view of a recorded window: its bounds in
 * the window, depth, visibility, whether it is masked, and its children.
 */
package com.tencent.bugly.common.replay.viewhierarchy

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tencent.bugly.common.replay.BuglyReplayOptions

class ViewHierarchyNode(
    val bounds: Rect,
    val distance: Int,
    val parent: ViewHierarchyNode?,
    val isVisible: Boolean,
    val shouldMask: Boolean
) {
    val children: MutableList<ViewHierarchyNode> = ArrayList()

    /** Visits this node, then its children while the visitor returns true. */
    fun traverse(visitor: (ViewHierarchyNode) -> Boolean) {
        if (visitor(this)) children.forEach { it.traverse(visitor) }
    }

    companion object {
        fun fromView(view: View, parent: ViewHierarchyNode?, distance: Int, options: BuglyReplayOptions): ViewHierarchyNode {
            val location = IntArray(2).also { view.getLocationInWindow(it) }
            val bounds = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
            val mask = (options.maskAllText && view is TextView) || (options.maskAllImages && view is ImageView)
            return ViewHierarchyNode(bounds, distance, parent, view.isShown, mask)
        }
    }
}

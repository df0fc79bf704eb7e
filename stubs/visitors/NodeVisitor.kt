/*
 * Stand-in for the outside crash-report SDK: masks the recorded frame, painting each masked
 * visible node's bounds (scaled to the frame) in one solid colour: its region drawn into a single
 * pixel with no paint, so without filtering, which samples one pixel of the region rather than
 * averaging it; the children of a masked node are skipped.
 */
package visitors

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.tencent.bugly.common.replay.ScreenshotRecorder
import com.tencent.bugly.common.replay.viewhierarchy.ViewHierarchyNode

class NodeVisitor(
    private val kind: Int,
    private val recorder: ScreenshotRecorder,
    private val bitmap: Bitmap
) : (ViewHierarchyNode) -> Boolean {

    override fun invoke(node: ViewHierarchyNode): Boolean {
        if (!node.shouldMask || !node.isVisible || node.bounds.isEmpty) return true
        val rect = RectF(node.bounds).also { recorder.prescaledMatrix.mapRect(it) }
        val region = Rect()
        rect.roundOut(region)
        recorder.singlePixelBitmapCanvas.drawBitmap(bitmap, region, Rect(0, 0, 1, 1), null)
        val paint = Paint().apply { color = recorder.singlePixelBitmap.getPixel(0, 0) }
        Canvas(bitmap).drawRect(rect, paint)
        return false
    }
}

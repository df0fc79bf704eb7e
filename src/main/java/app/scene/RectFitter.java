/*
 * Finds the largest axis-aligned rectangle left free in a width by height area by a list of
 * obstacle rectangles, and wraps gallery indices around the scene list. largestFit keeps a list of
 * free fragments. Each obstacle splits every fragment it overlaps into the strips to its left,
 * right, above and below, and fragments it does not touch pass through unchanged. After all
 * obstacles are applied, the fragment with the greatest area wins.
 */
package app.scene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Geometry helpers: finding the largest free rect around obstacles and
 * cycling through the gallery.
 */
public abstract class RectFitter {

    /**
     * Cuts every obstacle out of a width x height area and returns the
     * largest remaining rect, or {@link #EMPTY_RECT} if the size is not
     * positive and finite or nothing is left.
     */
    public static Bounds largestFit(float width, float height, List obstacles) {
        Bounds fallback = EMPTY_RECT;
        if (width <= 0f || height <= 0f) return fallback;
        // This also rejects NaN, because !(abs <= MAX_VALUE) is true for NaN as well as for
        // infinity.
        if (!(Math.abs(width) <= Float.MAX_VALUE) || !(Math.abs(height) <= Float.MAX_VALUE)) return fallback;
        Bounds screen = new Bounds(0f, 0f, width, height);
        if (obstacles.isEmpty()) return screen;
        List fragments = kotlin.collections.CollectionsKt.listOf(screen);
        Iterator obstacleIterator = obstacles.iterator();
        while (obstacleIterator.hasNext()) {
            Bounds obstacle = (Bounds) obstacleIterator.next();
            Iterable recs = fragments;
            Collection into = new ArrayList();
            Iterator subIterator = recs.iterator();
            while (subIterator.hasNext()) {
                Bounds host = (Bounds) subIterator.next();
                float clampLeft = kotlin.ranges.RangesKt.coerceIn(obstacle.left, host.left, host.right);
                float clampRight = kotlin.ranges.RangesKt.coerceIn(obstacle.right, host.left, host.right);
                float clampTop = kotlin.ranges.RangesKt.coerceIn(obstacle.top, host.top, host.bottom);
                float clampBottom = kotlin.ranges.RangesKt.coerceIn(obstacle.bottom, host.top, host.bottom);
                // A zero-width or zero-height obstacle still splits a host it crosses.
                boolean xSpan = clampLeft == clampRight && obstacle.left == obstacle.right
                        && clampLeft > host.left && clampLeft < host.right
                        && clampTop == host.top && clampBottom == host.bottom;
                boolean ySpan = clampTop == clampBottom && obstacle.top == obstacle.bottom
                        && clampTop > host.top && clampTop < host.bottom
                        && clampLeft == host.left && clampRight == host.right;
                Iterable pieces;
                // A positive-area overlap splits the host, and so does a line crossing the whole
                // host. For host 0,0,100,100 and obstacle 40,40,60,60 the result is left 0..40 and
                // right 60..100 at full height, plus top 0..40 and bottom 60..100 at full width.
                // These strips overlap at the corners, so each one is as large as the free space
                // allows.
                if ((!(clampRight <= clampLeft) && !(clampBottom <= clampTop)) || xSpan || ySpan) {
                    Iterable splits = kotlin.collections.CollectionsKt.listOf(new Bounds[]{
                            new Bounds(host.left, host.top, clampLeft, host.bottom),
                            new Bounds(clampRight, host.top, host.right, host.bottom),
                            new Bounds(host.left, host.top, host.right, clampTop),
                            new Bounds(host.left, clampBottom, host.right, host.bottom)
                    });
                    Collection kept = new ArrayList();
                    Iterator k = splits.iterator();
                    while (k.hasNext()) {
                        Object item = k.next();
                        Bounds r = (Bounds) item;
                        // Zero-area strips are dropped, such as those left when the obstacle
                        // touches a host edge; a vertical line at x=50 leaves only the two halves.
                        if (r.width() > 0f && r.height() > 0f) {
                            kept.add(item);
                        }
                    }
                    pieces = kept;
                } else {
                    pieces = kotlin.collections.CollectionsKt.listOf(host);
                }
                kotlin.collections.CollectionsKt.addAll(into, pieces);
            }
            // LinkedHashSet drops fragments that are equal by Bounds.equals and keeps first-seen
            // order, so identical strips from neighbouring hosts are not carried forward twice.
            fragments = kotlin.collections.CollectionsKt.toList(new LinkedHashSet(into));
        }
        Iterator iterator = fragments.iterator();
        Object best;
        if (!iterator.hasNext()) {
            best = null;
        } else {
            best = iterator.next();
            if (iterator.hasNext()) {
                Bounds fBest = (Bounds) best;
                float w = fBest.width();
                float h = fBest.height();
                float bestArea = w * h;
                do {
                    Object next = iterator.next();
                    Bounds fRect = (Bounds) next;
                    float nw = fRect.width();
                    float nh = fRect.height();
                    float nextArea = nw * nh;
                    // Strict comparison keeps the earliest fragment when two have equal area.
                    if (Float.compare(bestArea, nextArea) < 0) {
                        best = next;
                        bestArea = nextArea;
                    }
                } while (iterator.hasNext());
            }
        }
        Bounds chosen = (Bounds) best;
        // No fragment left means the obstacles covered everything.
        if (chosen != null) {
            return chosen;
        }
        return fallback;
    }

    /** A rect with no area, used as the failure fallback. */
    public static final Bounds EMPTY_RECT = new Bounds(0f, 0f, 0f, 0f);

    /** The cyclic offset into the gallery list, wrapping at both ends. */
    public static int cyclicIndex(int current, int offset) {
        int size = SceneRegistry.entries.size();
        // Reducing offset first keeps the sum small. With 10 scenes, current 8 and offset 3 give
        // 1, and offset -13 gives -3 + 8 = 5. An empty list makes % throw ArithmeticException.
        return Math.floorMod(offset % size + current, size);
    }
}

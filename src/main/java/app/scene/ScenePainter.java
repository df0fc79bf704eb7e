/*
 * Draws the animated overlay shapes for the gallery scenes with one shared Paint and one shared
 * Path, which every draw method reuses instead of allocating per frame. Each method sets the
 * colour it needs on the shared paint before drawing. drawPolygon and fillRect do not set a style,
 * so they draw with whatever style the previous call left. Time-driven effects turn a millisecond
 * clock into a repeating fraction through phaseFraction, so the same timeMs always gives the same
 * frame.
 */
package app.scene;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared paint and path for drawing simple animated shapes over the
 * gallery scenes, reused so the per-frame drawing allocates nothing.
 */
public final class ScenePainter {

    /**
     * Every draw call changes this paint, and its style, stroke settings and colour stay in place
     * for the next call; the path is rewound before each shape is built.
     */
    public final Paint paint;

    public final Path path;

    /** Variant 1 uses an aliased, unfiltered paint; any other an anti-aliased one. */
    public ScenePainter(int variant) {
        // With anti-aliasing and bitmap filtering off, edges stay hard and scaled bitmaps are
        // sampled nearest-neighbour; both variants start with a fresh path.
        switch (variant) {
            case 1: {
                Paint pixelPaint = new Paint();
                pixelPaint.setAntiAlias(false);
                pixelPaint.setFilterBitmap(false);
                paint = pixelPaint;
                path = new Path();
                return;
            }
            default:
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                path = new Path();
                return;
        }
    }

    /** Fraction of time in [0,1) used to drive a periodic effect. */
    public static float phaseFraction(long timeMs, long durationMs) {
        // floorMod keeps the result in [0,1) even for negative times: timeMs -100 with durationMs
        // 1000 gives 900/1000 = 0.9. durationMs must be positive, because zero throws
        // ArithmeticException.
        return (float) Math.floorMod(timeMs, durationMs) / durationMs;
    }

    /**
     * Draws four small arcs drifting across the bounds while bobbing up
     * and down.
     */
    public void drawWaves(Canvas canvas, Bounds bounds, long timeMs, float verticalBias, boolean nightMoon) {
        float width = bounds.width();
        float height = bounds.height();
        // The arc half-width is 2.9% of the shorter side; for 1000x500 bounds, unit is 14.5 and
        // span is 1029.
        float unit = Math.min(width, height) * 0.029f;
        float span = width + unit * 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(Math.max(1f, unit * 0.16f));
        paint.setColor(nightMoon ? 0xFF9B6F66 : 0xFFF9EBDF);
        for (int index = 0; index < 4; index++) {
            float phase = phaseFraction(timeMs + index * 570L, 6_800L);
            float y = bounds.top + height * (verticalBias + index * 0.036f);
            // At phase 0 the arc spans left - 2*unit to left, and near phase 1 it spans right to
            // right + 2*unit, so each arc enters and leaves fully outside the bounds.
            float x = bounds.left - unit + span * phase;
            // The bob repeats every 670 ms with an amplitude of 0.66 unit; only the two end points
            // move, and the middle point stays on y.
            float wave = (float) Math.sin(phaseFraction(timeMs + index * 210L, 670L) * 6.2831855f) * unit * 0.66f;
            path.rewind();
            path.moveTo(x - unit, y + wave);
            path.quadTo(x - unit * 0.48f, y - unit * 0.35f, x, y);
            path.quadTo(x + unit * 0.49f, y - unit * 0.37f, x + unit, y + wave);
            canvas.drawPath(path, paint);
        }
    }

    /** Draws a closed polygon from flattened x,y coordinate pairs. */
    public void drawPolygon(Canvas canvas, int color, int[] points) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(points, "points");
        path.rewind();
        // points holds flattened x,y pairs and needs at least one pair, since the first pair is
        // read before the loop.
        path.moveTo(points[0], points[1]);
        kotlin.ranges.IntProgression progress = kotlin.ranges.RangesKt.step(kotlin.ranges.RangesKt.until(2, points.length), 2);
        int first = progress.getFirst();
        int last = progress.getLast();
        int step = progress.getStep();
        // The walk runs from first to last inclusive by step and reads the pair at first and first
        // + 1; the guard skips the loop when that range is empty in the step's direction.
        if (step > 0 && first <= last || step < 0 && last <= first) {
            while (true) {
                path.lineTo(points[first], points[first + 1]);
                if (first == last) break;
                first += step;
            }
        }
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws four expanding, fading elliptical ripples centred on the
     * given point.
     */
    public void drawBubbles(Canvas canvas, float centerX, float centerY, float radius, long timeMs) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, radius * 0.007f));
        for (int index = 0; index < 4; index++) {
            // The 480 ms offsets are a quarter of the 1920 ms cycle, so the four ripples stay
            // evenly spaced in time.
            float fraction = phaseFraction(timeMs + index * 480L, 1_920L);
            float radiusX = radius * (0.36f + fraction * 0.36f);
            // Alpha follows half a sine, so it is zero at the start and end of a cycle and 130 in
            // the middle; at fraction 0.5, radiusX is 0.54 * radius.
            int alpha = (int) (130 * (float) Math.sin(fraction * 3.1415927f));
            // Alpha stays within 0..130, so shifting it into the top byte over the fixed RGB gives
            // a valid ARGB colour.
            paint.setColor((alpha << 24) | 0xc9fbff);
            float radiusY = radius * (0.024f + fraction * 0.046f);
            canvas.drawOval(
                    centerX - radiusX,
                    centerY - radiusY,
                    centerX + radiusX,
                    centerY + radiusY,
                    paint
            );
        }
    }

    /** Draws an axis-aligned rectangle with the paint's current style. */
    public void fillRect(Canvas canvas, int color, int left, int top, int width, int height) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        paint.setColor(color);
        // Width and height are turned into right and bottom edges.
        canvas.drawRect(left, top, left + width, top + height, paint);
    }

    /** Fills a translucent dark oval centred on the given point. */
    public void fillOval(Canvas canvas, float centerX, float centerY, float radiusX, float radiusY) {
        // FILL stays set on the shared paint for any later fillRect or drawPolygon call.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x44221629);
        canvas.drawOval(centerX - radiusX, centerY - radiusY, centerX + radiusX, centerY + radiusY, paint);
    }
}

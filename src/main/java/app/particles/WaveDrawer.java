/*
 * Fills a band under a wave across the columns of the range, on the Canvas given to invoke. Each
 * column runs from the wave height, snapped down to an even row, to row 158. Where
 * FaceBitmaps.waveHeight is larger at x + 2 than at x, a highlight fill in the second color
 * overlays the column from four rows lower.
 */
package app.particles;

import android.graphics.Canvas;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/** Draws a wave-shaped band in columns two pixels wide. */
public final class WaveDrawer implements Function1 {
    public final FaceBitmaps bitmaps;
    public final int color;
    public final int highlightColor;
    public final int amplitude;
    public final double frequency;
    public final int phase;
    public final int baseline;

    public WaveDrawer(FaceBitmaps faceBitmaps, int color, int highlightColor, int amplitude, double frequency, int phase, int baseline) {
        this.bitmaps = faceBitmaps;
        this.color = color;
        this.highlightColor = highlightColor;
        this.amplitude = amplitude;
        this.frequency = frequency;
        this.phase = phase;
        this.baseline = baseline;
    }

    @Override
    public Object invoke(Object obj) {
        Canvas canvas = (Canvas) obj;
        kotlin.ranges.IntProgression range = kotlin.ranges.RangesKt.step(kotlin.ranges.RangesKt.until(0, 768), 2);
        int x = range.getFirst();
        int last = range.getLast();
        int step = range.getStep();
        if (step > 0 && x <= last || step < 0 && last <= x) {
            while (true) {
                int amplitude = this.amplitude;
                double frequency = this.frequency;
                int phase = this.phase;
                int baseline = this.baseline;
                // Halving, flooring and doubling snaps the top to an even row; e.g. a height of
                // 37.6 gives 18 * 2 = 36.
                int top = ((int) Math.floor(FaceBitmaps.waveHeight(amplitude, frequency, phase, baseline, x) / 2)) * 2;
                int color = this.color;
                FaceBitmaps bitmaps = this.bitmaps;
                bitmaps.fillRect(canvas, color, x, top, 2, 158 - top);
                // the wave rises towards the next column
                if (FaceBitmaps.waveHeight(amplitude, frequency, phase, baseline, x + 2) > FaceBitmaps.waveHeight(amplitude, frequency, phase, baseline, x)) {
                    // This fill starts four rows below the top and still ends at row 158, because
                    // (top + 4) + (154 - top) = 158.
                    bitmaps.fillRect(canvas, this.highlightColor, x, top + 4, 2, 154 - top);
                }
                // Checking last before stepping ends the inclusive range without overshooting it.
                if (x == last) {
                    break;
                }
                x += step;
            }
        }
        return Unit.INSTANCE;
    }
}

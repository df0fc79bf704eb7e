/*
 * Paints one fixed layer of a scene onto the Canvas passed to invoke, choosing the layer by the
 * variant given at construction. Variant 0 applies a LinearGradient shader to a fill; the others
 * draw rows of stepped bars, a strip of spikes, a ground band with speckled columns, or a row of
 * outlined spikes. All shapes go through the shared FaceBitmaps helpers fillRect and drawSpike.
 * Variants 1, 2 and the default take their varying sizes from an inline generator seeded with a
 * constant, so they draw the same shapes on every call. Every branch returns Unit.INSTANCE.
 */
package app.particles;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import kotlin.Unit;

import random.SeededRandom;

import kotlin.jvm.functions.Function1;

/** Draws one layer of the scene, chosen by {@code variant}. */
public final class SceneDrawer implements Function1 {
    public final int variant;
    public final FaceBitmaps bitmaps;

    public SceneDrawer(FaceBitmaps faceBitmaps, int variant) {
        this.variant = variant;
        this.bitmaps = faceBitmaps;
    }

    @Override
    public Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0: {
                Canvas canvas = (Canvas) obj;
                // The shader is cleared right after the fill, so later draws with this shared
                // paint are not shaded.
                Paint paint = this.bitmaps.painter.paint;
                // The gradient runs vertically from y 0 to 158 through four color stops; CLAMP
                // repeats the end colors beyond that span.
                paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, 158.0f, new int[]{-9020527, -5145958, -2520165, -806509}, new float[]{0.0f, 0.38f, 0.66f, 1.0f}, Shader.TileMode.CLAMP));
                this.bitmaps.fillRect(canvas, -1, 0, 0, 4, 192);
                paint.setShader(null);
                return unit;
            }
            case 1: {
                Canvas canvas = (Canvas) obj;
                int seed = 41;
                for (int index = 0; index < 17; index++) {
                    int left = index * 47;
                    int startX = left + 4;
                    // linear congruential generator, scaled from the unsigned value
                    int nextSeed = seed * 1664525 + 1013904223;
                    double factor = 2;
                    // If the seed's top bit is set, it contributes 2^30 * 2 = 2^31, so the sum is
                    // the seed read as unsigned and the quotient lies in [0, 1); the top therefore
                    // spans 11 to just under 74 before kotlin.math.MathKt.roundToInt.
                    int top = kotlin.math.MathKt.roundToInt(((nextSeed >>> 31 << 30) * factor + (nextSeed & 0x7fffffff)) / 4.294967296E9d * 63 + 11);
                    // Each column draws two values, so the seed advances twice per column.
                    seed = nextSeed * 1664525 + 1013904223;
                    int size = kotlin.math.MathKt.roundToInt(((seed >>> 31 << 30) * factor + (seed & 0x7fffffff)) / 4.294967296E9d * 43);
                    int length = size + 24;
                    int color = index % 3 == 0 ? -1136980 : -7311462;
                    // The five rows each step right 3 and down 2 and shrink by 7; two shorter rows
                    // then go above them.
                    for (int row = 0; row < 5; row++) {
                        this.bitmaps.fillRect(canvas, color, row * 3 + startX, row * 2 + top, length - row * 7, 2);
                    }
                    this.bitmaps.fillRect(canvas, color, left + 12, top - 2, size + 5, 2);
                    this.bitmaps.fillRect(canvas, color, left + 20, top - 4, size - 7, 2);
                }
                return unit;
            }
            case 2: {
                Canvas canvas = (Canvas) obj;
                FaceBitmaps bitmaps = this.bitmaps;
                bitmaps.fillRect(canvas, -14280411, 0, 152, 768, 7);
                int seed = 84;
                double factor;
                // The step reads the seed after the body has advanced it twice, giving gaps from 4
                // to just under 8 before kotlin.math.MathKt.roundToInt.
                for (int x = 4; x < 788; x = kotlin.math.MathKt.roundToInt(((seed >>> 31 << 30) * factor + (seed & 0x7fffffff)) / 4.294967296E9d * 4) + 4 + x) {
                    int nextSeed = seed * 1664525 + 1013904223;
                    factor = 2;
                    // Every fourth x gets the second color.
                    bitmaps.drawSpike(canvas, x, 166, kotlin.math.MathKt.roundToInt(((nextSeed >>> 31 << 30) * factor + (nextSeed & 0x7fffffff)) / 4.294967296E9d * 20) + 15, x % 4 != 0 ? -14346460 : -13163720, null);
                    seed = nextSeed * 1664525 + 1013904223;
                }
                return unit;
            }
            case 3: {
                Canvas canvas = (Canvas) obj;
                SeededRandom generator = new SeededRandom();
                generator.seed = 125;
                int[] colors = {-10666935, -10009523, -12571839};
                FaceBitmaps bitmaps = this.bitmaps;
                bitmaps.fillRect(canvas, -13229260, 0, 158, 768, 34);
                bitmaps.fillRect(canvas, -11850437, 0, 164, 768, 12);
                // x walks from the range start to last by step, inclusive; the guard skips a range
                // that is empty in the step's direction.
                kotlin.ranges.IntProgression range = kotlin.ranges.RangesKt.step(kotlin.ranges.RangesKt.until(0, 768), 2);
                int x = range.getFirst();
                int last = range.getLast();
                int step = range.getStep();
                if (step > 0 && x <= last || step < 0 && last <= x) {
                    while (true) {
                        double offset = 3;
                        // Each column draws from generator in a fixed order, so reordering these
                        // calls changes the whole pattern.
                        int height = kotlin.math.MathKt.roundToInt(generator.nextDouble() * 5 + offset);
                        bitmaps.fillRect(canvas, generator.nextDouble() > 0.55d ? -7025845 : -9324218, x, 158, 2, height);
                        bitmaps.fillRect(canvas, -13474232, x, height + 158, 2, 2);
                        for (int k = 0; k < 3; k++) {
                            int color = colors[k];
                            int depth = kotlin.math.MathKt.roundToInt(generator.nextDouble() * 25 + 8);
                            bitmaps.fillRect(canvas, color, kotlin.math.MathKt.roundToInt(generator.nextDouble() * 2) + x, depth + 158, 2, kotlin.math.MathKt.roundToInt(generator.nextDouble() * 4 + 1));
                        }
                        if (x == last) {
                            return unit;
                        }
                        x += step;
                    }
                }
                return unit;
            }
            default: {
                Canvas canvas = (Canvas) obj;
                int seed = 203;
                double factor;
                // Spikes start at x 15 and sit 42 to just under 65 apart before kotlin.math.MathKt.roundToInt, with
                // heights from 20 to just under 38.
                for (int x = 15; x < 768; x = kotlin.math.MathKt.roundToInt(((seed >>> 31 << 30) * factor + (seed & 0x7fffffff)) / 4.294967296E9d * 23) + 42 + x) {
                    int nextSeed = seed * 1664525 + 1013904223;
                    factor = 2;
                    int height = kotlin.math.MathKt.roundToInt(((nextSeed >>> 31 << 30) * factor + (nextSeed & 0x7fffffff)) / 4.294967296E9d * 18) + 20;
                    Integer outline = -8236985;
                    this.bitmaps.drawSpike(canvas, x, 193, height, -12047822, outline);
                    seed = nextSeed * 1664525 + 1013904223;
                }
                return unit;
            }
        }
    }
}

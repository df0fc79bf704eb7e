/*
 * Bundles the drawing state for the particle effect: an off-screen bitmap and canvas, a paint set
 * up for unsmoothed drawing, timing fields, scene helpers, and the particle list that addParticles
 * fills.
 */
package app.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import app.scene.SceneRenderer;
import app.scene.ScenePainter;

import progress.Progress;

public final class ParticleSystem {
    public Bitmap bitmap;
    public Canvas canvas;
    public Long timestamp;
    public double elapsed;
    public final FaceBitmaps faceBitmaps = new FaceBitmaps();
    public final SceneRenderer sceneRenderer = new SceneRenderer();
    public final ScenePainter scenePainter = new ScenePainter(1);
    public final Paint paint;
    public final RectF rect;
    public final Progress progress;
    public int size;
    public final ArrayList particles;
    public final LinkedHashSet entries;

    public ParticleSystem() {
        Paint paint = new Paint();
        // With filtering and anti-aliasing off, scaled pixels keep hard edges.
        paint.setFilterBitmap(false);
        paint.setAntiAlias(false);
        this.paint = paint;
        this.rect = new RectF();
        this.progress = new Progress(9, false);
        this.size = 32;
        this.particles = new ArrayList(18);
        this.entries = new LinkedHashSet();
    }

    public final void addParticles(int x, int y, int color, int count) {
        for (int index = 0; index < count; index++) {
            // Each later particle gets more negative dx and dy and more life; e.g. index 2 gets dx
            // -28, dy -21 and life 0.32.
            this.particles.add(new Particle(x, y, color, -20.0d - index * 4, -9.0d - index * 6, index * 0.03d + 0.26d));
        }
    }
}

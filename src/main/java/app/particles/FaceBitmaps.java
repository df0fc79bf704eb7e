/*
 * Pixel helpers shared by the particle scene layers: filled rectangles through one aliased
 * painter, stepped spikes, and the height of a sine wave at a column.
 */
package app.particles;

import android.graphics.Canvas;

import app.scene.ScenePainter;

public final class FaceBitmaps {
	public final ScenePainter painter = new ScenePainter(1);

	public static double waveHeight(int amplitude, double frequency, int phase, int baseline, int x) {
		return baseline + amplitude * Math.sin((x + phase) * frequency);
	}

	public final void fillRect(Canvas canvas, int color, int left, int top, int width, int height) {
		painter.fillRect(canvas, color, left, top, width, height);
	}

	/** A spike standing on bottom, narrowing in two-pixel rows; the outline colour marks its tip. */
	public final void drawSpike(Canvas canvas, int x, int bottom, int height, int color, Integer outline) {
		for (int row = 0; row < height; row += 2) {
			int width = 2 + (height - row) / 6 * 2;
			fillRect(canvas, color, x - width / 2, bottom - row - 2, width, 2);
		}
		if (outline != null) {
			fillRect(canvas, outline, x - 1, bottom - height - 2, 2, 2);
		}
	}
}

/*
 * Where a pixel path drawn by SceneRenderer.drawPath ends, and how far its midpoint bends left.
 */
package app.particles;

public final class TickStyle {
	public final double targetX;
	public final double targetY;
	public final double bend;

	public TickStyle(double targetX, double targetY, double bend) {
		this.targetX = targetX;
		this.targetY = targetY;
		this.bend = bend;
	}
}

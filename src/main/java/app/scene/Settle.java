/*
 * A settle animation of SceneView's offset: it eases from `from` back to 0, starting at uptime
 * `start`.
 */
package app.scene;

public final class Settle {
	public final float from;
	public final long start;

	public Settle(float from, long start) {
		this.from = from;
		this.start = start;
	}
}

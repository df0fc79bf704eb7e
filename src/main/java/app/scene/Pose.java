/*
 * The character's place, tilt and cycle phase, kept by SceneRenderer across frames.
 */
package app.scene;

public final class Pose {
	public float x;
	public float y;
	public float rotation;
	public float phase;
}

/*
 * A page SceneView wants to show: its index and the swipe direction (1 next, -1 previous, 0 a jump).
 */
package app.scene;

public final class PageRequest {
	public final int index;
	public final int direction;

	public PageRequest(int index, int direction) {
		this.index = index;
		this.direction = direction;
	}
}

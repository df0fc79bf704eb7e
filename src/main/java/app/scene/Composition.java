/*
 * One frame's layout for SceneRenderer.drawComposition: the stage left free on the canvas, the
 * character box inside it, the hang and ground lines and the character's extra half-extents.
 */
package app.scene;

import common.Offset;

public final class Composition {
	public final SceneType sceneId;
	public final Bounds stage;
	public final Bounds character;
	public final float anchorY;
	public final float baseY;
	public final Offset offset;

	public Composition(SceneType sceneId, Bounds stage, Bounds character, float anchorY, float baseY, Offset offset) {
		this.sceneId = sceneId;
		this.stage = stage;
		this.character = character;
		this.anchorY = anchorY;
		this.baseY = baseY;
		this.offset = offset;
	}
}

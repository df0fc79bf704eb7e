/*
 * The prop sprites cut from gallery/props.png: CLOUD, BOARD and FOAM have fixed rects in
 * SceneAssets, the others take the 3x3 grid cell gridIndex.
 */
package app.scene;

public enum PropType {
	CLOUD(0),
	YARN(1),
	MAGE(2),
	BOARD(3),
	FOAM(4),
	YUZU(5),
	STEAM(6),
	MIST(7);

	public final int gridIndex;

	PropType(int gridIndex) {
		this.gridIndex = gridIndex;
	}
}

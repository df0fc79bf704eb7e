/*
 * The current page index, shared between the wallpaper centre and its SceneView.
 */
package app.index;

public final class IndexHolder {
	public int index;
}

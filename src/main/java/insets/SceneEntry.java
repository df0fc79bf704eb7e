/*
 * The inset types the consent screen pads for: the system bars.
 */
package insets;

import androidx.core.view.WindowInsetsCompat;

public final class SceneEntry {

	public static final int value = WindowInsetsCompat.Type.systemBars();

	private SceneEntry() {
	}
}

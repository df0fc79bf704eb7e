/*
 * The inset types the consent screen pads for: the system bars.
 */
package insets;

import androidx.core.view.WindowInsetsCompat;

public final class InsetTypes {

	public static final int SYSTEM_BARS = WindowInsetsCompat.Type.systemBars();

	private InsetTypes() {
	}
}

/*
 * Window-insets listener of the consent screen's root: pads the root by the system bars so the
 * logo is not drawn under them.
 */
package consent;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import insets.InsetTypes;

public final class SystemBarsInsetsListener implements OnApplyWindowInsetsListener {

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		final Insets bars = insets.getInsets(InsetTypes.SYSTEM_BARS);
		view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		return insets;
	}
}

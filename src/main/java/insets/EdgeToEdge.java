/*
 * Lets the view's window draw behind the system bars and asks for insets again, so the listener
 * set on the view pads it.
 */
package insets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

public final class EdgeToEdge {

	private EdgeToEdge() {
	}

	public static void apply(View root) {
		Context context = root.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity) {
			WindowCompat.setDecorFitsSystemWindows(((Activity) context).getWindow(), false);
		}
		ViewCompat.requestApplyInsets(root);
	}
}

/*
 * Keeps the application context for code that runs outside any activity or service.
 */
package sprite;

import android.content.Context;

public final class AppContext {

	public static volatile Context sContext;

	private AppContext() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}

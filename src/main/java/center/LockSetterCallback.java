/*
 * The centre's lock-screen setter result: pending is set while a lock-screen setter launched by the
 * centre is open, and callback receives whether it was confirmed; an unconfirmed one is told to the
 * user with a short toast.
 */
package center;

import android.app.Activity;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LockSetterCallback {
	public boolean pending;
	public final Function1<Boolean, Unit> callback;

	public LockSetterCallback(Activity activity) {
		this.callback = confirmed -> {
			if (!confirmed) {
				Toast.makeText(activity, "Lock screen wallpaper not set", Toast.LENGTH_SHORT).show();
			}
			return Unit.INSTANCE;
		};
	}
}

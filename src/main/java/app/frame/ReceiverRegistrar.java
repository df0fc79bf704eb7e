/*
 * Watches the screen turning on and off (and, when asked, the user unlocking) and calls back on
 * each change; isInteractive reports whether the device is interactive now.
 */
package app.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import kotlin.jvm.functions.Function0;

public final class ReceiverRegistrar {
	public final Context context;
	public final Function0 onChange;
	public final boolean userPresent;
	public final BroadcastReceiver receiver;
	public boolean registered;

	public ReceiverRegistrar(Context context, Function0 onChange, boolean userPresent) {
		this.context = context;
		this.onChange = onChange;
		this.userPresent = userPresent;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				ReceiverRegistrar.this.onChange.invoke();
			}
		};
	}

	public final void register() {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		if (userPresent) {
			filter.addAction(Intent.ACTION_USER_PRESENT);
		}
		context.registerReceiver(receiver, filter);
		registered = true;
	}

	public final boolean isInteractive() {
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return power == null || power.isInteractive();
	}
}

/*
 * Start-up work run on a background thread. Kind 1 reads the distribution channel from the
 * installed APK into ChannelStore, through ValueMapper's channel branch.
 */
package preview;

import android.content.Context;
import android.util.Log;

import app.sequence.ValueMapper;

public final class StartupTask implements Runnable {

	private final int kind;
	private final Context context;

	public StartupTask(int kind, Context context) {
		this.kind = kind;
		this.context = context;
	}

	@Override
	public void run() {
		if (kind == 1) {
			final Object read = new ValueMapper(6).invoke(context);
			Log.i("DeskGo", "channel: " + read);
		}
	}
}

/*
 * Start-up work run on a background thread. Channel 1 reads the distribution channel from the
 * installed APK into ChannelStore, through ValueMapper's channel branch.
 */
package preview;

import android.content.Context;
import android.util.Log;

import app.sequence.ValueMapper;

public final class ShowPreviewRunnable implements Runnable {

	private final int channel;
	private final Context context;

	public ShowPreviewRunnable(int channel, Context context) {
		this.channel = channel;
		this.context = context;
	}

	@Override
	public void run() {
		if (channel == 1) {
			final Object read = new ValueMapper(6).invoke(context);
			Log.i("DeskGo", "channel: " + read);
		}
	}
}

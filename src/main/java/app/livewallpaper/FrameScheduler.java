/*
 * Holds the pending delayed hide of a FoldWallpaperEngine and whether its playback was last made
 * active; the handler runs on the main looper.
 */
package app.livewallpaper;

import android.os.Handler;

import callback.DelayedCallback;

public final class FrameScheduler {
	public final Handler handler;
	public DelayedCallback pending;
	public boolean active;

	public FrameScheduler(Handler handler) {
		this.handler = handler;
	}
}

/*
 * Main-thread teardown of a released VideoPlayback: drops a pending retry, then on the worker
 * releases the player, unbinds the surface and runs the given callback.
 */
package app.livewallpaper;

import kotlin.jvm.functions.Function0;

import util.GeneralUtils;

public final class DispatchTask implements Runnable {
	public final VideoPlayback target;
	public final Function0 callback;
	public final int kind;

	public DispatchTask(VideoPlayback target, Function0 callback, int kind) {
		this.target = target;
		this.callback = callback;
		this.kind = kind;
	}

	@Override
	public final void run() {
		GeneralUtils.mainHandler().removeCallbacks(target.retryTask);
		target.handler.post(() -> {
			target.releaseDecoder(false);
			target.surface = null;
			target.surfaceActive = false;
			callback.invoke();
		});
	}
}

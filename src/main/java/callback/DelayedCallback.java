/*
 * The delayed hide of a FrameScheduler: when it fires it is no longer pending, the scheduler is no
 * longer active, and the deferred action runs.
 */
package callback;

import app.livewallpaper.FrameScheduler;

import kotlin.jvm.functions.Function0;

public final class DelayedCallback implements Runnable {
	public final int kind;
	public final FrameScheduler scheduler;
	public final Function0 action;

	public DelayedCallback(int kind, FrameScheduler scheduler, Function0 action) {
		this.kind = kind;
		this.scheduler = scheduler;
		this.action = action;
	}

	@Override
	public final void run() {
		if (this.scheduler.pending == this) {
			this.scheduler.pending = null;
			this.scheduler.active = false;
			this.action.invoke();
		}
	}
}

/*
 * Drives a frame callback while its owner is visible, interactive and ready: update starts one job
 * that draws a frame and posts itself again after the delay the frame returns, and stops it (cancel,
 * then onStop) as soon as any of the three conditions fails.
 */
package app.frame;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FrameLoop {
	/** Posts a runnable at an uptime in milliseconds. */
	public final Function2 postAt;
	public final Function1 cancel;
	/** Draws one frame and returns the delay to the next, in milliseconds. */
	public final Function0 frame;
	public final Function0 onStop;
	public final Function0 clock;
	/** The job posted while the loop runs, null while it is stopped. */
	public Runnable runningJob;

	public FrameLoop(Function2 postAt, Function1 cancel, Function0 frame, Function0 onStop, Function0 clock) {
		this.postAt = postAt;
		this.cancel = cancel;
		this.frame = frame;
		this.onStop = onStop;
		this.clock = clock;
	}

	public final void update(boolean visible, boolean interactive, boolean ready) {
		if (visible && interactive && ready) {
			if (runningJob == null) {
				runningJob = new Runnable() {
					@Override
					public void run() {
						if (runningJob != this) {
							return;
						}
						long delay = ((Number) frame.invoke()).longValue();
						// The frame may have stopped the loop.
						if (runningJob == this) {
							postAt.invoke(this, ((Number) clock.invoke()).longValue() + delay);
						}
					}
				};
				postAt.invoke(runningJob, ((Number) clock.invoke()).longValue());
			}
		} else if (runningJob != null) {
			Runnable job = runningJob;
			runningJob = null;
			cancel.invoke(job);
			onStop.invoke();
		}
	}
}

/*
 * Worker job that gives a VideoPlayback the new size of its surface and redraws.
 */
package app.livewallpaper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResizeAction implements Function0 {
	public final VideoPlayback target;
	public final int width;
	public final int height;

	public ResizeAction(VideoPlayback target, int width, int height) {
		this.target = target;
		this.width = width;
		this.height = height;
	}

	@Override
	public final Object invoke() {
		target.width = width;
		target.height = height;
		target.drawFrame(false);
		return Unit.INSTANCE;
	}
}

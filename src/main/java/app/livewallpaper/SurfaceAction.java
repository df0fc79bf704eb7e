/*
 * Worker job that binds a VideoPlayback to its surface and size and draws the first frame; the
 * player starts once the playback is made active.
 */
package app.livewallpaper;

import android.view.Surface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SurfaceAction implements Function0 {
	public final VideoPlayback target;
	public final Surface surface;
	public final int width;
	public final int height;

	public SurfaceAction(VideoPlayback target, Surface surface, int width, int height) {
		this.target = target;
		this.surface = surface;
		this.width = width;
		this.height = height;
	}

	@Override
	public final Object invoke() {
		target.surface = surface;
		target.width = width;
		target.height = height;
		target.surfaceActive = true;
		target.drawFrame(false);
		return Unit.INSTANCE;
	}
}

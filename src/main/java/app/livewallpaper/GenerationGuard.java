/*
 * Posted on the worker after a second decoder failure: if no newer start has been asked for, the
 * video is given up, the poster drawn and the playback's failure callback run.
 */
package app.livewallpaper;

public final class GenerationGuard implements Runnable {
	public final VideoPlayback target;
	public final int generation;

	public GenerationGuard(VideoPlayback target, int generation) {
		this.target = target;
		this.generation = generation;
	}

	@Override
	public final void run() {
		if (!target.released && target.activeGeneration == generation) {
			target.drawFrame(false);
			target.onFailure.invoke();
		}
	}
}

/*
 * A step counter: how many steps it runs and whether it repeats.
 */
package progress;

public final class Progress {
	public final int steps;
	public final boolean repeat;

	public Progress(int steps, boolean repeat) {
		this.steps = steps;
		this.repeat = repeat;
	}
}

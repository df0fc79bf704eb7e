/*
 * Timeout that ignores every setting: both setters return this unchanged and clearDeadline does
 * nothing.
 */
package stream;

public final class NoOpTimeout extends Timeout {
	@Override
	public final void clearDeadline() {
	}

	@Override
	public final Timeout deadline(long value) {
		return this;
	}

	@Override
	public final Timeout timeout(long value) {
		return this;
	}
}

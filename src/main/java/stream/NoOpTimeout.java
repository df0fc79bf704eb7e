/*
 * Timeout that ignores every setting: both setters return this unchanged and clearDeadline does
 * nothing.
 */
package stream;

import okio.Timeout;

import java.util.concurrent.TimeUnit;

public final class NoOpTimeout extends Timeout {
	@Override
	public final Timeout clearDeadline() {
		return this;
	}

	@Override
	public final Timeout deadlineNanoTime(long value) {
		return this;
	}

	@Override
	public final Timeout timeout(long value, TimeUnit unit) {
		return this;
	}
}

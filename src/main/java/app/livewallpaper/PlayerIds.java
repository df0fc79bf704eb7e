/*
 * Counts the non-preview wallpaper engines created in this process; the centre snapshots it before
 * opening the system picker and compares after, to learn whether a wallpaper engine started.
 */
package app.livewallpaper;

import java.util.concurrent.atomic.AtomicInteger;

public final class PlayerIds {
	public static final AtomicInteger engineCount = new AtomicInteger();

	private PlayerIds() {
	}
}

/*
 * Makes daemon threads named wallpaper-download-cancel, so they never keep the JVM from exiting.
 */
package app.wallpaper;

import java.util.concurrent.ThreadFactory;

public final class CancelThreadFactory implements ThreadFactory {
	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "wallpaper-download-cancel");
		thread.setDaemon(true);
		return thread;
	}
}

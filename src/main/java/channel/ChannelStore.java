/*
 * The distribution channel read from the installed APK, kept after the first read.
 */
package channel;

public final class ChannelStore {

	/** Null until read; an empty string when the APK carries none. */
	public static volatile String channel;

	private ChannelStore() {
	}
}

/*
 * The centre's launch pipeline state: the placeholder phase, the page's ready signal, the splash
 * (loading) and timeout (retryWindow) flags, and the backoff retry bookkeeping that
 * WallpaperCenterActivity reads and writes. RETRY_DELAYS holds the backoff steps in milliseconds.
 */
package app.wallpaper2;

public final class PageState {

	public static final long[] RETRY_DELAYS = {2000L, 5000L, 10000L, 30000L};

	public PlaceholderState phase = PlaceholderState.PLACEHOLDER;
	public boolean loading;
	public boolean retryWindow;
	public boolean ready;
	public boolean failed;
	public boolean retryPending;
	public int retryCount;
	public boolean resumed;
	public boolean revealBlocked;
	public boolean loadInFlight;
	public boolean placeholderShown;
	public boolean retryWindowOpen;
	public boolean loadWindowOpen;
}

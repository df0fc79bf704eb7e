/*
 * Small helpers shared across the app: logging under one tag, URL and id redaction for logs,
 * rounding and clamping, closing streams, the main-thread handler and the system-UI flags that
 * hide the status and navigation bars.
 */
package util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class GeneralUtils {

	/** Environment override read at start; null when none was stored. */
	public static String sEnvironmentOverride;

	private static final String TAG = "DeskGo";

	private static volatile Handler sMainHandler;

	private GeneralUtils() {
	}

	/** Hides the status and navigation bars of the window; a swipe shows them for a moment. */
	@SuppressWarnings("deprecation")
	public static void hideSystemUi(Window window) {
		if (window == null) return;
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** Rounds half up, as Math.round does, so 2.5f gives 3. */
	public static int roundFloatToInt(float value) {
		if (Float.isNaN(value)) throw new IllegalArgumentException("Cannot round NaN value.");
		return Math.round(value);
	}

	public static float clamp(float value, float min, float max) {
		if (min > max) return min;
		return Math.max(min, Math.min(max, value));
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(TAG, message);
	}

	/** Logs a step that went as expected. */
	public static void acknowledge(String message) {
		Log.i(TAG, message);
	}

	public static Handler mainHandler() {
		Handler handler = sMainHandler;
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
			sMainHandler = handler;
		}
		return handler;
	}

	/** Drops the query and fragment of a URL, for logs: "https://a/b?c=1#d" gives "https://a/b". */
	public static String stripQuery(String url) {
		if (url == null) return "";
		int end = url.length();
		final int query = url.indexOf('?');
		if (query >= 0) end = query;
		final int fragment = url.indexOf('#');
		if (fragment >= 0 && fragment < end) end = fragment;
		return url.substring(0, end);
	}

	/** The URL without its query, or "null" for none. */
	public static String redactUrl(String url) {
		return url == null ? "null" : stripQuery(url);
	}

	/** Keeps the first and last four characters of a value: "0123456789" gives "0123…6789". */
	public static String mask(String value) {
		if (value == null) return "null";
		if (value.length() <= 8) return "****";
		return value.substring(0, 4) + "\u2026" + value.substring(value.length() - 4);
	}

	public static String maskId(String id) {
		return mask(id);
	}

	/** True when both URLs have the same scheme, host and port. */
	public static boolean isSameOrigin(String origin, String url) {
		if (origin == null || url == null) return false;
		final android.net.Uri a = android.net.Uri.parse(origin);
		final android.net.Uri b = android.net.Uri.parse(url);
		return a.getScheme() != null && a.getHost() != null
				&& a.getScheme().equalsIgnoreCase(String.valueOf(b.getScheme()))
				&& a.getHost().equalsIgnoreCase(String.valueOf(b.getHost()))
				&& a.getPort() == b.getPort();
	}

	/** Closes the stream after a block; a close failure is added to the block's error, if any. */
	public static void closeFinally(Closeable closeable, Throwable cause) {
		kotlin.io.CloseableKt.closeFinally(closeable, cause);
	}

	public static <T> List<T> singletonList(T item) {
		return Collections.singletonList(item);
	}

	public static <T> Set<T> singletonSet(T item) {
		return Collections.singleton(item);
	}

	// Wallpaper centre and its JS bridge

	/** Whether the installed WebView supports the androidx.webkit feature of that name. */
	public static boolean isFeatureEnabled(String feature) {
		return androidx.webkit.WebViewFeature.isFeatureSupported(feature);
	}

	/** Origin of the catalogue page: the setting deskgo.origin, by default the local stubs/page server. */
	public static String pageOrigin() {
		return System.getProperty("deskgo.origin", "http://localhost:8765");
	}

	/** The interceptors the centre's WebViewClient consults, in order. */
	public static List<web.policy.RequestInterceptor> ruleList(web.policy.RequestInterceptor... rules) {
		return java.util.Arrays.asList(rules);
	}
}

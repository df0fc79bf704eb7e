/*
 * Small shared helpers that several packages call: clamping a float into a range, the app's
 * version for the catalogue URL, turning a caught Throwable into a failed kotlin.Result, the
 * range check of Arrays.copyOfRange and the test for the Android socket close error. Bridge
 * values extend it.
 */
package app.math;

import android.content.Context;
import android.content.pm.PackageManager;

public class FloatClamp {

	/** Coerces value into [min, max]; an empty range throws IllegalArgumentException. */
	public static float clamp(float value, float min, float max) {
		if (min > max) {
			throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
		}
		return value < min ? min : Math.min(value, max);
	}

	/** The installed versionName, or "" when the package manager has none. */
	public static String versionOf(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The version as the catalogue URL carries it; "" for none. */
	public static String encodeVersion(String version) {
		return version == null ? "" : version;
	}

	/** A failed kotlin.Result holding the Throwable, as runCatching gives. */
	public static Object failure(Throwable throwable) {
		return kotlin.ResultKt.createFailure(throwable);
	}

	/** Arrays.copyOfRange's check: toIndex must not pass the size. */
	public static void check(int toIndex, int size) {
		if (toIndex > size) {
			throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
		}
	}

	/** Android throws an AssertionError with "getsockname failed" when a closed socket is closed. */
	public static boolean isSocketCloseError(Throwable error) {
		String message = error.getMessage();
		return error.getCause() != null && message != null && message.contains("getsockname failed");
	}
}

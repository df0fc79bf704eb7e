/*
 * Manifest meta-data the wallpaper centre puts on its page: the install channel and the first
 * channel. A missing key, absent meta-data or a failed lookup give "".
 */
package app.page;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class WallpaperUtils {

	private WallpaperUtils() {
	}

	/** The CHANNEL meta-data value. */
	public static String channel(Context context) {
		return metaData(context, "CHANNEL");
	}

	/** The FIRST_CHANNEL meta-data value. */
	public static String firstChannel(Context context) {
		return metaData(context, "FIRST_CHANNEL");
	}

	private static String metaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String value = metaData == null ? null : metaData.getString(key);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}
}

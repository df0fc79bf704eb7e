/*
 * Joins three strings in order, as DownloadTask builds a local wallpaper URL from its prefix, the
 * content hash and the file suffix.
 */
package util;

public final class StringConcat {
	private StringConcat() {
	}

	public static String concat(String first, String second, String third) {
		return first + second + third;
	}
}

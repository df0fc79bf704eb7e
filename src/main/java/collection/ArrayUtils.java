/*
 * Array helpers: a fixed-size list view over an array.
 */
package collection;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {

	private ArrayUtils() {
	}

	@SafeVarargs
	public static <T> List<T> listOf(T... items) {
		return Arrays.asList(items);
	}
}

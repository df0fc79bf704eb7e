/*
 * Hash folding for value classes: adds a nullable field's hash to the running result and
 * multiplies by the factor.
 */
package util;

public final class HashUtils {
	public static int combineHash(Object value, int result, int factor) {
		return (result + (value == null ? 0 : value.hashCode())) * factor;
	}

	private HashUtils() {
	}
}

/*
 * The hash step of a Kotlin data class: adds a field's hash to the running value and multiplies
 * by the factor.
 */
package util;

public final class HashUtils {
	public static int combineHash(final Object field, final int hash, final int factor) {
		return (hash + (field == null ? 0 : field.hashCode())) * factor;
	}
}

/*
 * Hash step of a value class: adds the value's hash to the running hash and multiplies the sum,
 * as each field after the first does in a generated hashCode.
 */
package hashing;

public final class HashCodes {
	private HashCodes() {
	}

	public static int combine(Object value, int hash, int multiplier) {
		return (hash + value.hashCode()) * multiplier;
	}
}

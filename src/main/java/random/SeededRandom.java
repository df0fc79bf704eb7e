/*
 * A seeded linear congruential generator; nextDouble gives the next value in [0, 1).
 */
package random;

public final class SeededRandom {
	public int seed;

	public final double nextDouble() {
		seed = seed * 1664525 + 1013904223;
		return (seed & 0xffffffffL) / 4.294967296E9d;
	}
}

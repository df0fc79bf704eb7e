/*
 * A pair of numbers: the character's extra half-extents, as fractions of its width and height.
 */
package common;

public final class Offset {
	public final Number first;
	public final Number second;

	public Offset(Number first, Number second) {
		this.first = first;
		this.second = second;
	}
}

/*
 * Order of fixed-width records kept back to back in byte arrays, as TimSort merges them.
 */
package compare;

public interface ByteComparator {

	/** Negative, zero or positive as record i of a sorts before, with or after record j of b. */
	int compare(int width, int i, int j, byte[] a, byte[] b);
}

/*
 * TimSort's galloping searches over fixed-width records: where a key record falls within a sorted
 * run of len records starting at base, searched outward from hint in steps 1, 3, 7, ... and then
 * by binary search.
 */
package search;

import compare.ByteComparator;

public final class GallopSearch {

	private GallopSearch() {
	}

	/** Records of the run that sort strictly before the key; the key goes before equal records. */
	public static int gallopLeft(byte[] keys, int key, byte[] run, int base, int len, int hint, int width, ByteComparator comparator) {
		return gallop(keys, key, run, base, len, hint, width, comparator, 0);
	}

	/** Records of the run that sort before or with the key; the key goes after equal records. */
	public static int gallopRight(byte[] keys, int key, byte[] run, int base, int len, int hint, int width, ByteComparator comparator) {
		return gallop(keys, key, run, base, len, hint, width, comparator, 1);
	}

	// The key belongs after record i when compare > -bias: bias 0 for left, 1 for right.
	private static int gallop(byte[] keys, int key, byte[] run, int base, int len, int hint, int width, ByteComparator comparator, int bias) {
		int lastOfs = 0;
		int ofs = 1;
		if (comparator.compare(width, key, base + hint, keys, run) > -bias) {
			int maxOfs = len - hint;
			while (ofs < maxOfs && comparator.compare(width, key, base + hint + ofs, keys, run) > -bias) {
				lastOfs = ofs;
				ofs = (ofs << 1) + 1;
				if (ofs <= 0) {
					ofs = maxOfs;
				}
			}
			ofs = Math.min(ofs, maxOfs) + hint;
			lastOfs += hint;
		} else {
			int maxOfs = hint + 1;
			while (ofs < maxOfs && comparator.compare(width, key, base + hint - ofs, keys, run) <= -bias) {
				lastOfs = ofs;
				ofs = (ofs << 1) + 1;
				if (ofs <= 0) {
					ofs = maxOfs;
				}
			}
			int last = lastOfs;
			lastOfs = hint - Math.min(ofs, maxOfs);
			ofs = hint - last;
		}
		lastOfs++;
		while (lastOfs < ofs) {
			int m = lastOfs + ((ofs - lastOfs) >>> 1);
			if (comparator.compare(width, key, base + m, keys, run) > -bias) {
				lastOfs = m + 1;
			} else {
				ofs = m;
			}
		}
		return ofs;
	}
}

/*
 * Sorts fixed-width records laid back to back in one byte array with a run-based merge sort whose
 * state lives in the object. That state is a stack of pending runs held as parallel runBase and
 * runLen arrays with stackSize entries, a scratch buffer tmp, and the adaptive minGallop
 * threshold. mergeAt combines two neighbouring runs on that stack. It trims records already in
 * place with GallopSearch, copies the shorter run into tmp, and merges from the left or the right
 * so writes never overrun unread data. Record order comes from the ByteComparator, which receives
 * record indices and the arrays holding them.
 */
package app.sort;

import compare.ByteComparator;

import search.GallopSearch;

/**
 * TimSort over fixed-width records stored back to back in a byte array.
 */
public final class TimSort {
    /**
     * Number of live entries in runBase and runLen; each mergeAt call lowers it by one.
     */
    public int stackSize;
    /**
     * Record k occupies bytes k * width up to (k + 1) * width; trailing bytes short of a full
     * record fall outside the record count computed below.
     */
    public final byte[] array;
    public final ByteComparator comparator;
    public final int width;
    /**
     * Count of consecutive wins by one run needed before a merge switches to galloping; each merge
     * writes back its adjusted value, never below 1.
     */
    public int minGallop;
    /**
     * Scratch space for the shorter run of a merge; ensureCapacity replaces it with a new array
     * instead of growing it in place.
     */
    public byte[] tmp;
    /**
     * Start record index of each pending run by stack position; runLen holds the matching lengths
     * at the same positions.
     */
    public final int[] runBase;
    public final int[] runLen;

    public TimSort(byte[] array, ByteComparator comparator, int width) {
        this.array = array;
        this.comparator = comparator;
        this.width = width;
        this.minGallop = 7;
        // Record count; a width of zero makes this division throw.
        int length = array.length / width;
        // The initial buffer holds half the records when there are fewer than 512, else 256
        // records; e.g. 100 records of width 8 give 50 * 8 = 400 bytes.
        this.tmp = new byte[width * (length < 512 ? length >>> 1 : 256)];
        int stackLength;
        // Run stack capacity steps up with the record count, fixing how many runs can be pending
        // at once.
        if (length < 120) {
            stackLength = 5;
        } else if (length < 1542) {
            stackLength = 10;
        } else if (length < 119151) {
            stackLength = 19;
        } else {
            stackLength = 40;
        }
        this.runBase = new int[stackLength];
        this.runLen = new int[stackLength];
    }

    /** Returns a temporary buffer that holds at least {@code minCapacity} records. */
    public final byte[] ensureCapacity(int minCapacity) {
        byte[] tmp = this.tmp;
        int length = tmp.length;
        int width = this.width;
        // The buffer is replaced only when too small, and its old contents are dropped; mergeAt
        // fills the returned buffer before reading it.
        if (length < minCapacity * width) {
            // smallest power of two above minCapacity
            int size = minCapacity >> 1 | minCapacity;
            size |= size >> 2;
            size |= size >> 4;
            size |= size >> 8;
            size = (size | size >> 16) + 1;
            // A negative size means the rounding overflowed, so exactly minCapacity is used.
            // Otherwise the size is capped at half the record count, which is the most the shorter
            // run of a merge can hold.
            this.tmp = new byte[(size >= 0 ? Math.min(size, array.length / width >>> 1) : minCapacity) * width];
        }
        return this.tmp;
    }

    /** Merges the runs at stack positions {@code i} and {@code i + 1}. */
    public final void mergeAt(int i) {
        int[] runBase = this.runBase;
        int base1 = runBase[i];
        int[] runLen = this.runLen;
        int len1 = runLen[i];
        int next = i + 1;
        int base2 = runBase[next];
        int len2 = runLen[next];
        // The merged run keeps run i's base and takes the combined length; run i + 1 must start
        // right where run i ends.
        runLen[i] = len1 + len2;
        int stackSize = this.stackSize;
        // Precondition: i is stackSize - 2 or stackSize - 3. In the second case the top run moves
        // down into slot i + 1; for the top two runs nothing shifts.
        if (i == stackSize - 3) {
            int afterNext = i + 2;
            runBase[next] = runBase[afterNext];
            runLen[next] = runLen[afterNext];
        }
        stackSize--;
        this.stackSize = stackSize;
        ByteComparator comparator = this.comparator;
        byte[] array = this.array;
        int width = this.width;
        // records at the start of run 1 that are already in place
        int skipped = GallopSearch.gallopRight(array, base2, array, base1, len1, 0, width, comparator);
        base1 += skipped;
        len1 -= skipped;
        // If every record of run 1 is already in place, nothing moves.
        if (len1 != 0) {
            int end1 = base1 + len1;
            int last1 = end1 - 1;
            // records at the end of run 2 that are already in place
            len2 = GallopSearch.gallopLeft(array, last1, array, base2, len2, len2 - 1, width, comparator);
            // If run 2 has no records left to move, the runs are already in order.
            if (len2 != 0) {
                // Buffering the shorter run keeps tmp within the cap from ensureCapacity and frees
                // a gap in array for the merge to write into.
                if (len1 <= len2) {
                    // merge from the left, run 1 goes to the buffer
                    byte[] tmp = ensureCapacity(len1);
                    int base1Offset = base1 * width;
                    int len1Bytes = len1 * width;
                    System.arraycopy(array, base1Offset, tmp, 0, len1Bytes);
                    int base2Offset = base2 * width;
                    // Run 2's first record precedes every remaining run 1 record, because the
                    // gallop above skipped exactly those it does not precede, so it goes to base1
                    // without a comparison.
                    for (int b = 0; b < width; b++) {
                        array[base1Offset + b] = array[base2Offset + b];
                    }
                    int dest = base1 + 1;
                    int cursor2 = base2 + 1;
                    // If that was run 2's only record, the buffered run 1 follows it unchanged.
                    if (--len2 == 0) {
                        System.arraycopy(tmp, 0, array, dest * width, len1Bytes);
                        return;
                    }
                    // A single run 1 record belongs after all of trimmed run 2, so the copy after
                    // this block places it last.
                    if (len1 != 1) {
                        int minGallop = this.minGallop;
                        int cursor1 = 0;
                        outer:
                        while (true) {
                            // count1 and count2 hold the current streak of wins by run 1 and by
                            // run 2; a win by one run resets the other's count.
                            int count2 = 0;
                            int count1 = 0;
                            while (true) {
                                // Run 2 wins only when strictly smaller, so equal records keep run
                                // 1 first and the merge stays stable.
                                if (comparator.compare(width, cursor2, cursor1, array, tmp) < 0) {
                                    int destOffset = dest * width;
                                    int srcOffset = cursor2 * width;
                                    for (int b = 0; b < width; b++) {
                                        array[destOffset + b] = array[srcOffset + b];
                                    }
                                    dest++;
                                    cursor2++;
                                    count2++;
                                    if (--len2 == 0) {
                                        break;
                                    }
                                    count1 = 0;
                                } else {
                                    int destOffset = dest * width;
                                    int srcOffset = cursor1 * width;
                                    for (int b = 0; b < width; b++) {
                                        array[destOffset + b] = tmp[srcOffset + b];
                                    }
                                    dest++;
                                    cursor1++;
                                    count1++;
                                    // The loop stops at one run 1 record, not zero, because that
                                    // last record belongs after everything left in run 2 and is
                                    // placed at the end.
                                    if (--len1 == 1) {
                                        break;
                                    }
                                    count2 = 0;
                                }
                                // One count is always zero here, so the OR equals the current
                                // streak; e.g. with minGallop 7, seven straight run 2 wins enter
                                // galloping.
                                if ((count1 | count2) >= minGallop) {
                                    while (true) {
                                        // Each galloping round copies blocks in this order: the
                                        // run 1 records the next run 2 record does not precede,
                                        // then that run 2 record, then the run 2 records that
                                        // precede the next run 1 record, then that run 1 record.
                                        int fromRun1 = GallopSearch.gallopRight(array, cursor2, tmp, cursor1, len1, 0, width, comparator);
                                        if (fromRun1 != 0) {
                                            System.arraycopy(tmp, cursor1 * width, array, dest * width, fromRun1 * width);
                                            dest += fromRun1;
                                            cursor1 += fromRun1;
                                            len1 -= fromRun1;
                                            if (len1 <= 1) {
                                                break;
                                            }
                                        }
                                        int destOffset = dest * width;
                                        int srcOffset = cursor2 * width;
                                        for (int b = 0; b < width; b++) {
                                            array[destOffset + b] = array[srcOffset + b];
                                        }
                                        dest++;
                                        cursor2++;
                                        len2--;
                                        if (len2 == 0) {
                                            break;
                                        }
                                        int fromRun2 = GallopSearch.gallopLeft(tmp, cursor1, array, cursor2, len2, 0, width, comparator);
                                        if (fromRun2 != 0) {
                                            // Source and destination overlap within array;
                                            // System.arraycopy copies as if through a temporary
                                            // array, and dest stays behind cursor2.
                                            System.arraycopy(array, cursor2 * width, array, dest * width, fromRun2 * width);
                                            dest += fromRun2;
                                            cursor2 += fromRun2;
                                            len2 -= fromRun2;
                                            if (len2 == 0) {
                                                break;
                                            }
                                        }
                                        int tmpDestOffset = dest * width;
                                        int tmpSrcOffset = cursor1 * width;
                                        for (int b = 0; b < width; b++) {
                                            array[tmpDestOffset + b] = tmp[tmpSrcOffset + b];
                                        }
                                        dest++;
                                        cursor1++;
                                        if (--len1 == 1) {
                                            break;
                                        }
                                        // Each galloping round lowers the threshold. When both
                                        // blocks fall under 7, galloping stops, the threshold is
                                        // raised by 2 from no less than 0, and one-by-one merging
                                        // resumes with fresh counts.
                                        minGallop--;
                                        if (fromRun1 < 7 && fromRun2 < 7) {
                                            if (minGallop < 0) {
                                                minGallop = 0;
                                            }
                                            minGallop += 2;
                                            continue outer;
                                        }
                                    }
                                    break;
                                }
                            }
                            // The adjusted threshold is kept for later merges, at least 1.
                            this.minGallop = minGallop < 1 ? 1 : minGallop;
                            // With one run 1 record left, the rest of run 2 slides down and that
                            // record goes last.
                            if (len1 == 1) {
                                System.arraycopy(array, cursor2 * width, array, dest * width, len2 * width);
                                int lastOffset = (dest + len2) * width;
                                int srcOffset = cursor1 * width;
                                for (int b = 0; b < width; b++) {
                                    array[lastOffset + b] = tmp[srcOffset + b];
                                }
                                return;
                            }
                            // Run 1 can only run out here if the comparator orders records
                            // inconsistently, because its last record follows every remaining run
                            // 2 record.
                            if (len1 == 0) {
                                throw new IllegalArgumentException("Comparison method violates its general contract!");
                            }
                            // Otherwise run 2 is used up, and the buffered remainder of run 1
                            // fills the tail.
                            System.arraycopy(tmp, cursor1 * width, array, dest * width, len1 * width);
                            return;
                        }
                    }
                    // Reached when run 1 held a single record from the start: the rest of run 2
                    // moves down, and tmp's first record goes after it.
                    System.arraycopy(array, cursor2 * width, array, dest * width, len2 * width);
                    int lastOffset = (dest + len2) * width;
                    for (int b = 0; b < width; b++) {
                        array[lastOffset + b] = tmp[b];
                    }
                } else {
                    // merge from the right, run 2 goes to the buffer
                    byte[] tmp = ensureCapacity(len2);
                    int len2Bytes = len2 * width;
                    System.arraycopy(array, base2 * width, tmp, 0, len2Bytes);
                    // This direction fills from the top: dest is the next slot to write, and each
                    // cursor points at the last unmerged record of its run.
                    int cursor2 = len2 - 1;
                    int dest = base2 + len2;
                    int destOffset = (dest - 1) * width;
                    int srcOffset = last1 * width;
                    // Run 1's last record follows every remaining run 2 record, so it takes the
                    // top slot without a comparison.
                    for (int b = 0; b < width; b++) {
                        array[destOffset + b] = array[srcOffset + b];
                    }
                    dest -= 2;
                    int cursor1 = end1 - 2;
                    if (--len1 == 0) {
                        // Run 1 had one record, which has moved, so buffered run 2 drops in below
                        // it; e.g. base2 10 and len2 3 give dest 11, cursor2 2 and a start at
                        // record 9.
                        System.arraycopy(tmp, 0, array, (dest - cursor2) * width, len2Bytes);
                        return;
                    }
                    // A lone run 2 record precedes all of run 1, so the code after this block
                    // places it first.
                    if (len2 != 1) {
                        int minGallop = this.minGallop;
                        while (true) {
                            int count2 = 0;
                            int count1 = 0;
                            while (true) {
                                done:
                                {
                                    // A run 1 record is taken only when run 2's is strictly
                                    // smaller, so on ties run 2's record stays higher and equal
                                    // records keep their order.
                                    if (comparator.compare(width, cursor2, cursor1, tmp, array) < 0) {
                                        int toOffset = dest * width;
                                        int fromOffset = cursor1 * width;
                                        for (int b = 0; b < width; b++) {
                                            array[toOffset + b] = array[fromOffset + b];
                                        }
                                        dest--;
                                        cursor1--;
                                        count1++;
                                        if (--len1 == 0) {
                                            break done;
                                        }
                                        count2 = 0;
                                    } else {
                                        int toOffset = dest * width;
                                        int fromOffset = cursor2 * width;
                                        for (int b = 0; b < width; b++) {
                                            array[toOffset + b] = tmp[fromOffset + b];
                                        }
                                        dest--;
                                        cursor2--;
                                        count2++;
                                        // The loop stops at one run 2 record, because that record
                                        // precedes all of run 1's remainder and goes in front of
                                        // it.
                                        if (--len2 == 1) {
                                            break done;
                                        }
                                        count1 = 0;
                                    }
                                    if ((count1 | count2) >= minGallop) {
                                        int fromRun1;
                                        int fromRun2;
                                        do {
                                            // fromRun1 counts the run 1 records that sort after
                                            // the current run 2 record; they move up as one block.
                                            fromRun1 = len1 - GallopSearch.gallopRight(tmp, cursor2, array, base1, len1, len1 - 1, width, comparator);
                                            if (fromRun1 != 0) {
                                                dest -= fromRun1;
                                                cursor1 -= fromRun1;
                                                len1 -= fromRun1;
                                                System.arraycopy(array, (cursor1 + 1) * width, array, (dest + 1) * width, fromRun1 * width);
                                                if (len1 == 0) {
                                                    break done;
                                                }
                                            }
                                            int toOffset = dest * width;
                                            int fromOffset = cursor2 * width;
                                            for (int b = 0; b < width; b++) {
                                                array[toOffset + b] = tmp[fromOffset + b];
                                            }
                                            dest--;
                                            cursor2--;
                                            // len2 is updated only after the search, which needs
                                            // the count without the record just written.
                                            int remaining2 = len2 - 1;
                                            if (remaining2 == 1) {
                                                len2 = remaining2;
                                                break done;
                                            }
                                            // fromRun2 counts the buffered run 2 records that do
                                            // not precede the current run 1 record; they move as
                                            // one block.
                                            fromRun2 = remaining2 - GallopSearch.gallopLeft(array, cursor1, tmp, 0, remaining2, len2 - 2, width, comparator);
                                            if (fromRun2 != 0) {
                                                dest -= fromRun2;
                                                cursor2 -= fromRun2;
                                                len2 = remaining2 - fromRun2;
                                                System.arraycopy(tmp, (cursor2 + 1) * width, array, (dest + 1) * width, fromRun2 * width);
                                                if (len2 <= 1) {
                                                    break done;
                                                }
                                            } else {
                                                len2 = remaining2;
                                            }
                                            int runToOffset = dest * width;
                                            int runFromOffset = cursor1 * width;
                                            for (int b = 0; b < width; b++) {
                                                array[runToOffset + b] = array[runFromOffset + b];
                                            }
                                            dest--;
                                            cursor1--;
                                            len1--;
                                            if (len1 == 0) {
                                                break done;
                                            }
                                            minGallop--;
                                        } while (fromRun1 >= 7 | fromRun2 >= 7);
                                        if (minGallop < 0) {
                                            minGallop = 0;
                                        }
                                        minGallop += 2;
                                        break;
                                    }
                                    continue;
                                }
                                // The adjusted threshold is kept for later merges, at least 1.
                                this.minGallop = minGallop < 1 ? 1 : minGallop;
                                if (len2 == 1) {
                                    // Run 2's last record precedes all of run 1's remainder. That
                                    // remainder shifts up one slot and the record fills the gap;
                                    // e.g. dest 20, cursor1 19 and len1 3 move records 17 to 19 up
                                    // to 18 to 20, and the record lands at 17.
                                    int target = dest - len1;
                                    System.arraycopy(array, (cursor1 - len1 + 1) * width, array, (target + 1) * width, len1 * width);
                                    int targetOffset = target * width;
                                    int fromOffset = cursor2 * width;
                                    for (int b = 0; b < width; b++) {
                                        array[targetOffset + b] = tmp[fromOffset + b];
                                    }
                                    return;
                                }
                                // An empty run 2 means the comparator was inconsistent, because
                                // run 2's first record precedes every remaining run 1 record.
                                if (len2 == 0) {
                                    throw new IllegalArgumentException("Comparison method violates its general contract!");
                                }
                                // Otherwise run 1 is used up, and the len2 buffered records fill
                                // the bottom, ending at dest.
                                System.arraycopy(tmp, 0, array, (dest - (len2 - 1)) * width, len2 * width);
                                return;
                            }
                        }
                    }
                    // Reached when run 2 held one record from the start; the shift and fill match
                    // the single-record case above.
                    int target = dest - len1;
                    System.arraycopy(array, (cursor1 - len1 + 1) * width, array, (target + 1) * width, len1 * width);
                    int targetOffset = target * width;
                    int fromOffset = cursor2 * width;
                    for (int b = 0; b < width; b++) {
                        array[targetOffset + b] = tmp[fromOffset + b];
                    }
                }
            }
        }
    }
}

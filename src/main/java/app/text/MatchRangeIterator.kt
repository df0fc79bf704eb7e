/*
 * Splits input.text into the ranges between matches reported by input.finder, with the text after
 * the last match as the final range. hasNext and next share state, and when limit is positive the
 * range that reaches the limit returns the rest of the text whole.
 */
package app.text

class MatchRangeIterator(private val input: MatchInput) : Iterator<IntRange> {
    private var searchStart = 0.coerceIn(0, input.text.length)
    private var searchEnd: Int = searchStart
    private var state = -1 // -1 = compute next value, 0 = done, 1 = ready
    private var currentRange: IntRange? = null
    private var matchCount = 0

    private fun computeNext() {
        if (searchEnd < 0) {
            state = 0
            currentRange = null
            return
        }
        val limitItem = input.limit
        val text = input.text

        // With limit 2, the first call raises matchCount to 1 and searches; the second reaches 2
        // and returns the remainder.
        if (limitItem > 0 && ++matchCount >= limitItem || searchEnd > text.length) {
            currentRange = IntRange(searchStart, text.lastIndex)
            searchEnd = -1
        } else {
            val match = input.finder.find(text, searchEnd)
            if (match == null) {
                currentRange = IntRange(searchStart, text.lastIndex)
                searchEnd = -1
            } else {
                val (index, matchLength) = match
                currentRange = searchStart until index
                searchStart = index + matchLength
                // A zero-length match moves the search one character on, so the same position is
                // not found again.
                searchEnd = searchStart + (if (matchLength == 0) 1 else 0)
            }
        }

        state = 1
    }

    override fun next(): IntRange {
        if (state == -1) computeNext()

        if (state == 0) throw NoSuchElementException()

        val result = currentRange as IntRange
        currentRange = null
        state = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (state == -1) computeNext()
        return state == 1
    }
}

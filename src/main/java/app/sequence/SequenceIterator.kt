/*
 * Lazily walks a generated sequence: the first element comes from generator.source(), each later
 * one from generator.step applied to the previous element, and the first null ends iteration.
 */
package app.sequence

class SequenceIterator(private val generator: GeneratorFunctions) : Iterator<Any> {
    private var value: Any? = null
    private var state = -2 // -2 = compute initial value, -1 = compute next value, 0 = done, 1 = ready

    private fun computeNext() {
        val nextItem = if (state == -2) {
            generator.source()
        } else {
            generator.step.invoke(value!!)
        }
        value = nextItem
        state = if (nextItem == null) 0 else 1
    }

    override fun next(): Any {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = value as Any
        // Marks the value consumed so the next call computes its successor.
        state = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }
}

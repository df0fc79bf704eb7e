/*
 * A sequence described by its GeneratorFunctions; each iterator() call walks it again from its source.
 */
package app.sequence

class GeneratorSequence(private val generator: GeneratorFunctions) : Sequence<Any> {
    override fun iterator(): Iterator<Any> = SequenceIterator(generator)
}

/*
 * A sequence described by a Pose; each iterator() call walks it again from its source.
 */
package app.sequence

class IndexWrapper(private val pose: Pose) : Sequence<Any> {
    override fun iterator(): Iterator<Any> = SequenceIterator(pose)
}

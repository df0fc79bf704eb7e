/*
 * Text search helpers called from Java. The mask says which arguments the caller left at their
 * defaults: bit 1 startIndex (0), bit 2 ignoreCase (false).
 */
@file:JvmName("SequencesKt")

package app.text

fun indexOf(text: CharSequence, needle: String, startIndex: Int, ignoreCase: Boolean, mask: Int): Int =
    text.indexOf(
        needle,
        if (mask and 2 != 0) 0 else startIndex,
        if (mask and 4 != 0) false else ignoreCase,
    )

/*
 * Describes a generated sequence for SequenceIterator: source gives the first element, step
 * gives each next one from the previous, and a null from either ends the sequence.
 */
package app.sequence

class GeneratorFunctions(val source: () -> Any?, val step: (Any) -> Any?)

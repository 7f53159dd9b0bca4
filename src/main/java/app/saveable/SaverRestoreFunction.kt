/*
 * Supplies the identity function that AutoSaver uses to restore saved values.
 */
package app.saveable

internal object SaverRestoreFunction {
    val instance: (Any?) -> Any? = { value -> value }
}

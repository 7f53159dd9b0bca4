/*
 * Supplies AutoSaver's save function, which ignores the scope and returns the value as it is.
 */
package app.saveable

internal object SaverSaveFunction {
    val instance: (SaverScope, Any?) -> Any? = { scope, value -> save(scope, value) }

    private fun save(scope: SaverScope, value: Any?): Any? {
        return value
    }
}

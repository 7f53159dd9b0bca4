/*
 * Builds Saver objects from save and restore functions and shares one built from SaverSaveFunction
 * and SaverRestoreFunction, which both pass values through unchanged. getAutoSaver returns that
 * shared instance cast to the caller's type.
 */
package app.saveable

object AutoSaver {
    fun autoSaver(
        saveFunction: (SaverScope, Any) -> Any?,
        restoreFunction: (Any) -> Any?
    ): Saver<Any, Any> = object : Saver<Any, Any> {
        override fun SaverScope.save(value: Any): Any? = saveFunction.invoke(this, value)
        override fun restore(value: Any): Any? = restoreFunction.invoke(value)
    }

    private val saver: Saver<Any, Any> = autoSaver(
        SaverSaveFunction.instance,
        SaverRestoreFunction.instance
    )

    @Suppress("UNCHECKED_CAST")
    fun <T> getAutoSaver(): Saver<T, Any> = saver as Saver<T, Any>
}

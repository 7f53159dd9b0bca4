/*
 * Delegates a Boolean property to one key of a lazily opened SharedPreferences. Reads return the
 * stored value or the default, and each write commits synchronously before returning.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BooleanPreference(
    private val preferences: Lazy<SharedPreferences>,
    private val name: String,
    private val defaultValue: Boolean
) : ReadWriteProperty<Any, Boolean> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
        preferences.value.getBoolean(name, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        val editor = preferences.value.edit()
        editor.putBoolean(name, value)
        editor.commit()
    }
}

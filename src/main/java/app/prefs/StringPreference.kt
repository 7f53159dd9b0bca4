/*
 * Delegates a nullable String property to one key of a lazily opened SharedPreferences. Reads fall
 * back to the default, and each write commits synchronously.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringPreference(
    private val preferences: Lazy<SharedPreferences>,
    private val name: String,
    private val defaultValue: String?
) : ReadWriteProperty<Any, String?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String? =
        preferences.value.getString(name, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        val editor = preferences.value.edit()
        // Writing null removes the key, so later reads return the default again.
        editor.putString(name, value)
        editor.commit()
    }
}

/*
 * Delegates a nullable string-set property to one key using the platform's own string-set storage.
 * Reads return the default when the key is absent, and each write commits synchronously.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringSetPreference(
    private val preferences: Lazy<SharedPreferences>,
    private val name: String,
    private val defaultValue: Set<String>?
) : ReadWriteProperty<Any, Set<String>?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Set<String>? =
        preferences.value.getStringSet(name, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>?) {
        val editor = preferences.value.edit()
        editor.putStringSet(name, value)
        editor.commit()
    }
}

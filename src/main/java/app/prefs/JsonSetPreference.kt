/*
 * Delegates a string-set property to one preference key, stored as a JSON array string. Gson
 * parses it back into a list on every read, and each write commits synchronously.
 */
package app.prefs

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Keeps the set as a JSON array string instead of a string set.
class JsonSetPreference(
    private val preferences: Lazy<SharedPreferences>,
    private val name: String,
    private val defaultValue: Set<String?>
) : ReadWriteProperty<Any, Set<String>?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Set<String> {
        // The empty default set turns into "[]" through toString, so a missing key parses to an
        // empty list.
        val json = preferences.value.getString(name, defaultValue.toString())
        var list = emptyList<String>()
        if (json != null) {
            list = Gson().fromJson(json, object : TypeToken<List<String>>() {}.type) as List<String>
        }
        // Converting to a set drops duplicate entries from the stored array.
        return list.toSet()
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Set<String>?) {
        val json: String = Gson().toJson(value)
        val editor = preferences.value.edit()
        editor.putString(name, json)
        editor.commit()
    }
}

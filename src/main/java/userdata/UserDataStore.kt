package userdata

import android.content.Context

/**
 * The signed-in user's own data that lives outside the profile: the recent searches of the library
 * and of the in-book search. Logout clears it, so the next user does not see them.
 */
class UserDataStore(context: Context) {
    private val appContext = context.applicationContext

    fun clear() {
        for (name in arrayOf("LibrarySearchPref", "InBookSearchPref")) {
            appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}

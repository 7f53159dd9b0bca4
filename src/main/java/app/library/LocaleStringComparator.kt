/*
 * Orders strings with a root-locale Collator fetched on every comparison, so results ignore the
 * device's locale.
 */
package app.library

import java.text.Collator
import java.util.Locale

class LocaleStringComparator : Comparator<String> {

    override fun compare(lhs: String, rhs: String): Int = compareStrings(lhs, rhs)

    fun compareStrings(lhs: String, rhs: String): Int {
        return Collator.getInstance(Locale.ROOT).compare(lhs, rhs)
    }
}

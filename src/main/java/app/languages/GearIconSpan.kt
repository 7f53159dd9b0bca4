package app.languages

import android.content.Context
import android.text.style.ImageSpan
import androidx.annotation.DrawableRes

/** The gear icon of the library settings, set into a line of text on its baseline. */
class GearIconSpan(context: Context, @DrawableRes drawableRes: Int) :
    ImageSpan(context, drawableRes, ALIGN_BASELINE)

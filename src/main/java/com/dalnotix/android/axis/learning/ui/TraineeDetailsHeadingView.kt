/*
 * Inflates the trainee_details_heading layout into this FrameLayout and exposes one Epoxy model
 * property, title, which writes straight to the heading's text view. GenerateStringOverloads lets
 * the generated model take a string resource as well as a CharSequence.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.ModelProp
import com.dalnotix.android.axis.R

class TraineeDetailsHeadingView : FrameLayout {
    private val titleView: AppCompatTextView
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.trainee_details_heading, this)
        titleView = findViewById(R.id.manager_detail_title)


    }

    @ModelProp(options = [ModelProp.Option.GenerateStringOverloads])
    fun title(title: CharSequence) {
        titleView.text = title
    }

}

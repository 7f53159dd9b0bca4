/*
 * Shows LocationRequiredScreen in a dialog without a title bar. onCreate sets the style,
 * onCreateView hosts the composable in a ComposeView, and onResume widens the window to match its
 * parent and paints it white every time the fragment resumes.
 */
package com.dalnotix.android

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment

/**
 * Used to display a full screen compose dialog.
 */
class ComposeDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle, so it is released when the
            // view is destroyed even if the fragment instance is kept.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { LocationRequiredScreen() }
        }
        return composeView
    }

    override fun onResume() {
        // The dialog window exists by onResume; assigning the attributes back makes the window
        // apply the new width.
        dialog!!.window!!.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
        }.also { dialog!!.window!!.attributes = it }
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        super.onResume()
    }

    companion object
}

/*
 * Hosts Compose content in a separate full-screen, translucent panel window tied to the host
 * view's window token and owners. The content lambda lives in snapshot state and is drawn by
 * Content. attachContent must run before show, because the composition is created on attach only
 * once its flag is set. dispose tears down the composition, clears the lifecycle owner and removes
 * the window.
 */
package com.dalnotix.android.intro

import android.content.Context
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.dalnotix.android.axis.R
import java.util.UUID

internal class SceneComposeView(private val composeView: View, uniqueId: UUID) :
    AbstractComposeView(composeView.context) {
    private val windowManager = composeView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Built during construction, so it reads the host view's application window token at that
     * moment.
     */
    private val layoutParams = createLayoutParams()
    /**
     * Held in Compose state so that assigning a new lambda recomposes the overlay; it starts as an
     * empty lambda.
     */
    private var content: @Composable () -> Unit by mutableStateOf({})
    /**
     * Stays false until attachContent sets a parent context, so attaching the window before that
     * creates no composition.
     */
    private var shouldCreateComposition = false

    init {
        setId(android.R.id.content)
        // Share the host view's owners so the overlay window behaves like part of the same screen
        setViewTreeLifecycleOwner(composeView.findViewTreeLifecycleOwner())
        setViewTreeViewModelStoreOwner(composeView.findViewTreeViewModelStoreOwner())
        setViewTreeSavedStateRegistryOwner(composeView.findViewTreeSavedStateRegistryOwner())
        // The saveable tag is derived from uniqueId, so each overlay gets its own saved-state key.
        setTag(R.id.compose_view_saveable_id_tag, "Popup:$uniqueId")
    }

    private fun createLayoutParams(): WindowManager.LayoutParams =
        WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
            token = composeView.applicationWindowToken
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            format = PixelFormat.TRANSLUCENT
            // Allows the overlay window to extend beyond the screen bounds.
            flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        }

    @Composable
    override fun Content() {
        content()
    }

    override val shouldCreateCompositionOnAttachedToWindow: Boolean
        get() = shouldCreateComposition

    internal fun dispose() {
        disposeComposition()
        setViewTreeLifecycleOwner(null)
        // Removed synchronously, so the window is gone before this call returns.
        windowManager.removeViewImmediate(this)
    }

    fun attachContent(parent: CompositionContext, content: @Composable () -> Unit) {
        setParentCompositionContext(parent)
        this.content = content
        shouldCreateComposition = true
    }

    fun show() {
        windowManager.addView(this, layoutParams)
    }
}

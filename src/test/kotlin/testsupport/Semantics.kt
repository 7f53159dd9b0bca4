package testsupport

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The Compose semantics nodes under [root] (every composition in its view tree), unmerged. */
fun semanticsNodes(root: View): List<SemanticsNode> {
    val out = ArrayList<SemanticsNode>()
    fun walk(node: SemanticsNode) {
        out.add(node)
        node.children.forEach(::walk)
    }
    fun views(v: View) {
        if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
        if (v is ViewGroup) (0 until v.childCount).forEach { views(v.getChildAt(it)) }
    }
    views(root)
    return out
}

/** The texts shown under [root]. */
fun texts(root: View): List<String> =
    semanticsNodes(root).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/** Clicks the nearest clickable node holding [text] (itself or an ancestor) as a tap would. */
fun clickText(root: View, text: String) {
    var node: SemanticsNode? = semanticsNodes(root).first { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
    }
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    node!!.config[SemanticsActions.OnClick].action!!.invoke()
}

/** Every window's root view: the activity's, its dialogs' and sheets' (each a window of its own). */
fun windows(): List<View> = WindowManagerGlobal.getInstance().let { w -> w.viewRootNames.map { w.getRootView(it) } }

/** [v] and every view under it. */
fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/** The Compose roots of every window. */
fun composeRoots(): List<RootForTest> = windows().flatMap(::views).filterIsInstance<RootForTest>()

/**
 * Like [await], but the host's clock moves on (Compose's frames run) and every window's Compose roots are laid out
 * (Compose lays out when a frame is drawn, and this host draws none).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun settle(done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        composeRoots().forEach { it.measureAndLayoutForTest() }
        Thread.sleep(10)
    } while (!done() && System.currentTimeMillis() < end)
}

package testsupport

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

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

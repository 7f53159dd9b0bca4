/*
 * Drives the Ask screens inside TocActivity for bundle history bh1: a typed question with its
 * answer and source, feedback on an unhelpful answer, and the summary with its FAQ. openFromToc
 * signs in and navigates the TOC's NavHostFragment to the given directions. The screens are
 * Compose, so nodes gathers the merged semantics trees of every Compose root in the window. node,
 * shown, tap and type then find, wait for, click and fill nodes by their text or content
 * description.
 */
package com.dalnotix.android.ask

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.AppServices
import com.dalnotix.android.AskDalnotixQueryType
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.SummaryType
import com.dalnotix.android.TocActivity
import com.dalnotix.android.TocNavigationDirections
import com.dalnotix.android.ask.api.AskDalnotixPlatformData
import com.dalnotix.android.axis.R
import com.dalnotix.axis.Site
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AndroidKeyStoreStandIn
import testsupport.await
import testsupport.online
import testsupport.signedIn

/** The Ask jobs in the TOC of bh1, signed in as mara of "harbour", on the Ask content of stubs/seed.json. */
@RunWith(RobolectricTestRunner::class)
class AskTest {
    companion object {
        /**
         * Runs once, before any test of the class builds an activity.
         */
        @BeforeClass @JvmStatic
        fun keyStore() = AndroidKeyStoreStandIn.install()
    }

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** Signs in as the login ends, online, with the gateway key of the seed that the platform data sync stores. */
    private fun signIn() {
        // The slug harbour is also the name of the Firestore document that the feedback test
        // reads.
        signedIn { site = Site().apply { s9id = "site1"; slug = "harbour" } }
        app.appRatingManager!!.savePlatformData(AskDalnotixPlatformData("dev-ai-key"))
        // The feedback coach mark was dismissed before: its pulsing rings never let the looper idle.
        AppServices.getInstance().environment.showFeedbackIntro = false
    }

    /** The TOC of bh1, moved on as its Ask menu moves. */
    private fun openFromToc(directions: NavDirections): TocActivity {
        signIn()
        // The same key is checked on the TocActivity that a tapped source starts.
        val intent = Intent(app, TocActivity::class.java).putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", "bh1")
        val toc = Robolectric.buildActivity(TocActivity::class.java, intent).setup().get()
        (toc.supportFragmentManager.findFragmentById(R.id.toc_fragment_container) as NavHostFragment)
            .navController.navigate(directions)
        return toc
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        // Descends into every child, Compose roots included, so nested roots are collected as
        // well.
        fun walk(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        // Passing true reads the merged tree, so text merged into a clickable parent is found on
        // that parent.
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
    }

    /** The node showing [label] as text or description, the one that takes a tap when [clickable]. */
    private fun node(activity: Activity, label: String, clickable: Boolean = false): SemanticsNode? = nodes(activity).firstOrNull { n ->
        val texts = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        // The label must equal one text or description exactly; with clickable set, a node without
        // OnClick is skipped, so a bare text node is never tapped in place of its button.
        label in texts && (!clickable || SemanticsActions.OnClick in n.config)
    }

    private fun shown(activity: Activity, label: String, clickable: Boolean = false): SemanticsNode {
        // The node is looked up again after the wait, so the result comes from the current tree.
        await { node(activity, label, clickable) != null }
        val found = node(activity, label, clickable)
        assertNotNull(label, found)
        return found!!
    }

    private fun tap(activity: Activity, label: String) {
        // Invokes the node's click action directly, with no touch event.
        shown(activity, label, true).config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun type(activity: Activity, text: String) {
        // Fills the first node in the tree that accepts text, so the screen is assumed to have one
        // text field; idling lets the change recompose.
        nodes(activity).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The button counts as enabled when its node has no Disabled property.
     */
    private fun exploreEnabled(activity: Activity) =
        shown(activity, "Ask Dalnotix", true).config.getOrNull(SemanticsProperties.Disabled) == null

    @Test
    fun askAnswersFromTheSourcesAndOpensOneButNotABlankQuestion() {
        val toc = openFromToc(TocNavigationDirections.askDalnotixQuery(AskDalnotixQueryType.Inkdoc("bh1")))
        shown(toc, "Type here")
        // Whitespace alone must leave the button disabled.
        type(toc, "   ")
        assertFalse(exploreEnabled(toc))
        type(toc, "How long to wash hands?")
        await { exploreEnabled(toc) }
        tap(toc, "Ask Dalnotix")
        shown(toc, "Wash hands for twenty seconds.")
        tap(toc, "Hand washing")
        // Taking the started Intent shows that the source opened a new TocActivity rather than
        // navigating inside this one.
        val next = shadowOf(toc).nextStartedActivity
        assertEquals(TocActivity::class.java.name, next.component!!.className)
        assertEquals("bh1", next.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY"))
    }

    @Test
    fun anUnhelpfulAnswerIsRatedWithAReason() {
        val toc = openFromToc(TocNavigationDirections.askDalnotixQuery(AskDalnotixQueryType.Inkdoc("bh1")))
        shown(toc, "Type here")
        type(toc, "How long to wash hands?")
        await { exploreEnabled(toc) }
        tap(toc, "Ask Dalnotix")
        tap(toc, "Not relevant")
        tap(toc, "Not enough information")
        tap(toc, "Submit feedback")
        await { node(toc, "What was unhelpful?") == null }
        assertNull(node(toc, "What was unhelpful?"))
        val stored = FirebaseFirestore.getInstance().collection("askDalnotix").document("harbour").collection("NotRelevant").get()
        await { stored.isComplete }
        // single() also fails unless exactly one feedback document was stored.
        assertEquals("Not enough information", stored.result.documents.single().get("feedback"))
    }

    @Test
    fun summaryAndFaqShowTheTitlesContent() {
        val toc = openFromToc(TocNavigationDirections.askDalnotixSummary("bh1", AskDalnotixData(true, true, true), SummaryType.INFORMATIVE, false))
        shown(toc, "Clean hands and surfaces keep food safe.")
        tap(toc, "FAQ")
        tap(toc, "How long to wash hands?")
        shown(toc, "Twenty seconds.")
    }
}

package com.dalnotix.android.axis.learning

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.UserPreferences
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.TeamMemberView
import com.dalnotix.android.axis.learning.ui.TeamSelectorView
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.await
import testsupport.online
import testsupport.seedOrgFeatures
import testsupport.signIn
import testsupport.views
import testsupport.windows

/** The training tab's team page as mara, manager of Morning Crew (t1) and supervisor of Evening Crew (t3), uses it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TeamSwitchTest {
    private fun shown(text: String) = windows().flatMap(::views).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == text }

    private fun tap(text: String) {
        await { shown(text) != null }
        var v = shown(text)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** Signs mara in and opens the training tab's team page on [team] (the team id a switch stores), or on her first team. */
    private fun teamPage(team: String = ""): MainActivity {
        online()
        seedOrgFeatures("enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1")
        val signedIn = signIn()
        UserPreferences(ApplicationProvider.getApplicationContext()).selectedTeamId = team
        val main = Robolectric.buildActivity(MainActivity::class.java, signedIn).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.training_tab
        // The team header answers once the team's context has loaded.
        await { ViewModelProvider(main)[LearningViewModel::class.java].isLearningUserContextLoading.value == false }
        return main
    }

    /** TM12: the team actions switch the team page to Evening Crew. */
    @Test
    fun switchesTheCurrentTeam() {
        val main = teamPage()
        tap("Morning Crew")
        tap("Switch team")
        tap("Evening Crew")
        main.findViewById<View>(R.id.save_button)!!.performClick()
        await { shown("Morning Crew") == null }
        assertNotNull(shown("Evening Crew"))
    }

    /** TM13: on Evening Crew, which mara supervises, the team actions offer View team: its members under their roles. */
    @Test
    fun supervisorViewsTheTeamsMembers() {
        teamPage("t3")
        tap("Evening Crew")
        tap("View team")
        await { shown("Mara Quinn") != null }
        val texts = windows().flatMap(::views).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }
        assertEquals(listOf("Supervisor", "1", "Mara Quinn", "mara"), texts.takeLast(4))
    }

    /** The team header and a member row take the padding their models set, and keep their bounds. */
    @Test
    fun teamViewsTakeTheirPadding() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val header = TeamSelectorView(context).apply { layout(0, 0, 400, 100); padding(16) }
        val member = TeamMemberView(context).apply { layout(0, 0, 400, 100); padding(16) }
        for (view in listOf<View>(header, member))
            assertEquals(listOf(16, 0, 16, 16, 400), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom, view.width))
    }
}

package com.dalnotix.android.axis.learning

import android.view.View
import android.widget.TextView
import com.dalnotix.android.MainActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.await
import testsupport.online
import testsupport.seedOrgFeatures
import testsupport.signIn
import testsupport.views

/** The team actions menu of the training tab's team page (TM11), as mara, manager of team t1, opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TeamActionsTest {
    private fun windows(): List<View> = android.view.WindowManagerGlobal.getInstance().let { w -> w.viewRootNames.map { w.getRootView(it) } }


    private fun shown(text: String) = windows().flatMap(::views).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == text }

    /** TM11: the team page's team header opens the team actions; Manage team starts the team editor for that team. */
    @Test
    fun teamHeaderOpensTheTeamActions() {
        online()
        seedOrgFeatures("enableTraining", "enableTrainingMobileBeta", "enableTeamsPhase1")
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn("mara", "secret1")).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.training_tab
        await { shown("Morning Crew") != null }
        var header = shown("Morning Crew")!!
        while (!header.hasOnClickListeners()) header = header.parent as View
        header.performClick()
        // Beside Switch team (mara has two teams) the action is a button.
        await { windows().any { it.findViewById<View>(R.id.manage_team_button)?.isShown == true } }
        windows().firstNotNullOf { it.findViewById<View>(R.id.manage_team_button) }.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ManageTeamActivity::class.java.name, intent.component?.className)
        @Suppress("DEPRECATION")
        assertEquals("t1", intent.getParcelableExtra<DraftTeam>("currentTeam")!!.teamId)
    }
}

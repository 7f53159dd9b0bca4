package com.dalnotix.android.axis.learning

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity
import com.dalnotix.android.axis.learning.ui.TeamMemberEditView
import com.dalnotix.android.axis.learning.utils.DraftTeam
import com.dalnotix.android.axis.learning.utils.ManageTeamStatus
import com.dalnotix.axis.Axis
import com.dalnotix.axis.Site
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.record
import stubs.backend.records
import testsupport.TestApp
import testsupport.await
import testsupport.online
import testsupport.semanticsNodes
import testsupport.settle
import testsupport.signedIn
import testsupport.texts
import testsupport.views
import testsupport.windows

/** The members of team t2 (organisation pier) as its manager kai (u7) manages them in the team editor (TM15–TM18). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ManageTeamMembersTest {
    private val app get() = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** Kai signed in to pier, and team t2 as each test begins: kai manages it, lena and finn supervise it, gus is a member; hana is in no team. */
    @Before
    fun signIn() {
        val people = listOf("u7 kai Kai Roe", "u8 lena Lena Park", "u9 finn Finn Cole", "u10 gus Gus Hale", "u11 hana Hana Moss").map { it.split(" ") }
        TestApp.backend.seed("""{"accounts": [${people.joinToString { (id, user, first, last) ->
            """{"s9id": "$id", "username": "$user", "password": "pw-$user", "firstName": "$first", "lastName": "$last", "organizationId": "org2"}""" }}],
            "teams": [{"teamId": "t2", "organizationId": "org2", "name": "Pier Crew", "active": true}],
            "memberships": [${listOf("u7 manager", "u8 supervisor", "u9 supervisor", "u10 member").joinToString { m -> m.split(" ").let { (id, role) ->
            """{"teamMembershipId": "t2-$id", "teamId": "t2", "organizationId": "org2", "userId": "$id", "role": "$role", "active": true}""" } }}]}""")
        val pier = Site().apply { organizationId = "org2" }
        signedIn("u7") { site = pier }
        app.axisManager.writeAxisToFile(app, Axis(pier)) // as the organisation page leaves it
    }

    /** ManageTeamActivity as the team actions menu starts it, its member list shown. */
    private fun manageTeam(): ManageTeamActivity = Robolectric.buildActivity(ManageTeamActivity::class.java, Intent(app, ManageTeamActivity::class.java)
        .putExtra("currentTeam", DraftTeam("t2", "Pier Crew", "manager", 4))
        .putExtra("manageTeamStatus", ManageTeamStatus.MANAGE as Parcelable)).setup().get().also { await { "Gus Hale" in shown() } }

    private fun shown() = windows().flatMap(::views).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }

    private fun view(id: Int): View? = windows().flatMap(::views).firstOrNull { it.id == id && it.isShown }

    /** Taps the shown text through its nearest clickable view. */
    private fun tap(text: String) = windows().flatMap(::views).filter { it.isShown && (it as? TextView)?.text?.toString() == text }
        .firstNotNullOf { generateSequence(it) { v -> v.parent as? View }.firstOrNull(View::hasOnClickListeners) }.performClick()

    /** Opens the member sheet of [name]'s row (its action icon) and taps the sheet's [action]. */
    private fun memberAction(name: String, action: Int) {
        windows().flatMap(::views).filterIsInstance<TeamMemberEditView>().single { it.teamMemberName == name }.findViewById<View>(R.id.icon_view)!!.performClick()
        await { view(action) != null }
        view(action)!!.performClick()
    }

    /** Applies the chosen role as the role screen's button does; the team editor comes back. */
    private fun applyRole() {
        await { view(R.id.save_button) != null }
        view(R.id.save_button)!!.performClick()
        await { view(R.id.switch_role_list) == null }
    }

    /** Confirms the dialog on top. */
    private fun confirm() {
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Saves the team as the editor's save button does; the screen hands the team back. */
    private fun save(team: ManageTeamActivity) {
        await { view(R.id.save_button) != null }
        view(R.id.save_button)!!.performClick()
        await { team.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(team).resultCode)
    }

    /** [userId]'s membership of t2 on the stand-in. */
    private fun membership(userId: String) = TestApp.backend.records("memberships") { it["teamId"].asString == "t2" && it["userId"].asString == userId }.single()

    /** TM15: Add member finds no one for an unknown username, then hana by hers; chosen as a member, she is listed and saved with the team. */
    @Test
    fun addsAMemberFoundByUsername() {
        val team = manageTeam()
        team.findViewById<View>(R.id.plus_icon)!!.performClick()
        await { view(R.id.search_user_filter) != null }
        val search = view(R.id.search_user_filter) as EditText
        search.run { setText("nobody"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        await { view(R.id.find_user_no_result_found) != null }
        assertTrue((view(R.id.find_user_no_result_found) as TextView).text.contains("nobody"))
        search.run { setText("hana"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        await { "Hana Moss" in shown() }
        tap("Hana Moss")
        await { "Apply role" in shown() }
        tap("Member")
        applyRole()
        assertTrue("Hana Moss" in shown())
        save(team)
        assertEquals("member" to true, membership("u11").let { it["role"].asString to it["active"].asBoolean })
    }

    /** TM16: the member sheet's role choice moves lena from supervisor to member once the warning is confirmed. */
    @Test
    fun changesAMembersRoleAfterTheWarning() {
        val team = manageTeam()
        memberAction("Lena Park", R.id.manage)
        await { view(R.id.switch_role_list) != null }
        tap("Member")
        confirm()
        applyRole()
        save(team)
        assertEquals("member", membership("u8")["role"].asString)
    }

    /** TM17: the member sheet removes finn, a supervisor, once the warning is confirmed; the saved team no longer holds him. */
    @Test
    fun removesAMemberAfterTheWarning() {
        val team = manageTeam()
        memberAction("Finn Cole", R.id.remove)
        confirm()
        await { "Finn Cole" !in shown() }
        save(team)
        assertFalse(membership("u9")["active"].asBoolean)
    }

    /** TM18: offline the reset is disabled; online it resets gus's password and shows the organisation's temporary one. */
    @Test
    fun resetsAMembersPassword() {
        manageTeam()
        val connectivity = online()
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        memberAction("Gus Hale", R.id.reset_password)
        val warning = app.getString(R.string.reset_password_warning, "Gus Hale")
        val label = app.getString(R.string.reset_password_button)
        fun reset() = windows().flatMap(::semanticsNodes).first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.children.any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } } }
        settle { warning in windows().flatMap(::texts) }
        assertTrue(warning in windows().flatMap(::texts) && reset().config.contains(SemanticsProperties.Disabled))
        online()
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        settle { !reset().config.contains(SemanticsProperties.Disabled) }
        reset().config[SemanticsActions.OnClick].action!!.invoke()
        settle { "Pier start 1" in windows().flatMap(::texts) }
        assertTrue("Pier start 1" in windows().flatMap(::texts))
        val gus = TestApp.backend.record("accounts", "u10")!!
        assertEquals("Pier start 1" to true, gus["password"].asString to gus["passwordResetNeeded"].asBoolean)
    }
}

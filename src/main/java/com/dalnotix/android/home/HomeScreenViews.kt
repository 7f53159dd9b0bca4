/*
 * Renders the home screen as one vertically scrolling lazy list inside the app theme, stacking a
 * search bar, then optional alerts, workflows, My Courses and featured content sections, and
 * always a Reading Now section. HomeScreen holds no state of its own: all data, visibility flags
 * and section states come in as parameters, and every user action goes back out through the
 * callback lambdas. The preview builds sample courses, alerts, inkdocs and featured content and
 * passes them in, so the layout can be viewed at design time.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview

import com.dalnotix.android.axis.alerts.NoticeUpdateItem
import com.dalnotix.android.forms.api.FormSummary
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.dalnotix.android.home.firestoreDatabase.HomeInkdoc
import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.ImageUrl
import com.dalnotix.api.Notice
import com.google.firebase.Timestamp

import coil.Coil
import coil.ImageLoader

import layout.DeviceLayout

import theme.AppTheme

/**
 * Many callbacks share the type () -> Unit and the preview passes them by position, so reordering
 * these parameters still compiles but silently wires the wrong handler to a section; keep the
 * order in step with the preview call.
 */
@Composable
fun HomeScreen(
    dueDateEnabled: Boolean,
    shouldShowAlertsSection: Boolean,
    featuredContentSectionState: FeaturedContentState,
    greetingMessage: String,
    alertsList: List<HomeAlert>,
    myCoursesSectionState: MyCoursesSectionState,
    featuredContentList: List<FeaturedContent>,
    inkDocList: List<HomeInkdoc>,
    liveViewEnabled: Boolean,
    featuredContentTitle: String?,
    onSeeAllAlertsClick: () -> Unit,
    onSeeAllMyCoursesClick: () -> Unit,
    onSeeAllFeaturedContentClick: () -> Unit,
    onSeeAllInkdocClick: () -> Unit,
    onSeeAllWorkFlowsClick: () -> Unit,
    onNewWorkFlowsClick: () -> Unit,
    onItemWorkFlowsClick: (FormSummary) -> Unit,
    onAlertItemClick: (HomeAlert) -> Unit,
    onMyCourseItemClick: (HomeCourse) -> Unit,
    onFeaturedContentItemClick: (FeaturedContent) -> Unit,
    onInkdocItemClick: (HomeInkdoc, Boolean) -> Unit,
    onInkdocFavoriteClick: (HomeInkdoc) -> Unit,
    onSearchBarClick: () -> Unit,
    imageLoader: ImageLoader,
    deviceConnected: Boolean,
    workFlowItems: List<FormSummary>,
    workFlowEnabled: Boolean,
    newButtonEnabled: Boolean?,
    teams: List<TeamsData>,
    selectedTeam: String?,
    onTeamsOptionClicked: () -> Unit,
) {
    // Grid column count and phone flag for the current device
    val columns = DeviceLayout.columns()
    // isPhone reaches only the alerts section, while columns feeds both the My Courses and Reading
    // Now grids.
    val isPhone = DeviceLayout.isPhone()
    // AppTheme wraps everything so that MaterialTheme.colorScheme below resolves to the app's own
    // colors rather than the Material defaults.
    AppTheme {
        // The surface fills the available height and paints the theme background behind the list,
        // so short content does not leave an unpainted area below it.
        Surface(
               modifier = Modifier
               .fillMaxHeight(),
               color = MaterialTheme.colorScheme.background
           ) {
            // Each section call inside this block adds its items to the list's scope, so the order
            // of the calls is the top-to-bottom order on screen; moving a call moves that section.
            LazyColumn(
                   modifier = Modifier.fillMaxWidth()
               ) {
                // Search Bar
                searchSection(greetingMessage, deviceConnected, onSearchBarClick)
                // Alerts
                if (shouldShowAlertsSection) alertsSection(
                    onSeeAllAlertsClick = onSeeAllAlertsClick,
                    alertsList = alertsList,
                    isPhone = isPhone,
                    onAlertItemClick = onAlertItemClick
                )
                // The workflows section appears only when workFlowEnabled is true;
                // newButtonEnabled is nullable and is passed through unchanged, so the section
                // itself decides what null means.
                if(workFlowEnabled) workFlowsSection(onSeeAllClick = onSeeAllWorkFlowsClick, newButtonEnabled = newButtonEnabled, onNewClick = onNewWorkFlowsClick, formsList = workFlowItems, onItemClick = onItemWorkFlowsClick, teams = teams, selectedTeam = selectedTeam, onTeamsOptionClicked = onTeamsOptionClicked)
                // My Courses
                if (myCoursesSectionState is MyCoursesSectionState.Enabled) (myCoursesSection(
                    courseList = myCoursesSectionState.courseList,
                    columns = columns,
                    dueDateEnabled = dueDateEnabled,
                    enabled = deviceConnected,
                    onSeeAllMyCoursesClick = onSeeAllMyCoursesClick,
                    onMyCourseItemClick = onMyCourseItemClick
                ))
                // Featured Content
                if (featuredContentSectionState is FeaturedContentState.Enabled)
                    // Featured content, like My Courses above, appears only for the Enabled state;
                    // any other state omits the section entirely. My Courses reads courseList
                    // through the smart cast from that check. Here, as in My Courses and Reading
                    // Now, enabled is tied to deviceConnected, so these items are built disabled
                    // while offline.
                    featuredContentSection(
                        enabled = deviceConnected,
                        featuredContentTitle = featuredContentTitle,
                        onSeeAllFeaturedContentClick = onSeeAllFeaturedContentClick,
                        onFeaturedContentItemClick = onFeaturedContentItemClick,
                        featuredContentList = featuredContentList
                    )
                // Reading Now
                readingNowSection(
                    liveViewEnabled = liveViewEnabled, inkDocList = inkDocList, columns = columns, enabled = deviceConnected,
                    imageLoader = imageLoader,
                    onSeeAllInkdocClick = onSeeAllInkdocClick, onInkdocItemClick = onInkdocItemClick, onInkdocFavoriteClick = onInkdocFavoriteClick
                )
            }
        }
    }
}

/**
 * Shown only in the IDE preview; it feeds HomeScreen fixed sample data and no-op callbacks.
 */
@Preview
@Composable
fun HomeScreenPreview() {
    // All four courses share one id, and their titles mix very long and short text so the course
    // cards can be checked with wrapping titles.
    val courses = arrayListOf(
        HomeCourse(
            "123456",
            2,
            "#B3041F",
            Timestamp.now(),
            "QA team course - ACTIVITIES very looooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooong title",
            6,
            "2022-07-27T19:00:00.000Z"
        ),
        HomeCourse(
            "123456", 2, "#FF007DB6", Timestamp.now(),
            "QA team course - ACTIVITIES", 6, "2022-07-27T19:00:00.000Z"
        ),
        HomeCourse(
            "123456", 0, "#FF007DB6", Timestamp.now(),
            "QA team course - ACTIVITIES", 6, "2022-07-27T19:00:00.000Z"
        ),
        HomeCourse(
            "123456", 5, "#B3041F", Timestamp.now(),
            "QA team course - ACTIVITIES very looooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooong title", 6, "2022-07-27T19:00:00.000Z"
        )
    )
    // Wrapping the list in Enabled is what makes the My Courses section render; any other state
    // would hide it.
    val myCourses = MyCoursesSectionState.Enabled(courses)

    // One notice is built here with most fields null and then reused for every alert below.
    val noticeUpdateItem = NoticeUpdateItem(
        Notice(
            "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. ",
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            "123456",
            1587708171239,
            1587708171239,
            "", null
        )
    )

    // Three alerts wrap the same notice item, which is enough to fill the alerts row.
    val alerts = arrayOf(
        HomeAlert.Notice(noticeUpdateItem),
        HomeAlert.Notice(noticeUpdateItem),
        HomeAlert.Notice(noticeUpdateItem)
    ).toList()
    // The first inkdoc has a very long title and both flags true, while the rest are short with
    // both flags false, so each flag state appears in the preview.
    val inkdocs = listOf(
        HomeInkdoc(
            "123456",
            "New sample course with looooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo ooooooooooong title",
            "123456",
            "",
            true,
            true
        ),
        HomeInkdoc("123456", "New sample course", "123456", "", false, false),
        HomeInkdoc("123456", "New sample course", "123456", "", false, false),
        HomeInkdoc("123456", "New sample course", "123456", "", false, false)
    )
    // A one-element list used as the first constructor argument of the featured content below.
    val id = listOf("1615479412196617a5cf45d244c2ca3586fee83eb6623")
    val imageUrl = ImageUrl(
        "https://cdn.example/v/t2/image-1?Expires=1661985000&Signature=SIGNATURE_PLACEHOLDER&Key-Pair-Id=KEY_PAIR_ID_PLACEHOLDER",
        "https://cdn.example/v/t2/image-2?Expires=1661985000&Signature=SIGNATURE_PLACEHOLDER&Key-Pair-Id=KEY_PAIR_ID_PLACEHOLDER",
        "https://cdn.example/v/t2/image-3?Expires=1661985000&Signature=SIGNATURE_PLACEHOLDER&Key-Pair-Id=KEY_PAIR_ID_PLACEHOLDER"
    )
    // Built positionally like the other models; the body string holds nested HTML lists with bold,
    // italic, strike and underline, so the card has formatted markup to render.
    val featuredContent = FeaturedContent(
        id,
        "active",
        "1660682708291b255aa4335b84e7ca8cde9d2a2824f49",
        1660682709008,
        1660722770483,
        "3128c5591b194109aae44c0e1198cfc9",
        "This is New Featured content test",
        "<p><ol><li>First of all</li><li>We <strong>need to be bold</strong></li><li><strong><em>Don't you think?</em></strong></li><li><strong><em>And<s><u> sometimes</u></s></em></strong></li></ol><ul><li><em><s><u>It's OK not to be bold</u></s></em></li></ul></p>",
        "0db6a79623ab466ca300f46334a79ba4",
        "15383520000003128c5591b194109aae44c0e1198cfc9",
        "1660682697673de6472bad36c42ccbf0544a3f913b6a3",
        1660682705409,
        "normal",
        false,
        "1ee4d36ad475426797d27bf2e67e1b01",
        null,
        1661211083253,
        "Math",
        1,
        "r5",
        "https://reader.example/a/b/0db6a79623ab466ca300f46334a79ba4/p/1ee4d36ad475426797d27bf2e67e1b01?isBackToLibraryButtonDisabled=true&isRenderedInFullHeightIframe=true&disableInternalLinks=true&isNotebookEnabled=true&isGlossaryEnabled=true&isPagePeekEnabled=false&isSearchEnabled=true&isNavigationEnabled=false&jwtToken=JWT_TOKEN_PLACEHOLDER",
        1662011357000,
        imageUrl,
        "inkdoc"
    )


    // The list holds three references to the same object, not three copies.
    val featuredContents = listOf(
        featuredContent, featuredContent, featuredContent
    )
    // Arguments are positional apart from liveViewEnabled, so they must follow HomeScreen's
    // parameter order exactly. deviceConnected is false, so the sections given enabled =
    // deviceConnected render disabled. Workflows are on but the list is empty, and selectedTeam
    // equals the id of the only team given.
    HomeScreen(
        true,
        true,
        FeaturedContentState.Enabled(),
        "Good Morning, Peter Parker",
        alerts,
        myCourses,
        featuredContents,
        inkdocs,
        liveViewEnabled = true,
        "DB News",
        {},
        {},
        {},
        {},
        {}, {},
        {},
        {},
        {},
        {}, { _, _ -> },
        {},
        {},
        Coil.imageLoader(LocalContext.current),
        false,
        emptyList(),
        true,
        true,
        listOf(TeamsData("teamId","TeamName")),
        "teamId",
        {},
    )
}

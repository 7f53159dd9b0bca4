/*
 * Builds the home screen's sections as extension functions on LazyListScope, so callers chain them
 * inside one lazy list and the sections appear in the order they are called. Every section except
 * search adds the same three parts in order: a full-width grey spacer item, then a header item
 * whose "see all" is enabled only when the source list is non-empty, then either an empty-state
 * message or a capped slice laid out through itemsInGrid. The caps depend on the column count.
 * Each item composable is wrapped in a body that adds horizontal padding or a card.
 */
package com.dalnotix.android.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.request.ImageRequest
import coil.size.Scale

import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.compose.itemsInGrid
import com.dalnotix.android.home.common.HomeScreenSectionHeader
import com.dalnotix.android.home.firestoreDatabase.HomeCourse
import com.dalnotix.android.home.firestoreDatabase.HomeInkdoc
import com.dalnotix.android.utils.ThumbnailModel
import com.dalnotix.api.FeaturedContent

import theme.Dimensions

const val MAX_FEATURED_CONTENT_ITEM = 3
/**
 * With two columns, a cap of 6 gives three full rows of two; a single column is capped at 5.
 */
const val MAX_READING_NOW_ITEM_FOR_ONE_COLUMN = 5
const val MAX_READING_NOW_ITEM_FOR_TWO_COLUMN = 6
const val MAX_MY_COURSE_ITEM_FOR_ONE_COLUMN = 5
const val MAX_MY_COURSE_ITEM_FOR_TWO_COLUMN = 6

/**
 * Adds exactly one list item holding the localized empty-section text. The caller's modifier is
 * the base, and horizontal padding plus 32 dp at the bottom are appended to it.
 */
fun LazyListScope.emptySectionMessage(modifier: Modifier = Modifier) {
  item {
    Box(
      modifier =
        modifier.padding(
          start = Dimensions.horizontalPadding,
          end = Dimensions.horizontalPadding,
          bottom = 32.dp
        )
    ) {
      EmptySectionBody(stringResource(R.string.empty_section_message))
    }
  }
}

/**
 * Any columns value other than 1, including 0 or 3, gets the two-column cap. For example, 9 items
 * with columns 2 give the first 6, and 4 items give all 4.
 */
fun List<HomeInkdoc>.getSummaryItems(columns: Int): List<HomeInkdoc> {
  return if (columns == 1) {
    this.take(MAX_READING_NOW_ITEM_FOR_ONE_COLUMN)
  } else {
    this.take(MAX_READING_NOW_ITEM_FOR_TWO_COLUMN)
  }
}

fun LazyListScope.myCoursesSection(
  modifier: Modifier = Modifier,
  courseList: List<HomeCourse>,
  columns: Int,
  dueDateEnabled: Boolean,
  enabled: Boolean,
  onSeeAllMyCoursesClick: () -> Unit,
  onMyCourseItemClick: (HomeCourse) -> Unit
) {
  item { SectionSpacer() }
  item {
    HomeScreenSectionHeader(
      modifier =
        Modifier.padding(
          start = Dimensions.horizontalPadding,
          end = Dimensions.horizontalPadding,
          top = Dimensions.topPadding
        ),
      title = stringResource(R.string.my_courses_tab),
      seeAllEnabled = courseList.isNotEmpty(),
      onViewAllClick = onSeeAllMyCoursesClick
    )
  }
  // This is the same rule as getSummaryItems, but with the course constants; 7 courses in one
  // column are trimmed to 5.
  val summaryItems =
    if (columns == 1) courseList.take(MAX_MY_COURSE_ITEM_FOR_ONE_COLUMN)
    else courseList.take(MAX_MY_COURSE_ITEM_FOR_TWO_COLUMN)
  // The trimmed list is empty only when courseList itself is empty, because take never drops every
  // element of a non-empty list.
  if (summaryItems.isEmpty()) {
    emptySectionMessage(modifier)
  } else {
    itemsInGrid(
      list = summaryItems,
      columns = columns,
      contentPadding = PaddingValues(bottom = 24.dp),
      horizontalSpacerWidth = 32.dp,
      verticalSpacerHeight = 0.dp
    ) { course: HomeCourse, _ ->
      HomeScreenSectionBody {
        // Every course card gets the same dueDateEnabled and enabled flags and reports clicks with
        // its own HomeCourse.
        CourseView(
          course = course,
          dueDateEnabled = dueDateEnabled,
          onItemClick = onMyCourseItemClick,
          enabled = enabled
        )
      }
    }
  }
}

fun LazyListScope.featuredContentSection(
  modifier: Modifier = Modifier,
  enabled: Boolean,
  featuredContentTitle: String?,
  onSeeAllFeaturedContentClick: () -> Unit,
  onFeaturedContentItemClick: (content: FeaturedContent) -> Unit,
  featuredContentList: List<FeaturedContent>
) {
  item { SectionSpacer() }
  // A null featuredContentTitle falls back to the featured_content string resource.
  item {
    HomeScreenSectionHeader(
      modifier = Modifier.padding(defaultPaddingValues()),
      title = featuredContentTitle ?: stringResource(R.string.featured_content),
      seeAllEnabled = featuredContentList.isNotEmpty(),
      onViewAllClick = onSeeAllFeaturedContentClick
    )
  }
  if (featuredContentList.isEmpty()) {
    emptySectionMessage(modifier)
  } else {
    // At most 3 items are shown, always in one column whatever the screen width, each inside an
    // elevated card.
    val summaryItems = featuredContentList.take(MAX_FEATURED_CONTENT_ITEM)
    itemsInGrid(
      list = summaryItems,
      columns = 1,
      contentPadding = PaddingValues(bottom = 24.dp),
      horizontalSpacerWidth = 32.dp,
      verticalSpacerHeight = 24.dp
    ) { featuredContent: FeaturedContent, _ ->
      FeaturedContentSectionBody(
        modifier = Modifier.padding(horizontal = Dimensions.horizontalPadding)
      ) {
        FeaturedContentItem(featuredContent, enabled, true, onFeaturedContentItemClick)
      }
    }
  }
}

fun LazyListScope.readingNowSection(
  modifier: Modifier = Modifier,
  liveViewEnabled: Boolean,
  inkDocList: List<HomeInkdoc>,
  columns: Int,
  enabled: Boolean,
  imageLoader: ImageLoader,
  onSeeAllInkdocClick: () -> Unit,
  onInkdocItemClick: (inkdocItem: HomeInkdoc, liveViewEnabled: Boolean) -> Unit,
  onInkdocFavoriteClick: (inkdocItem: HomeInkdoc) -> Unit
) {
  item { SectionSpacer() }
  item {
    HomeScreenSectionHeader(
      modifier = Modifier.padding(defaultPaddingValues()),
      title = stringResource(R.string.home_inkdoc_title),
      seeAllEnabled = inkDocList.isNotEmpty(),
      onViewAllClick = onSeeAllInkdocClick
    )
  }
  val summaryItems = inkDocList.getSummaryItems(columns)
  if (summaryItems.isEmpty()) {
    emptySectionMessage(modifier)
  } else {
    itemsInGrid(
      list = summaryItems,
      columns = columns,
      contentPadding = PaddingValues(bottom = 24.dp),
      horizontalSpacerWidth = 32.dp,
      verticalSpacerHeight = 24.dp
    ) { inkdocItem, index ->
      val context = LocalContext.current
      // A fresh Coil request is built each time an item composes. It loads the thumbnail through
      // ThumbnailModel, scales it to fit and crossfades it in. It is handed to ReadingNowItem
      // together with the shared imageLoader.
      val imageRequest =
        ImageRequest.Builder(context)
          .data(ThumbnailModel(inkdocItem.thumbnailId))
          .scale(Scale.FIT)
          .crossfade(true)
          .build()
      HomeScreenSectionBody {
        // The divider decision uses the trimmed list's size and this item's grid index, not the
        // full inkDocList.
        val shouldShowDividerLine = shouldShowDividerLine(columns, summaryItems.size, index)
        ReadingNowItem(
          imageLoader = imageLoader,
          showDividerLine = shouldShowDividerLine,
          inkDoc = inkdocItem,
          imageRequest = imageRequest,
          enabled = enabled,
          liveViewEnabled = liveViewEnabled,
          onFavoriteClick = onInkdocFavoriteClick,
          onItemClick = onInkdocItemClick
        )
      }
    }
  }
}

fun LazyListScope.alertsSection(
  modifier: Modifier = Modifier,
  onSeeAllAlertsClick: () -> Unit,
  alertsList: List<HomeAlert>,
  isPhone: Boolean,
  onAlertItemClick: (alertItem: HomeAlert) -> Unit
) {
  item { SectionSpacer() }
  item {
    HomeScreenSectionHeader(
      modifier = Modifier.padding(defaultPaddingValues()),
      title = stringResource(R.string.alerts),
      seeAllEnabled = alertsList.isNotEmpty(),
      onViewAllClick = onSeeAllAlertsClick
    )
  }
  if (alertsList.isEmpty()) {
    emptySectionMessage(modifier)
  } else {
    // Alerts are capped at 2, using one column on phones and two otherwise. The same take(2) and
    // column choice are recomputed below for the divider, so both places must change together.
    itemsInGrid(
      list = alertsList.take(2),
      columns = if (isPhone) 1 else 2,
      contentPadding = PaddingValues(bottom = 24.dp),
      horizontalSpacerWidth = 32.dp,
      verticalSpacerHeight = 16.dp
    ) { alertItem, index ->
      HomeScreenSectionBody {
        // For example, a phone with 3 alerts shows 2, and only index 0 gets a divider. On a tablet
        // no alert gets one.
        AlertItem(
          alert = alertItem,
          showDividerLine =
            shouldShowDividerLineInAlertsSection(
              columns = if (isPhone) 1 else 2,
              listSize = alertsList.take(2).size,
              currentIndex = index
            ),
          onItemClick = onAlertItemClick
        )
      }
    }
  }
}

fun LazyListScope.searchSection(
  greetingMessage: String,
  enabled: Boolean,
  onSearchBarClick: () -> Unit
) {
  // Search adds a single item with no spacer or header, unlike the other sections.
  item { SearchViewSection(greetingMessage, enabled, onSearchBarClick) }
}

/**
 * The alerts section shows at most 2 items; when they are stacked in a single column, a divider
 * line is drawn below the first one.
 */
fun shouldShowDividerLineInAlertsSection(
  columns: Int,
  listSize: Int,
  currentIndex: Int
): Boolean {
  // A single alert, or any two-column layout, yields false for every index.
  return columns == 1 && listSize == 2 && currentIndex == 0
}

@Composable
fun HomeScreenSectionBody(content: @Composable () -> Unit) {
  // The horizontal padding here matches the padding the section headers use, so items line up
  // under their titles.
  Box(modifier = Modifier.padding(horizontal = Dimensions.horizontalPadding)) { content() }
}

@Composable
fun FeaturedContentSectionBody(modifier: Modifier, content: @Composable () -> Unit) {
  // The card's elevation comes from the margin_2dp dimension resource. The caller's modifier
  // supplies the outer padding.
  Card(
    modifier = modifier,
    elevation =
      CardDefaults.cardElevation(defaultElevation = dimensionResource(R.dimen.margin_2dp))
  ) {
    content()
  }
}

@Composable
fun SectionSpacer() {
  // This 24 dp, full-width band filled with neutral_200 separates one section from the one before
  // it.
  Spacer(
    modifier =
      Modifier.fillMaxWidth()
        .height(24.dp)
        .background(colorResource(R.color.neutral_200))
  )
}

/*
 * Two full-screen Compose layouts stack a centered title, a 200dp picture and an explanation from
 * resources in a top-aligned column. BoatImageScreen paints an action_800 background and passes
 * action_50 text colors. IslandImageScreen keeps the default background and lets the text helpers
 * fall back to neutral_900. Each screen takes a drawable id and swaps in its own picture when
 * given 0. Title, ScreenImage and ReasonForShowing are the shared pieces, and the two text helpers
 * differ only in size, weight and line height.
 */
package com.dalnotix.android

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalnotix.android.axis.R

@Composable
fun BoatImageScreen(@DrawableRes favoriteAnswerImage: Int) {
  // Android never assigns resource id 0, so 0 means no picture was chosen; for example, passing 0
  // shows geofence_boat_monochrome_blue.
  var answerImage: Int = favoriteAnswerImage
  if(answerImage == 0) {
    answerImage = R.drawable.geofence_boat_monochrome_blue
  }
  Column(modifier = Modifier
    .fillMaxSize()
    .background(colorResource(id = R.color.action_800)),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // Overrides Title's neutral_900 default with action_50 to pair with the action_800 background,
    // and ReasonForShowing below does the same.
    Title(title = stringResource(id = R.string.app_outside_geofence_title_one),
      color = colorResource(R.color.action_50)
    )
    ScreenImage(imageRes = answerImage, contentDescription = "boat_image")
    ReasonForShowing(reason = stringResource(id = R.string.app_outside_geofence_explanation_one),
      color = colorResource(R.color.action_50)
    )
  }
}

@Composable
fun IslandImageScreen(@DrawableRes favoriteAnswerImage: Int) {
  var answerImage: Int = favoriteAnswerImage
  // Same zero check as BoatImageScreen, but it falls back to the island drawable.
  if(answerImage == 0) {
    answerImage = R.drawable.geofence_island_blue
  }
  Column(modifier = Modifier
    .fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // No color is given, so both text helpers use their neutral_900 default.
    Title(title = stringResource(id = R.string.app_outside_geofence_title_two))
    ScreenImage(imageRes = answerImage, contentDescription = "island")
    ReasonForShowing(reason = stringResource(id = R.string.app_outside_geofence_explanation_two))
  }
}

@Composable
fun ReasonForShowing(reason: String, color: Color = colorResource(id = R.color.neutral_900)) {
  Box(
    modifier = Modifier
      .fillMaxWidth(),
  ) {
    Text(
      text = reason,
      modifier = Modifier
        .padding(16.dp)
        .align(Alignment.Center),
      color = color,
      fontSize = 19.sp,
      fontWeight = FontWeight.Normal,
      textAlign = TextAlign.Center,
      lineHeight = 26.sp
    )
  }
}

/**
 * Always a 200dp square; Fit scales the drawable to lie inside it without cropping, keeping its
 * aspect ratio.
 */
@Composable
fun ScreenImage(@DrawableRes imageRes: Int, contentDescription: String) {
  Image(
    painter = painterResource(id = imageRes),
    contentDescription = contentDescription,
    modifier = Modifier.size(200.dp),
    contentScale = ContentScale.Fit
  )
}

@Composable
fun Title(title: String, color: Color = colorResource(id = R.color.neutral_900)) {
  Box(
    modifier = Modifier
      .fillMaxWidth(),
  ) {
    Text(
      text = title,
      modifier = Modifier
        .padding(16.dp)
        .align(Alignment.Center),
      color = color,
      fontSize = 26.sp,
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center,
      lineHeight = 20.sp,
    )
  }
}

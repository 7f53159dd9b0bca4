/*
 * Renders two rating inputs in Compose: a row-wrapped bar of star-style icons and a row-wrapped
 * scale of numbered circles. Both parse their counts from strings and take the screen width in dp
 * minus 16 dp of padding per side. They divide that width by the size of one item to get how many
 * items fit per row, then emit one Row per line. Neither holds state: the caller passes the
 * current value in and gets the tapped number back, so it must feed that number back as the new
 * value for the selection to change.
 */
package com.dalnotix.android.forms.views

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R
import com.dalnotix.android.forms.FormOptionsTitleUi
import com.dalnotix.android.forms.api.IconType
import com.dalnotix.android.forms.api.StarStyle

/**
 * Divisor applied to the text size when placing the number's baseline in drawCircleWithText; a 16
 * dp text size puts the baseline 4 dp below the circle's center.
 */
private const val TEXT_OFFSET = 4

@Preview
@Composable
fun RatingBarPreview() {
    MaterialTheme {
        RatingBarView(
            modifier = Modifier,
            title = "Rate this item",
            stars = "5",
            starStyle = "star",
            subLabel = "Tap a star to rate",
            value = 3,
            enableEdit = true,
            onRatingChanged = {}
        )
    }
}

/**
 * Draws nothing when stars or starStyle is null, and Integer.parseInt throws NumberFormatException
 * if stars is not an integer. Stars are numbered from 1 and tinted when their number is at most
 * value, so a value of 0 leaves every star gray.
 */
@Composable
fun RatingBarView(
    modifier: Modifier,
    title: String,
    stars: String?,
    starStyle: String?,
    subLabel: String?,
    value: Int,
    enableEdit: Boolean,
    onRatingChanged: (Int) -> Unit
) {
    if (stars != null && starStyle != null) {
        val max = Integer.parseInt(stars)
        val selectedStyle = StarStyle.getSelectedStyle(starStyle)
        val context = LocalConfiguration.current
        val screenWidth = context.screenWidthDp.dp

        val starDiameterDp = 32.dp
        val paddingDp = 8.dp
        // One star cell is 32 + 2 × 8 = 48 dp wide.
        val totalStarDp = starDiameterDp + (paddingDp * 2)
        val screenPadding = 16.dp
        val totalAvailableWidth = screenWidth - (screenPadding * 2)
        // Truncating division keeps only whole cells; on a 360 dp screen, 328 / 48 = 6.83 gives 6
        // stars per row.
        val starsPerRow = (totalAvailableWidth / totalStarDp).toInt()

        // Ceiling division of max by starsPerRow: 5 stars at 6 per row gives 0 + 1 = 1 row, and 12
        // stars gives 2 + 0 = 2 rows.
        val rows = max / starsPerRow + if (max % starsPerRow == 0) 0 else 1

        Column(
            modifier = modifier.fillMaxWidth()
        ) {
            // The title appears only in edit mode, so a read-only bar shows just the icons.
            if (enableEdit) {
                FormOptionsTitleUi(title = title)
            }

            for (row in 0 until rows) {
                Row(
                    modifier = Modifier.padding(bottom = paddingDp),
                    horizontalArrangement = Arrangement.Start
                ) {
                    // With 6 per row and max 10, row 1 runs from star 7 to min(10, 12) = 10, so
                    // the last row can be short.
                    val firstStarOnLine = (row * starsPerRow) + 1
                    val lastStarOnLine = max.coerceAtMost((row + 1) * starsPerRow)

                    (firstStarOnLine..lastStarOnLine).forEach { starNumber ->
                        val tint = if (starNumber <= value) {
                            selectedStyle.color
                        } else {
                            // Both branches yield color resource ids, not Color values, because
                            // RatingIconView resolves its color argument through colorResource.
                            R.color.light_gray_35
                        }
                        // Disabling the button when enableEdit is false means onRatingChanged only
                        // fires in edit mode.
                        IconButton(
                            onClick = {
                                onRatingChanged(starNumber)
                            },
                            enabled = enableEdit
                        ) {
                            RatingIconView(selectedStyle, starDiameterDp, tint)
                        }
                    }
                }
            }
        }

        // This Text is emitted after the Column, as a sibling in the caller's layout rather than
        // inside the star Column.
        if (enableEdit && !subLabel.isNullOrEmpty()) {
            Text(
                modifier = Modifier.padding(bottom = paddingDp),
                text = subLabel,
                color = colorResource(id = R.color.lighter_gray),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Picks the icon source from the style. Any IconType that is not Vector is cast to Drawable, so
 * another subtype would throw ClassCastException. The color parameter is a resource id, resolved
 * with colorResource.
 */
@Composable
fun RatingIconView(
    style: StarStyle,
    iconWidth: Dp,
    color: Int,
) {
    when (style.icon) {
        is IconType.Vector -> {
            val icon = (style.icon as IconType.Vector).imageVector

            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(iconWidth),
                tint = colorResource(id = color)
            )
        }

        else -> {
            val icon = (style.icon as IconType.Drawable).drawableRes

            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(iconWidth),
                tint = colorResource(id = color)
            )
        }
    }
}

/**
 * Creates a scale rating view with circles numbered from scaleStart to amount,
 * arranged to fit within available width. The scale rating view adapts to different
 * screen sizes by calculating how many circles can fit per row.
 */
@Composable
fun ScaleRatingView(
    modifier: Modifier = Modifier,
    title: String,
    fromText: String?,
    toText: String?,
    scaleStart: String?,
    amount: String?,
    value: Int,
    onScaleChanged: (Int) -> Unit,
) {
    if (scaleStart != null && amount != null) {
        val scaleFrom = Integer.parseInt(scaleStart)
        val scaleTo = Integer.parseInt(amount)
        // The range is inclusive of both ends, so scaleStart 0 and amount 10 give 11 circles.
        val totalCircles = scaleTo - scaleFrom + 1

        val context = LocalConfiguration.current
        val screenWidth = context.screenWidthDp.dp

        val lowNumberDp = 28.dp
        val circleDiameter = lowNumberDp * 2
        val betweenPadding = 16.dp
        // One circle cell is 56 dp of circle plus 16 dp of trailing padding, 72 dp in all.
        val totalNumberDp = circleDiameter + betweenPadding

        val screenPadding = 16.dp
        val totalAvailableWidth = screenWidth - (screenPadding * 2)
        // On a 360 dp screen, 328 / 72 = 4.55 truncates to 4 circles per row.
        val lowsPerRow = (totalAvailableWidth / totalNumberDp).toInt()

        // Same ceiling division as the star bar: 11 circles at 4 per row give 2 + 1 = 3 rows.
        val rows = totalCircles / lowsPerRow +
                if (totalCircles % lowsPerRow == 0) 0 else 1

        Column(
            modifier = modifier.fillMaxWidth()
        ) {
            // Unlike the star bar, the title is always shown here.
            FormOptionsTitleUi(title = title)

            ScaleViewElement(
                rows,
                lowsPerRow,
                totalCircles,
                scaleFrom,
                betweenPadding,
                circleDiameter,
                onScaleChanged,
                value,
                fromText = fromText,
                toText = toText,
            )
        }
    }
}

@Preview
@Composable
fun ScaleRatingViewPreview() {
    MaterialTheme {
        ScaleRatingView(
            title = "How likely are you to recommend this?",
            fromText = "Not likely",
            toText = "Very likely",
            scaleStart = "0",
            amount = "10",
            value = 5,
            onScaleChanged = {}
        )
    }
}

/**
 * Lays out the circles row by row. Selection compares value with the circle's own number, not its
 * index, so value must lie in the scaleFrom-based range to highlight anything. Circles are always
 * clickable; there is no read-only mode.
 */
@Composable
fun ScaleViewElement(
    rows: Int,
    iconsPerLine: Int,
    totalCircles: Int,
    scaleFrom: Int,
    circleSpacing: Dp,
    circleDiameter: Dp,
    onScaleChanged: (Int) -> Unit,
    value: Int,
    fromText: String?,
    toText: String?
) {
    val colorBlue = colorResource(id = R.color.action_800)

    for (row in 0 until rows) {
        Row(
            modifier = Modifier.padding(top = 8.dp, end = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // The loop bound is the number of circles in this row: min(total, (row + 1) × perLine)
            // − row × perLine. With 11 circles at 4 per row, row 2 gets min(11, 12) − 8 = 3.
            for (col in 0 until totalCircles.coerceAtMost((row + 1) * iconsPerLine) - row * iconsPerLine) {
                // Numbers continue across rows from scaleFrom; with scaleFrom 0 and 4 per row, row
                // 2 starts at circle 8.
                val circleNumber = scaleFrom + (row * iconsPerLine) + col
                Column(
                    modifier = Modifier.padding(end = circleSpacing),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(circleDiameter)
                            .clickable { onScaleChanged(circleNumber) }
                    ) {
                        Canvas(
                            modifier = Modifier
                                .size(circleDiameter),
                            onDraw = {
                                drawCircleWithText(
                                    number = circleNumber,
                                    isSelected = circleNumber == value,
                                    selectedColor = colorBlue
                                )
                            }
                        )
                    }
                    // fromText is placed only under the very first circle.
                    if (row == 0 && col == 0 && fromText != null) {
                        Text(
                            modifier = Modifier.padding(vertical = 8.dp),
                            text = fromText,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                    // toText is placed only under the last circle of the last row, using the same
                    // per-row count as the loop bound minus one.
                    if (row == rows - 1 &&
                        col == (totalCircles.coerceAtMost((row + 1) * iconsPerLine) - row * iconsPerLine) - 1 &&
                        toText != null
                    ) {
                        Text(
                            modifier = Modifier.padding(vertical = 8.dp),
                            text = toText,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
        }
    }
}

/**
 * Takes the radius from the canvas width, so it relies on a square canvas, which ScaleViewElement
 * provides by sizing it to circleDiameter. The outer circle is 2 dp larger than the inner one and
 * drawn first, so after the inner fill only a 2 dp cyan ring stays visible. When the circle is
 * selected, both circles use the selected color.
 */
fun DrawScope.drawCircleWithText(
    number: Int,
    isSelected: Boolean,
    selectedColor: Color
) {
    val radius = this.size.width / 2

    drawCircle(
        color = if (isSelected) selectedColor else Color.Cyan,
        radius = radius + 2.dp.toPx(),
        center = center
    )
    drawCircle(
        color = if (isSelected) selectedColor else Color.LightGray,
        radius = radius,
        center = center
    )

    drawIntoCanvas {
        // A framework Paint is needed because the text is drawn through nativeCanvas.drawText; it
        // is rebuilt on every draw.
        val paint = androidx.compose.ui.graphics.Paint().asFrameworkPaint().apply {
            isAntiAlias = true
            color = if (isSelected) {
                android.graphics.Color.WHITE
            } else {
                android.graphics.Color.GRAY
            }
            // Centered alignment makes center.x the middle of the text, not its left edge.
            textAlign = Paint.Align.CENTER
            // Converts 16 dp to pixels for the current density, since the framework Paint measures
            // textSize in pixels.
            textSize = 16.dp.toPx()
        }

        // Shift the baseline down so the number sits roughly in the middle of the circle
        it.nativeCanvas.drawText(
            number.toString(),
            center.x,
            center.y + paint.textSize / TEXT_OFFSET,
            paint
        )
    }
}

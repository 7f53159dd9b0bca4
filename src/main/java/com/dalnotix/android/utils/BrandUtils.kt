/*
 * Draws the top app bar, branded when a Brand is given. The brand's hex colour, stored without
 * '#', becomes the bar colour, and its logo is loaded into the navigation slot through Coil. A
 * null brand gives a plain bar in the theme's primary colour with no icon.
 */
package com.dalnotix.android.utils

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Dimension
import coil.size.Scale
import com.dalnotix.android.axis.R
import com.dalnotix.android.withShadow
import com.dalnotix.axis.Brand

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DisplayBrandAppBar(brand: Brand?) {
    brand?.let {
        // The logo is requested at this pixel width with an undefined height, so Scale.FIT keeps
        // its aspect ratio inside that width.
        val width = with(LocalDensity.current) {
            dimensionResource(id = R.dimen.action_bar_home_icon_max_width).roundToPx()
        }
        // The "#" is prefixed here, e.g. "1A2B3C" becomes "#1A2B3C"; parseColor throws
        // IllegalArgumentException for text it cannot read. The "-home" cache keys keep this sized
        // copy of the logo apart from other loads of the same URL.
        TopAppBar(
            modifier = Modifier.withShadow(),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color(android.graphics.Color.parseColor("#${it.backgroundColor}")),
            ),
            title = {},
            navigationIcon = {
                val context = LocalContext.current
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(it.logoUrl)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCacheKey("${it.logoUrl}-home")
                        .memoryCacheKey("${it.logoUrl}-home")
                        .size(Dimension(width), Dimension.Undefined)
                        .scale(Scale.FIT)
                        .crossfade(true)
                        .build(),
                    modifier = Modifier
                        .padding(start = 10.dp, top = 15.dp, bottom = 15.dp),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }
        )
    } ?: run {
        TopAppBar(
            modifier = Modifier.withShadow(),
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary
            ),
            title = {}
        )
    }
}

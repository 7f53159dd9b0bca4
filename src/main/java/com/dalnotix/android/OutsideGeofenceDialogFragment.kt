/*
 * Shows a full-width dialog with a white background that hosts one of two Compose image screens,
 * picked at random. onCreate reads an optional image name from the fragment arguments.
 * onCreateView resolves that name to a drawable id, then logs an exit-fence geofence analytics
 * event that names the image, and shows the chosen screen. onResume widens the window and sets its
 * background once the dialog exists.
 */
package com.dalnotix.android

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import com.dalnotix.android.axis.analytics.AnalyticsDataSource
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.GeofenceEvents
import kotlin.random.Random

class OutsideGeofenceDialogFragment : DialogFragment() {

    /**
     * Null when there are no arguments or the argument is absent.
     */
    private var imageName: String? = null
    /**
     * Stays 0 when no name is given or getIdentifier finds no match, and is passed to either
     * screen as is.
     */
    private var imageResId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme while removing the title area.
        setStyle(STYLE_NO_TITLE, 0)
        imageName = arguments?.getString("com.dalnotix.android.ORG_FENCED_IMAGE_NAME")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only keep the image name if a drawable with that name exists
        val imageName =
            imageName?.let {
                // getIdentifier returns 0 when the app's package has no drawable with this name.
                imageResId =
                    resources.getIdentifier(
                        it,
                        "drawable",
                        requireContext().packageName,
                    )
                // Dropping an unknown name lets the analytics calls below fall back to the chosen
                // screen's default image name.
                if (imageResId == 0) null else it
            }

        return ComposeView(requireContext()).apply {
            // Ties disposal to the fragment view's lifecycle instead of window detachment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val context = LocalContext.current
                // Throws ClassCastException if the application is not a DalnotixApplication.
                val app = context.applicationContext as DalnotixApplication

                // Randomly pick one of the two screens
                val random = Random.nextInt(0, 100)
                // nextInt(0, 100) gives 0..99 and the parity picks the branch, giving about even
                // odds. For example, 37 % 2 = 1 selects the island screen.
                when (random % 2) {
                    0 -> {
                        val analyticsDataSource =
                            AnalyticsDataSource.getInstance(requireActivity().assets)
                        // The event parameter is the resolved image name, or this branch's default
                        // name when none resolved.
                        app.logFirebaseEventWithParams(
                            analyticsDataSource.getFirebaseAnalyticsEventWithParams(
                                EventTypes.GEOFENCE_EVENTS,
                                GeofenceEvents.EXIT_FENCE.lookupKey,
                                imageName ?: "geofence_boat_monochrome_blue"
                            )
                        )
                        // imageResId can be 0 here if no drawable matched.
                        BoatImageScreen(imageResId)
                    }
                    1 -> {
                        val analyticsDataSource =
                            AnalyticsDataSource.getInstance(requireActivity().assets)
                        app.logFirebaseEventWithParams(
                            analyticsDataSource.getFirebaseAnalyticsEventWithParams(
                                EventTypes.GEOFENCE_EVENTS,
                                GeofenceEvents.EXIT_FENCE.lookupKey,
                                imageName ?: "geofence_island_blue"
                            )
                        )
                        IslandImageScreen(imageResId)
                    }
                }
            }
        }
    }

    override fun onResume() {
        // Done in onResume because the dialog's window exists by then. Reassigning attributes is
        // what applies the MATCH_PARENT width.
        dialog!!.window!!.attributes =
            dialog!!
                .window!!
                .attributes
                .apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                }
        // Replaces the window's default background with plain white.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        super.onResume()
    }

    companion object
}

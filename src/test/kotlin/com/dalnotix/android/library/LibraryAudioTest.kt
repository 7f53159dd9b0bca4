package com.dalnotix.android.library

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.liveview.AudioViewModel
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AndroidKeyStoreStandIn
import testsupport.TestApp
import testsupport.await

/** The library's audio summary, through the Ask gateway whose key the app keeps in encrypted preferences (a class of its own: its player outlives the test). */
@RunWith(RobolectricTestRunner::class)
class LibraryAudioTest {
    companion object {
        @BeforeClass @JvmStatic
        fun keyStore() = AndroidKeyStoreStandIn.install()
    }

    private val app = ApplicationProvider.getApplicationContext<DalnotixApplication>()

    /** LR23: a title with a spoken summary on the Ask gateway plays it from the library cell's play button. */
    @Test
    fun thePlayButtonHandsTheTitlesSpokenSummaryToThePlayer() {
        TestApp.backend.seed("""{"summaries": [{"slug": "harbour", "bundleId": "bh1", "type": "audio"}]}""")
        FirebaseFirestore.getInstance().collection("featureOverrides").document("org1").set(mapOf("enablePolly" to true))
        FirebaseFirestore.getInstance().collection("askDalnotix").document("harbour").set(mapOf("distributionDomainName" to "https://audio.harbour.test"))
        val main = libraryTab(signedInInForeground { it.enablePolly && app.appRatingManager!!.getAwsApiKey2().isNotEmpty() })
        await { cell(main, "Food Safety Basics")!!.findViewById<View>(R.id.play_container)!!.isShown }
        cell(main, "Food Safety Basics")!!.findViewById<View>(R.id.play_container)!!.performClick()
        val player = ViewModelProvider(main, AudioViewModel.Initializer)[AudioViewModel::class.java].getPlayer()
        await { player.currentMediaItem != null }
        assertEquals("https://audio.harbour.test/summary/descriptive/bh1.mp3", player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
}

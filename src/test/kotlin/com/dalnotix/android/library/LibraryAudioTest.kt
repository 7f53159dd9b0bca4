package com.dalnotix.android.library

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.liveview.AudioViewModel
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.R
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

    /**
     * A spoken summary on its own distribution server: 30 s of silent MP3 frames (MPEG-1 layer III, 32 kbit/s, 32 kHz, mono, 144
     * bytes each). The host has no MP3 decoder, so the player keeps time on its own clock, playing and pausing as on a device.
     */
    private fun summaryServer(): HttpServer {
        val frame = ByteArray(144).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x18; it[3] = 0xC0.toByte() }
        val audio = ByteArray(144 * 833).also { for (i in it.indices step 144) frame.copyInto(it, i) }
        return HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/summary/descriptive/bh1.mp3") { exchange -> exchange.sendResponseHeaders(200, audio.size.toLong()); exchange.responseBody.use { it.write(audio) } }
            start()
        }
    }

    /** Runs the main looper, its clock moving on, until [done] holds: the player's own thread keeps time by that clock. */
    private fun awaitPlayer(done: () -> Boolean) = await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * LR23: a title with a spoken summary on the Ask gateway plays it from the library cell's play button; the cell's play icon
     * shows playing once the player plays, from the first tap, and paused after the second.
     */
    @Test
    fun thePlayButtonHandsTheTitlesSpokenSummaryToThePlayer() {
        val server = summaryServer()
        val domain = "http://127.0.0.1:${server.address.port}"
        TestApp.backend.seed("""{"summaries": [{"slug": "harbour", "bundleId": "bh1", "type": "audio"}]}""")
        FirebaseFirestore.getInstance().collection("featureOverrides").document("org1").set(mapOf("enablePolly" to true))
        FirebaseFirestore.getInstance().collection("askDalnotix").document("harbour").set(mapOf("distributionDomainName" to domain))
        val main = libraryTab(signedInInForeground { it.enablePolly && app.appRatingManager!!.getAwsApiKey().isNotEmpty() })
        val playIcon = { cell(main, "Food Safety Basics")!!.findViewById<CheckBox>(R.id.play)!! }
        await { cell(main, "Food Safety Basics")!!.findViewById<View>(R.id.play_container)!!.isShown }
        cell(main, "Food Safety Basics")!!.findViewById<View>(R.id.play_container)!!.performClick()
        val player = ViewModelProvider(main, AudioViewModel.Initializer)[AudioViewModel::class.java].getPlayer()
        awaitPlayer { player.isPlaying && playIcon().isChecked }
        assertEquals("$domain/summary/descriptive/bh1.mp3", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.isPlaying && playIcon().isChecked)
        cell(main, "Food Safety Basics")!!.findViewById<View>(R.id.play_container)!!.performClick()
        awaitPlayer { !player.isPlaying && !playIcon().isChecked }
        assertFalse(player.isPlaying || playIcon().isChecked)
        server.stop(0)
    }
}

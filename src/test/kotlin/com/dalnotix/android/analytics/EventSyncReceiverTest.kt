/*
 * Checks that an event logged through ContextEventLogger is kept in the SQLite store while the
 * backend refuses the sync. It also checks that the event is posted and removed once the client's
 * token is one the backend knows.
 */
package com.dalnotix.android.analytics

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api.service.DalnotixApiClient
import com.dalnotix.s9object.EventInfo
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import testsupport.await
import testsupport.clientOn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EventSyncReceiverTest {
    private val server = BackendServer()

    @After
    fun stop() = server.stop()

    @Test
    fun loggedEventsArePostedAndKeptWhileTheServerRefusesThem() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        server.seed("""{"accounts": [{"s9id": "u1", "username": "mara"}], "tokens": [{"accessToken": "tok1", "userId": "u1"}]}""")
        // The client starts with a token that is absent from the seed; only tok1 is known.
        val (client, apiStore) = clientOn(server, "expired")
        val store = SqliteEventStore(File(context.filesDir, "events.db")).apply { open() }
        ContextEventLogger(store, context).logEvent(EventInfo.Nothing())
        await { store.nextBatch(65536).events.size == 1 }
        val receiver = EventSyncReceiver(store, client, context)

        val answered = CountDownLatch(1)
        // The first sync leaves nothing to poll for, so the test waits up to 10 seconds for the
        // HTTP dispatcher to go idle and then drains the main looper.
        DalnotixApiClient.baseClientBuilder.build().dispatcher.idleCallback = Runnable { answered.countDown() }
        receiver.sync(true)
        answered.await(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle() // Retrofit answers on the main thread
        assertEquals(1, store.nextBatch(65536).events.size)

        // Switching the token on the same ApiStore makes the next sync of the same receiver
        // succeed.
        apiStore.apiContext.accessTokenContainer.accessToken = "tok1"
        receiver.sync(true)
        await { store.nextBatch(65536).events.isEmpty() }
        assertEquals(0, store.nextBatch(65536).events.size)
    }
}

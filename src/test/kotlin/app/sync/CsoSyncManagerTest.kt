/*
 * Runs one sync of a site's global-scope objects against an in-process backend stub. A favorites
 * object queued locally must reach the server, and a last-read object seeded on the server must
 * land in the local store. The test waits until both effects are visible, then checks each
 * payload.
 */
package app.sync

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.android.cso.CsoStoreManager
import com.dalnotix.s9object.Cso
import graph.GraphDatabase
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import testsupport.await
import testsupport.clientOn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CsoSyncManagerTest {
    /**
     * A fresh stub per test instance, shut down by stop() after each test.
     */
    private val server = BackendServer()

    @After
    fun stop() = server.stop()

    @Test
    fun pushesLocalObjectsAndPullsTheServersObjectsOfTheScope() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        server.seed(
            """{"accounts": [{"s9id": "u1", "username": "mara"}], "tokens": [{"accessToken": "tok1", "userId": "u1"}],
               "csos": [{"s9id": "cs1", "userId": "u1", "rootId": "site1", "csoType": "lastRead", "env": "global",
                 "active": true, "data": {"bundleHistoryId": "bh2"}, "createdAt": 1000, "updatedAt": 1000}]}"""
        )
        // Takes only the first component of what clientOn returns, a client authenticated with
        // tok1, which the seed maps to user u1; it serves both the sync and the server query
        // below.
        val (client) = clientOn(server, "tok1")
        val stores = CsoStoreManager().apply { open(GraphDatabase(File(context.filesDir, "csos.db"))) }
        val favorites = Cso().apply { rootId = "site1"; csoType = "favoriteTitles"; env = "global"; data = mapOf("bh1" to true) }
        // Queued under site1 with no s9id set; its data map is what the server must hold after the
        // push.
        stores.getStoreFor(CsoType.FAVORITE_TITLES).enqueueMerge(listOf(favorites))

        // One sync for site1 in the global scope, matching the env "global" of both the seeded and
        // the queued object.
        CsoSyncManager(client, stores).scheduleSync("site1", ScopeType.GLOBAL)
        val lastRead = stores.getStoreFor(CsoType.LAST_READ)
        // Asks the server for site1's favoriteTitles objects; body and result are force-unwrapped,
        // so a missing one throws.
        val pushed = { client.apiService.getCsos("favoriteTitles", "10", null, "site1").execute().body()!!.result!! }
        // The wait ends only once the pull has filled the last-read store and the push has reached
        // the server.
        await { lastRead.getFirstObject("site1") != null && pushed().isNotEmpty() }

        assertEquals("bh2", lastRead.getFirstObject("site1")?.data?.get("bundleHistoryId"))
        assertEquals(mapOf("bh1" to true), pushed().single().data)
    }
}

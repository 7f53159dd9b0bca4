/*
 * Checks that notes for one book sync both ways against a stub backend. A note seeded on the
 * server is pulled into a local NotationStore, and a note saved only on the device is pushed. The
 * syncer is started for bh1, and the test waits until both effects show before it stops the
 * syncer. It then checks the store and reads the server's notes back through the same client.
 */
package com.dalnotix.android.note

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalnotix.s9object.Notation
import graph.GraphDatabase
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import testsupport.await
import testsupport.clientOn
import testsupport.online

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotationSyncerTest {
    private val server = BackendServer()

    @After
    fun stop() = server.stop()

    @Test
    fun pushesLocalNotesAndPullsTheUsersNotesOfTheBook() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The token tok1 maps to u1, and n9 belongs to u1 for bh1, so n9 is among the notes the
        // syncer should pull.
        server.seed(
            """{"accounts": [{"s9id": "u1", "username": "mara"}], "tokens": [{"accessToken": "tok1", "userId": "u1"}],
               "notations": [{"s9id": "n9", "userId": "u1", "producerId": "u1", "bundleHistoryId": "bh1", "exhibitId": "ex1",
                 "active": true, "lastModified": 5, "data": "from the server"}]}"""
        )
        val (client, apiStore) = clientOn(server, "tok1")
        val notes = NotationStore().apply { initialize(GraphDatabase(File(context.filesDir, "graph.db"))) }
        // This note has a client id and no server id, so it exists only on the device until the
        // syncer pushes it.
        notes.saveNotation(Notation().apply { clientId = "c1"; bundleHistoryId = "bh1"; exhibitId = "ex1"; data = "mine" })
        val connectivity = online(context)
        val syncer = NotationSyncer(notes, apiStore, connectivity, client)

        syncer.start("bh1")
        await { notes.getNotation("n9") != null && notes.getNotation("c1")?.needsPush == false }
        syncer.stop()

        assertEquals("from the server", notes.getNotation("n9")?.data)
        assertFalse(notes.getNotation("c1")!!.needsPush)
        // The sort makes the check independent of the order in which the server returns the notes.
        val onServer = client.apiService.getNotations("bh1", null).execute().body()!!.result!!
        assertEquals(listOf("from the server", "mine"), onServer.map { it.data }.sorted())
    }
}

package app.alnelor

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlneLorManagerTest {
    data class RecentCourse(val assignedCourseId: String? = null, val lastViewed: Long = 0, val userIds: List<String> = listOf())

    @Test
    fun recentCoursesAreStoredListenedToAndReadBack() {
        val alneLor = AlneLorManager.getInstance(ApplicationProvider.getApplicationContext<Application>())
        alneLor.ensureSignedIn()
        val courses = alneLor.jumpBackInCollection!!
        var heard: List<RecentCourse> = listOf()
        val registration = courses.orderBy("lastViewed", Query.Direction.DESCENDING).limit(2)
            .addSnapshotListener { snapshot, _ -> heard = snapshot!!.documents.map { it.toObject(RecentCourse::class.java)!! } }
        listOf(1L, 3L, 2L).forEach { courses.document("c$it").set(RecentCourse("c$it", it)) }
        courses.document("c3").update("userIds", FieldValue.arrayUnion("u1"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(RecentCourse("c3", 3, listOf("u1")), RecentCourse("c2", 2)), heard)
        registration.remove()
        courses.document("c3").delete()
        assertEquals(listOf("c1", "c2"), courses.get().result.documents.map { it.id })
    }
}

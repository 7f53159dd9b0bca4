package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (at most 10 s): the client answers on the main thread. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Closes a test's [screens] and runs their last frames, so that nothing of theirs keeps the main thread busy in the next test. */
fun close(screens: List<org.robolectric.android.controller.ActivityController<*>>) {
    screens.forEach { it.pause().stop().destroy() }
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
}

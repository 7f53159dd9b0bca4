package stubs.backend

import java.util.regex.Pattern

/**
 * Holds back the stand-in's answers to GET [path] until the returned release is called: a route put before the
 * stand-in's own one waits on the server (which frees its lock for every other request meanwhile), then answers as
 * that route does. The release takes the holding route out again.
 */
fun BackendServer.holdBack(path: String): () -> Unit = synchronized(this) {
    val field = { o: Any, name: String -> o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o) }
    @Suppress("UNCHECKED_CAST")
    val routes = field(this, "routes") as MutableList<Any>
    val own = field(routes.first { (field(it, "pattern") as Pattern).matcher(path).matches() }, "handler") as BackendServer.Handler
    var held = true
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    route("GET", path) { r -> while (held) (this as java.lang.Object).wait(20); own.handle(r) }
    val hold = routes.removeAt(routes.size - 1)
    routes.add(0, hold)
    val release: () -> Unit = { synchronized(this) { held = false; routes.remove(hold) } }
    release
}

package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers the repositories run on. */
object DispatcherProvider {
    fun io(): CoroutineDispatcher = Dispatchers.IO
}

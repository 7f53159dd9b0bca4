package testsupport

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import api.service.DalnotixApiClient
import com.dalnotix.api.ApiContext
import com.dalnotix.api.ApiContextStore
import com.dalnotix.api.Endpoint
import stubs.backend.BackendServer

/**
 * For tests on a bare Application: the app's API client pointed at [server] (started here), answering as the
 * returned store's ApiContext, which holds [token] for user u1.
 */
fun clientOn(server: BackendServer, token: String): Pair<DalnotixApiClient, ApiContextStore> {
    val context = ApplicationProvider.getApplicationContext<Context>()
    context.getSharedPreferences(DalnotixApiClient.PREFERENCES, 0).edit()
        .putString(DalnotixApiClient.BASE_URL_KEY, server.start(0)).commit()
    val apiContext = ApiContext(Endpoint.RELEASE_ENDPOINT, ApiContext.DEVICE_TYPE_ANDROID_NORMAL, "d1", false)
    apiContext.accessTokenContainer.accessToken = token
    apiContext.account.s9id = "u1"
    val store = object : ApiContextStore {
        override fun getApiContext() = apiContext
        override fun setApiContext(context: ApiContext) {}
    }
    return DalnotixApiClient(context, null).apply { resetServices(store) } to store
}

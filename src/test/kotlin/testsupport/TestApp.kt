package testsupport

import android.content.ComponentName
import android.provider.Settings
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import java.nio.file.Paths
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The app under test: DalnotixApplication itself, started as a device starts it. Before its onCreate the host does
 * what Robolectric leaves out: FirebaseInitProvider's initialisation (Robolectric starts no providers), and Firebase
 * Sessions' own service is marked unbindable (Robolectric would answer the bind with an empty binder). The backend
 * setting points at the stand-in, shared by all tests of a run and seeded from stubs/seed.json.
 */
class TestApp : DalnotixApplication() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        // The Firebase project's platform data: the Ask gateway's key (the seed's aiApiKey), which the login copies to the device.
        FirebaseFirestore.getInstance().collection("platformData").document("AskDalnotix").set(mapOf("awsApiKey" to "dev-ai-key"))
        shadowOf(this).declareComponentUnbindable(ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"))
        // A new process has no service locator or feature holder yet; tests share one JVM, so the last test's ones (bound to its app) go.
        ServiceLocator.Companion::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        OrgFeaturesLiveData::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Animations off, as on a test device: a spinner that animates forever would keep the looper from idling.
        Settings.Global.putFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        getSharedPreferences("dalnotix_api", MODE_PRIVATE).edit().putString("base_url", backend.baseUrl()).commit()
        super.onCreate()
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            // Firebase Sessions messages its own service, which the host can't bind: that failure is the host's.
            if (e.stackTrace.any { it.className.startsWith("com.google.firebase.sessions") }) e.printStackTrace()
            else appHandler?.uncaughtException(thread, e)
        }
    }

    companion object {
        val backend: BackendServer by lazy { BackendServer().apply { start(0); seed(Paths.get("stubs/seed.json")) } }
    }
}

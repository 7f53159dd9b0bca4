package testsupport

import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.serviceLocator.DefaultServiceLocator
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.google.firebase.FirebaseApp
import java.nio.file.Paths
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The app under test: DalnotixApplication itself, started as a device starts it. Before its onCreate the host does
 * what Robolectric leaves out: FirebaseInitProvider's initialisation (Robolectric starts no providers), and the bind of Firebase
 * Sessions' own service is answered by a messenger that takes its messages (Robolectric would answer with an empty
 * binder, and Sessions' send would throw on a background thread, where Crashlytics ends the VM). Statics outlive an
 * app in a JVM of tests, not a process: the service locator is made anew for each app. The backend
 * setting points at the stand-in, shared by all tests of a run and seeded from stubs/seed.json.
 */
class TestApp : DalnotixApplication() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        shadowOf(this).setComponentNameAndServiceForBindService(ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"),
            Messenger(Handler(Looper.getMainLooper())).binder)
        getSharedPreferences("dalnotix_api", MODE_PRIVATE).edit().putString("base_url", backend.baseUrl()).commit()
        super.onCreate()
        ServiceLocator.swap(DefaultServiceLocator(this))
    }

    companion object {
        val backend: BackendServer by lazy { BackendServer().apply { start(0); seed(Paths.get("stubs/seed.json")) } }
    }
}

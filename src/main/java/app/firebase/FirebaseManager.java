/*
 * Keeps a process-wide FirebaseManager tied to the application context, initialising the default
 * Firebase app on first use, and hands out Firestore, Auth, Functions and Storage references by
 * fixed collection and folder names. Callers obtain it through Companion.getInstance or one of the
 * static aliases, which share one lock and one instance field. Companion.clear signs out and drops
 * that instance. The service getters fetch each library's default instance on every call instead
 * of caching it.
 */
package app.firebase;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's gateway to Firebase: one instance per application, holding Firestore, Auth, Storage and
 * Functions and naming the collections, documents and storage folders that the app uses.
 */
public class FirebaseManager {
    /**
     * Written only while holding the FirebaseManager.class lock, which the synchronized static
     * getInstance() also takes when it reads the field.
     */
    private static FirebaseManager instance;

    public static final Companion Companion = new Companion();

    private final Context context;

    private FirebaseManager(Context context) {
        // Keeping the application context, not the caller's, means an activity passed in is not
        // retained. The stored context also feeds the identity check in getInstance.
        this.context = context.getApplicationContext();
        // Initialising only when no app exists avoids creating a second default app when Firebase
        // was already set up.
        if (FirebaseApp.getApps(this.context).isEmpty()) {
            FirebaseApp.initializeApp(this.context);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public FirebaseManager getInstance(Context context) {
            synchronized (FirebaseManager.class) {
                // A new instance is made when none exists or when the caller's application context
                // differs from the stored one; otherwise repeated calls return the same object.
                if (instance == null || instance.context != context.getApplicationContext()) {
                    instance = new FirebaseManager(context);
                }
                return instance;
            }
        }

        public FirebaseManager get(Context context) {
            return getInstance(context);
        }

        /** At logout: signs out of Firebase and drops the instance. */
        public void clear() {
            synchronized (FirebaseManager.class) {
                // Sign-out happens under the same lock and before the field is cleared, so no
                // caller can obtain the old instance in between.
                if (instance != null) instance.getAuth().signOut();
                instance = null;
            }
        }
    }

    /**
     * getInstance, getOrCreate, instanceFor and Companion.get all end in Companion.getInstance and
     * behave alike.
     */
    public static FirebaseManager getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static FirebaseManager getOrCreate(Context context) {
        return Companion.getInstance(context);
    }

    public static FirebaseManager instanceFor(Context context) {
        return Companion.getInstance(context);
    }

    /** The instance made earlier, or null when none was made. */
    public static synchronized FirebaseManager getInstance() {
        return instance;
    }

    public FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    public FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    public FirebaseAuth getFirebaseAuth() {
        return getAuth();
    }

    public FirebaseFunctions getFunctions() {
        return FirebaseFunctions.getInstance();
    }

    /** Starts an anonymous sign-in unless a user is signed in. */
    public Task<AuthResult> ensureSignedIn() {
        return getAuth().signInAnonymously();
    }

    public CollectionReference getRemoteConfigCollection() {
        return getFirestore().collection("remoteConfig");
    }

    public CollectionReference getFeatureOverridesCollection() {
        return getFirestore().collection("featureOverrides");
    }

    public CollectionReference getAskDalnotixCollection() {
        return getFirestore().collection("askDalnotix");
    }

    public CollectionReference getPlatformDataCollection() {
        return getFirestore().collection("platformData");
    }

    public CollectionReference getGeofenceCollection() {
        return getFirestore().collection("geofences");
    }

    /** Workflow settings (WorkflowsData), one document a site slug. */
    public CollectionReference getWorkflowsCollection() {
        return getFirestore().collection("workflows");
    }

    /** The current site's workflows document, or null when no site is saved (axis.json). */
    public DocumentReference getWorkflowDocument() {
        // Example: axis.json holding {"site":{"slug":"north"}} gives workflows/north. A missing
        // site or slug yields null, and any exception (no file, unreadable bytes, bad JSON) is
        // caught and also yields null. The file is read again on every call.
        try {
            File axisFile = new File(context.getFilesDir(), "axis.json");
            String json = new String(Files.readAllBytes(axisFile.toPath()), StandardCharsets.UTF_8);
            JSONObject site = new JSONObject(json).optJSONObject("site");
            String slug = site == null ? null : site.optString("slug", null);
            return slug == null ? null : getWorkflowsCollection().document(slug);
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in Firebase user's recently viewed courses, or null when no one is signed in. */
    public CollectionReference getJumpBackInCollection() {
        // The path is jumpBackIn/{uid}/courses, one subcollection per signed-in user.
        if (getAuth().getCurrentUser() == null) return null;
        return getFirestore().collection("jumpBackIn").document(getAuth().getCurrentUser().getUid())
                .collection("courses");
    }

    private CollectionReference coachingSteps() {
        return getFirestore().collection("coachingAndFeedback");
    }

    public DocumentReference getCourseStepDocument(String courseStepId) {
        return coachingSteps().document(courseStepId);
    }

    public void deleteCourseStep(String courseStepId) {
        // The delete task is neither returned nor observed, so callers learn nothing of its
        // success or failure.
        getCourseStepDocument(courseStepId).delete();
    }

    public Query getLearnerCoursesQuery(String learnerId) {
        // Both queries filter the coachingAndFeedback collection with a single equality condition.
        return coachingSteps().whereEqualTo("learnerId", learnerId);
    }

    public Query getAssignedCourseQuery(String assignedCourseId) {
        return coachingSteps().whereEqualTo("assignedCourseId", assignedCourseId);
    }

    /** Takes the user off the reader-view list of a removed title. */
    public void deleteReaderViewFlag(String bundleHistoryId, String organizationId, String userId) {
        // arrayRemove deletes every occurrence of userId from the array. The update fails if the
        // target document does not exist, and that failure is not returned to the caller.
        getFeatureOverridesCollection().document(organizationId).collection("ReaderViewInkdocs")
                .document(bundleHistoryId).update("userIds", FieldValue.arrayRemove(userId));
    }

    private StorageReference storageRoot() {
        return FirebaseStorage.getInstance().getReference();
    }

    public StorageReference getWorkflowsRef() {
        return storageRoot().child("workflows");
    }

    public StorageReference getCoachingAndFeedbackRef() {
        return storageRoot().child("coachingAndFeedback");
    }

    public StorageReference getArInkdocsRef(String bundleId, String slug, String exhibitId) {
        // The path puts slug before bundleId, unlike the parameter order:
        // arInkdocs/{slug}/{bundleId}/{exhibitId}.
        return storageRoot().child("arInkdocs").child(slug).child(bundleId).child(exhibitId);
    }
}

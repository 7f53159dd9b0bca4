package app.prefs;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;
import com.dalnotix.android.utils.ExternalStorageUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.Endpoint;
import com.dalnotix.commons.CryptoUtils;
import com.dalnotix.commons.FileUtils;

import graph.GraphDatabase;
import com.google.gson.Gson;
import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;

/**
 * Per-user state: the profile directory, the shared and external bundle directories, the object
 * graph holding preferences, and the API context kept in an encrypted login.db.
 */
public class UserProfile implements ApiContextStore {


    private static final String LOG_TAG = "h";


    private ApiContext apiContext;
    private boolean contextValid;
    private final Context context;
    private File contentDir; //holds downloaded content bundles


    private GraphDatabase objectGraph;
    private boolean endpointChanged;
    private String userProfileId;
    private File profileDir;

    /**
     * Store image assets here.
     */
    private File imageAssetsDir;
    private File loginDbFile;
    private PreferencesStore preferencesStore;
    /**
     * Kept so updateEndpoint() can build a new ApiContext with the same credentials.
     */
    private String clientKey;
    private String clientSecret;
    private File externalProfileDir;
    private File externalBundlesDir;
    private Map cache;


    //region Constructors

    @SneakyThrows
    public UserProfile(Context context, String userProfileId, String clientKey, String clientSecret,
                       Endpoint endpoint, boolean verifySSL) {

        this.userProfileId = userProfileId;

        this.context = context;

        profileDir = UserProfile.getProfileDir(context, userProfileId);
        externalProfileDir = UserProfile.getExternalProfileDir(context, this.userProfileId);
        FirebaseCrashlytics.getInstance().setCustomKey("external_user_profile_dir",
                externalProfileDir != null ? externalProfileDir.getAbsolutePath() : null );

        // The constructor never creates the profile directory; create() does that before calling
        // it.
        if (!profileDir.exists()) {
            throw new FileNotFoundException("User profile directory does not exist: " + profileDir);
        }
        if (!profileDir.isDirectory()) {
            throw new IOException("Path for user profile is not a directory: " + profileDir);
        }

        // Shared by all profiles. The same path is built in getBundlesDir(), so the two must stay
        // in sync.
        final File baseContentDir = new File(context.getFilesDir(), "dalnotix-content");
        contentDir = new File(baseContentDir, "bundles");
        externalBundlesDir = (externalProfileDir != null) ?
                new File(externalProfileDir, "bundles") : null;
        imageAssetsDir = new File(profileDir, "image-assets");
        loginDbFile = new File(profileDir, "login.db");
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;

        // initialize api context
        this.apiContext = new ApiContext(endpoint, clientKey, clientSecret, verifySSL);
        // api context is valid but has not been synchronized yet
        contextValid = true;
        // it can't have been changed (yet), but we set the changed flag anyway
        endpointChanged = !apiContext.getEndpoint().equals(endpoint);

        // initialize content info cache
        cache = new HashMap();

        // Initialize object database
        File objectGraphFile = new File(profileDir, "objects.db");
        objectGraph = new GraphDatabase(objectGraphFile);
        // Open failures are only logged; construction continues and load() below runs on this
        // graph.
        try {
            objectGraph.open();
        } catch (CorruptDatabaseException corrupt){
            LogUtils.logErrorWithThrowable(LOG_TAG, "DB corrupted opening graph", corrupt);
        } catch (InvalidOperationException opError){
            LogUtils.logErrorWithThrowable(LOG_TAG, "Error opening graph", opError);
        }

        preferencesStore = new PreferencesStore();
        preferencesStore.load(objectGraph);
        FirebaseCrashlytics.getInstance().setCustomKey("store_books_on_sd_card", preferencesStore.getStoreBooksOnSdCard());
    }

    /**
     * Factory method to create a new user profile with a new UUID.
     */
    @SneakyThrows
    public static UserProfile create(Context context, String clientKey, String clientSecret,
                                     Endpoint endpoint, boolean verifySSL){
        // The id is "profile-" plus the first 8 characters of a random UUID, which are hex digits.
        String userProfileId = "profile-" + UUID.randomUUID().toString().substring(0,8);
        File profileDir = UserProfile.getProfileDir(context, userProfileId);
        // An existing directory is refused rather than reused; the exception is thrown undeclared
        // through @SneakyThrows.
        if (profileDir.exists()){
            throw new IOException("User profile directory already exists: " +
                    profileDir.toString());
        }
        if (!profileDir.mkdirs()) {
            throw new IOException("Failed to create user profile directory: " +
                    profileDir.toString());
        }
        return new UserProfile(context, userProfileId, clientKey, clientSecret, endpoint, verifySSL);
    }
    //endregion


    //region getters setters


    //region crypto methods

    /** derive a cipher key from the profile directory path */
    private byte[] deriveCipherKey() {
        // Both keys depend on the absolute profile path. A profile moved to another path no longer
        // passes the MAC check, and sync() then rewrites login.db. The first 16 of the 32 digest
        // bytes form the cipher key.
        String keyMaterial = "magic" + profileDir.getAbsolutePath() + "magic";
        byte[] digest = CryptoUtils.digest(keyMaterial, "SHA-256");
        return Arrays.copyOf(digest, 16);
    }

    /** derive a MAC key from the profile directory path */
    private byte[] deriveMacKey() {
        // The suffix differs from the cipher key material, so the two keys differ; the full
        // 32-byte digest is the MAC key.
        String keyMaterial = "magic" + profileDir.getAbsolutePath() + "magicmagic";
        return CryptoUtils.digest(keyMaterial, "SHA-256");
    }

    //endregion


    public static File getExternalProfileDir(Context context, String userProfileId) {
        File externalFilesDir = ExternalStorageUtils.findExternalFilesDir(context);
        // Null when no external files directory is found; externalBundlesDir is then null as well.
        if (externalFilesDir == null) { return null; }
        return new File(externalFilesDir, userProfileId);
    }


    /**
     * Get the root content directory SHARED between all user profiles.
     */
    public static File getBundlesDir(Context context) {
        StringBuilder path = new StringBuilder(context.getFilesDir().getAbsolutePath());
        path.append(File.separator);
        path.append("dalnotix-content");
        return new File(path.toString(), "bundles");
    }


    /**
     * Get an object representing user profile directory for the caller.
     */
    public static File getProfileDir(Context context, String userProfileId) {
        File rootProfileDir = context.getFilesDir();
        return new File(rootProfileDir, userProfileId);
    }


    private void moveLegacyBundles() {
        // A bundles folder inside the profile directory, if present, replaces the shared
        // directory. The shared directory is deleted first, taking any bundles already in it for
        // every profile, so the rename has no existing target.
        File legacyBundlesDir = new File(getProfileDir(context, userProfileId), "bundles");
        if (legacyBundlesDir.exists()) {
            try {
                FileUtils.deleteRecursively(contentDir);
            } catch (IOException e1) {
                Log.w(LOG_TAG, "Unable to delete content bundle root", e1);
            }
            if (!legacyBundlesDir.renameTo(contentDir)) {
                Log.w(LOG_TAG, "Error moving content to global directory");
            } else {
                LogUtils.logDebug(LOG_TAG, "All bundles moved to global directory");
            }
        }
    }


    private ApiContext readApiContext() throws IOException {
        ApiContext apiContext = null;
        if (!loginDbFile.exists() || loginDbFile.isDirectory())
            return apiContext; // no API context stored for this profile

        //get known length
        long size = loginDbFile.length();
        // The login.db layout is a 16-byte IV, then the ciphertext, then a 32-byte MAC. Anything
        // under 80 bytes, meaning less than 32 bytes of ciphertext, is treated as corrupt.
        if (size < 16 + 32 + 32) {
            return null; // file is corrupt
        }

        byte[] iv = new byte[16]; // 16 bytes
        // Everything between the IV and the MAC is ciphertext; for example, a 112-byte file gives
        // 112 - 48 = 64 bytes.
        int cipherTextSize = (int) (size - (16 + 32));
        byte[] cipherText = new byte[cipherTextSize];
        byte[] mac = new byte[32]; // 32 bytes

        FileInputStream fs = new FileInputStream(loginDbFile);
        fs.read(iv);
        fs.read(cipherText);
        fs.read(mac);
        fs.close();

        final Cipher cipher;
        try {
            cipher = CryptoUtils.createCipher(deriveCipherKey(), iv, false);
        } catch (GeneralSecurityException e) {
            LogUtils.logErrorWithThrowable(LOG_TAG, "Error reading file: " + loginDbFile, e);
            return null;
        }
        if (cipher == null)
            return null;

        final Mac mac_impl;
        try {
            mac_impl = CryptoUtils.createMac(deriveMacKey());
        } catch (GeneralSecurityException e) {
            LogUtils.logErrorWithThrowable(LOG_TAG, "Error reading file: " + loginDbFile, e);
            return null;
        }
        if (mac_impl == null)
            return null;

        // check mac
        if (!Arrays.equals(mac_impl.doFinal(cipherText), mac)) {
            LogUtils.logError(LOG_TAG, "File corrupt: " + loginDbFile);
            return null;
        }
        ByteArrayInputStream bs = new ByteArrayInputStream(cipherText);
        CipherInputStream cs = new CipherInputStream(bs, cipher);
        InputStreamReader is = new InputStreamReader(cs);
        Gson jsonMapper = new Gson();
        try {
            apiContext = (ApiContext) jsonMapper.fromJson(is, ApiContext.class);
        } catch (JsonParseException e) {
            LogUtils.logError(LOG_TAG, "Cannot parse file: " + loginDbFile.getAbsolutePath());
        }
        is.close();

        return apiContext;
    }


    /** Verify that a profile has really been created. */
    public static boolean profileExists(Context context, String profileName) {
        if (profileName != null) {
            // A null name yields false without a path lookup.
            return getProfileDir(context, profileName).exists();
        }
        return false;
    }


    private void writeApiContext() throws IOException {
        byte[] iv = new byte[16]; // 16 bytes
        // A fresh random IV is made on every write. It is stored in front of the ciphertext so
        // reads can recover it.
        new SecureRandom().nextBytes(iv);

        Cipher cipher;
        try {
            cipher = CryptoUtils.createCipher(deriveCipherKey(), iv, true);
        } catch (GeneralSecurityException e) {
            LogUtils.logErrorWithThrowable(LOG_TAG, "Error writing file: " + loginDbFile, e);
            return;
        }
        if (cipher == null)
            return;

        Mac mac;
        try {
            mac = CryptoUtils.createMac(deriveMacKey());
        } catch (GeneralSecurityException e) {
            LogUtils.logErrorWithThrowable(LOG_TAG, "Error writing file: " + loginDbFile, e);
            return;
        }
        if (mac == null)
            return;

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        CipherOutputStream cs = new CipherOutputStream(bs, cipher);
        OutputStreamWriter os = new OutputStreamWriter(cs);
        Gson jsonMapper = new Gson();
        jsonMapper.toJson(apiContext, os);
        // Closing the writer closes the CipherOutputStream, which finishes the cipher and writes
        // the last block; the byte array must only be taken after this.
        os.close();

        byte[] cipherText = bs.toByteArray();
        byte[] tag = mac.doFinal(cipherText);

        // Same order readApiContext() expects: IV, ciphertext, tag.
        FileOutputStream fs = new FileOutputStream(loginDbFile);
        fs.write(iv);       // 16 bytes
        fs.write(cipherText);
        fs.write(tag);      // 32 bytes
        fs.close();
    }


    public File getContentDir() {
        return contentDir;
    }


    public String getUserProfileId() {
        return userProfileId;
    }


    public File getExternalBundlesDir() {
        return externalBundlesDir;
    }
    //endregion


    /**
     * Closes the object graph when this profile is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (objectGraph != null) {
                objectGraph.close();
                objectGraph = null;
            }
        } finally {
            super.finalize();
        }

    }


    @Override
    public ApiContext getApiContext() {
        return apiContext;
    }


    public GraphDatabase getObjectGraph() {
        return objectGraph;
    }


    public File getImageAssetsDir() {
        return imageAssetsDir;
    }


    public PreferencesStore getPreferencesStore() { return preferencesStore; }


    /**
     * Update the user profile endpoint.
     *
     * If the endpoint has been changed from what was saved in the login db file previously,
     * the new login info will be saved to disk.
     */
    public void updateEndpoint(Endpoint endpoint, boolean verifySSL) {
        // Built from the stored client key and secret. setApiContext() marks the endpoint changed,
        // so sync() writes login.db.
        ApiContext apiContext = new ApiContext(endpoint, clientKey, clientSecret, verifySSL);
        setApiContext(apiContext);
        try {
            sync();
        } catch (Exception e) {
            // sync() throws IOException undeclared; only that one is ignored
            if (!(e instanceof IOException)) {
                throw e;
            }
        }
    }


    /**
     * Flush all current state to the profile directory.
     *
     * Creates the content and image asset directories if they don't exist.
     * @throws IOException if the profile is invalid or the login file couldn't be written.
     */
    @SneakyThrows
    public void sync() {
        if (profileDir == null) {
            throw new IOException("Cannot synchronize an invalid user profile");
        }
        // create root content directory if it doesn't currently exist
        if (contentDir.exists() && !contentDir.isDirectory()) {
            contentDir.delete();
        }
        if (!contentDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            contentDir.mkdirs();
        }
        // Runs after contentDir has been created, so the delete inside it is what clears the way
        // for the rename.
        moveLegacyBundles();

        // Create sdcard content directory if it exists; doesn't matter if settings say use device
        if (ExternalStorageUtils.isWritableDirectory(externalBundlesDir)) {
            if (externalBundlesDir.exists() && !externalBundlesDir.isDirectory()) {
                externalBundlesDir.delete();
            }
            if (!externalBundlesDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                externalBundlesDir.mkdirs();
            }
        }

        // create image assets directory if it doesn't currently exist
        if (!imageAssetsDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            imageAssetsDir.mkdirs();
        }

        // write login db
        if (!loginDbFile.exists() || endpointChanged) {
            // always write out non-existent login.db
            writeApiContext();
            endpointChanged = false;
            // contextValid is set true only in the constructor, so login.db is read back at most
            // once per instance. After that, a sync writes only when endpointChanged is set.
            contextValid = false;
        } else if (contextValid) {
            // synchronize api context (note: safe only on single threaded access)
            contextValid = false;
            endpointChanged = false;
            ApiContext apiContext = readApiContext();
            if (apiContext == null || !this.apiContext.getEndpoint().equals(apiContext.getEndpoint())) {
                // login file unreadable or endpoint differs; rewrite login file
                writeApiContext();
            } else {
                // use api context read from file
                this.apiContext = apiContext;
            }
        }

    }


    @Override
    public void setApiContext(ApiContext apiContext) {
        // Forces the next sync() to rewrite login.db even if the file exists.
        this.apiContext = apiContext;
        endpointChanged = true;
    }
}

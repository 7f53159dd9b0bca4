/*
 * Stores and loads platform data as JSON in encrypted shared preferences. The preferences and a
 * single editor are created once in init and are shared by every later load and save. When
 * creating them fails, both stay null. In that case loads return a default AskDalnotixPlatformData
 * and saves do nothing, so the class never throws on a missing keystore.
 */
package app.ask

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.dalnotix.android.ask.api.AskDalnotixPlatformData
import com.dalnotix.android.utils.LogUtils
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import java.io.IOException
import java.security.GeneralSecurityException

class PlatformDataProvider(applicationContext: Context) {
  companion object

  private val context: Context = applicationContext
  /**
   * prefs stays null when EncryptedSharedPreferences.create throws. loadPlatformData then sees a
   * null json and returns the default data.
   */
  private var prefs: SharedPreferences? = null
  private var prefsEditor: SharedPreferences.Editor? = null

  init {
    try {
      prefs = EncryptedSharedPreferences.create(
          "com.dalnotix.android.PlatformData",
          MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
          applicationContext,
          EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
          EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
      // One editor is kept and reused by every savePlatformData call rather than being created per
      // save.
      prefsEditor = prefs?.edit()
    } catch (e: GeneralSecurityException) {
      // there was some problem getting/creating the Keystore or MasterKey, so just fall back to a
      // null editor meaning nothing will be written to the filesystem.
      Firebase.crashlytics.recordException(e)
    } catch (e: IOException) {
      Firebase.crashlytics.recordException(e)
    }
  }

  /**
   * Parses again on every call, with no caching. A missing key, a null prefs, or JSON that fails
   * to parse all yield a fresh default AskDalnotixPlatformData.
   */
  private fun loadPlatformData(): AskDalnotixPlatformData {
    val json = prefs?.getString("com.dalnotix.android.ask.ASK_DALNOTIX_DATA_KEY", null)
    try {
      if (json != null) {
        // The anonymous TypeToken subclass gives Gson the full target type. The !! throws if Gson
        // returns null for JSON such as the literal null, and that NullPointerException is not
        // caught here.
        return Gson().fromJson<AskDalnotixPlatformData>(
            json, PlatformDataTypeToken().type)!!
      }
    } catch (e: JsonSyntaxException) {
      LogUtils.logDebug("PlatformDataProvider", e.message ?: "JsonSyntaxException handling " +
          "PlatformData")
    } catch (e: JsonParseException) {
      LogUtils.logDebug("PlatformDataProvider", e.message ?: "JsonParseException handling " +
          "PlatformData")
    }
    return AskDalnotixPlatformData()
  }

  /**
   * Each call reads and parses the stored JSON again, so it reflects the most recent saved value.
   */
  fun getAwsApiKey(): String {
    return loadPlatformData().awsApiKey
  }

  /**
   * sets the given [AskDalnotixPlatformData] to encrypted shared preferences and applies it.
   */
  fun savePlatformData(askDalnotixPlatformData: AskDalnotixPlatformData) {
    // When init failed, prefsEditor is null and the save is skipped. apply writes in the
    // background, while the in-memory preferences see the new value immediately.
    prefsEditor?.run {
      val json = Gson().toJson(askDalnotixPlatformData)
      putString("com.dalnotix.android.ask.ASK_DALNOTIX_DATA_KEY", json)
      apply()
    }
  }

  internal class PlatformDataTypeToken : TypeToken<AskDalnotixPlatformData>() {}
}

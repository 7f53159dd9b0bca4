/*
 * Registers a provider named AndroidKeyStore whose KeyStore and AES KeyGenerator services share
 * one in-memory alias map. A key that the generator makes under a KeyGenParameterSpec's alias is
 * therefore what the store's getKey later returns for that alias. install has to run before
 * anything asks for the provider. Keys last only as long as the JVM: load and store do nothing,
 * and no certificate is ever kept.
 */
package testsupport

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Robolectric has no "AndroidKeyStore": this provider keeps the app's AES keys in memory, so that
 * EncryptedSharedPreferences (the Ask platform data) works. Install it before the Application starts.
 */
object AndroidKeyStoreStandIn {
    /**
     * Insertion-ordered, so engineAliases lists aliases in the order they were first set; every
     * Store and AesGenerator instance reads and writes this one map.
     */
    private val keys = Collections.synchronizedMap(LinkedHashMap<String, Key>())

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        // No creation time is stored, so a present alias reports the current time on each call.
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        // A snapshot of the aliases, so entries removed while the caller iterates don't change the
        // enumeration.
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) {}
        /**
         * Only a KeyGenParameterSpec is accepted: any other spec fails the cast with
         * ClassCastException, and a null one fails as well.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        /**
         * The spec-taking init must come first; after either of the other inits, spec stays null
         * and spec!! throws. The key comes from the platform's plain AES generator at the spec's
         * size (a 256 spec gives an AES-256 key) and replaces any key already stored under the
         * spec's keystoreAlias.
         */
        override fun engineGenerateKey(): SecretKey {
            val generator = KeyGenerator.getInstance("AES").apply { init(spec!!.keySize) }
            return generator.generateKey().also { keys[spec!!.keystoreAlias] = it }
        }
    }

    fun install() {
        // A second call, or a provider already registered under this name, leaves the existing
        // provider in place.
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests") {
            init {
                // newInstance builds the Store directly instead of loading the class by name, so
                // each getInstance gets a fresh Store over the same shared map.
                putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
                    override fun newInstance(parameter: Any?) = Store()
                })
                putService(object : Service(this, "KeyGenerator", "AES", AesGenerator::class.java.name, null, null) {
                    override fun newInstance(parameter: Any?) = AesGenerator()
                })
            }
        })
    }
}

/*
 * Manages one RSA key pair held in the Android keystore under a fixed alias and uses it for PKCS#1
 * encryption and decryption. init stores the application context and creates the pair on first
 * run, using KeyGenParameterSpec on API 23 and up and KeyPairGeneratorSpec below that. Each key
 * lookup opens the keystore afresh and reads the alias entry, so the pair must exist before
 * getPublicKey, getPrivateKey or the cipher methods are used. Separately, SERVICE_PUB_KEY holds a
 * Base64 key that getServicePubKey parses into a PublicKey.
 */
package com.quavitia.base_security_android.utils

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal
import org.apache.commons.codec.binary.Base64

class RsaKeyManageUtils {

    companion object {

        private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        /**
         * The pair is looked up only by this alias, so renaming it makes init generate a new pair,
         * and data encrypted under the old pair can no longer be decrypted.
         */
        private const val KEY_ALIAS = "rsa_keypair_alias"
        private const val RSA_ALGORITHM = "RSA"

        /**
         * Set by init; only the pre-M generator reads it, and init sets it before
         * ensureKeyPairExists runs.
         */
        private lateinit var appContext: Context

        /**
         * Must hold a Base64 X.509-encoded RSA public key before getServicePubKey is called;
         * otherwise parsing throws.
         */
        var SERVICE_PUB_KEY: String = ""

        fun getServicePubKey(): PublicKey {
            return getPublicKeyFromBase64(SERVICE_PUB_KEY)
        }

        /**
         * Call once before any other key use; keystore failures surface as RuntimeException.
         */
        fun init(context: Context) {
            this.appContext = context.applicationContext
            ensureKeyPairExists()
        }

        private fun ensureKeyPairExists() {
            try {
                // AndroidKeyStore must be loaded with null before it is queried; the pair is
                // generated only when the alias is missing, so later runs reuse the stored pair.
                val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
                if (!keyStore.containsAlias(KEY_ALIAS)) {
                    generateRSAKeyPair()
                }
            } catch (e: Exception) {
                throw RuntimeException("Keystore初始化失败", e)
            }
        }

        private fun generateRSAKeyPair() {
            try {
                // The build version selects the spec API, because KeyGenParameterSpec requires API
                // 23 (M).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    generateRSAKeyPairMPlus()
                } else {
                    generateRSAKeyPairPreM()
                }
            } catch (e: Exception) {
                throw RuntimeException("RSA密钥对生成失败", e)
            }
        }

        @RequiresApi(Build.VERSION_CODES.M)
        private fun generateRSAKeyPairMPlus() {
            val keyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER
            )
            // Keystore keys may be used only with the purposes, block modes and paddings declared
            // here, which match the RSA/ECB/PKCS1Padding ciphers below; changing one without the
            // other makes cipher init fail.
            val parameterSpec = KeyGenParameterSpec.Builder(
                KEY_ALIAS, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
            ).apply {
                setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                setKeySize(2048)
            }.build()
            keyPairGenerator.initialize(parameterSpec)
            keyPairGenerator.generateKeyPair()
        }

        private fun generateRSAKeyPairPreM() {
            val keyPairGenerator = KeyPairGenerator.getInstance(
                RSA_ALGORITHM, KEYSTORE_PROVIDER
            )
            // The pre-M spec needs a self-signed certificate subject, serial and validity window;
            // the window runs from now to 20 years ahead, so a pair generated in year N is valid
            // until year N+20.
            val startDate = Calendar.getInstance().time
            val endDate = Calendar.getInstance().apply {
                add(Calendar.YEAR, 20)
            }.time

            val parameterSpec = KeyPairGeneratorSpec.Builder(appContext)
                .setAlias(KEY_ALIAS)
                .setSubject(X500Principal("CN=$KEY_ALIAS"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(startDate)
                .setEndDate(endDate)
                .setKeySize(2048)
                .build()
            keyPairGenerator.initialize(parameterSpec)
            keyPairGenerator.generateKeyPair()
        }

        fun getPrivateKey(): PrivateKey {
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                // getEntry returns null when the alias is missing, so the cast throws and the
                // error is rethrown as RuntimeException.
                val key = keyStore.getEntry(KEY_ALIAS, null)
                return (key as KeyStore.PrivateKeyEntry).privateKey
            } catch (e: Exception) {
                throw RuntimeException("获取私钥失败", e)
            }
        }

        fun getPublicKeyBase64(): String {
            // Returns the X.509 encoding of the keystore public key as Base64, a form that
            // getPublicKeyFromBase64 can parse back.
            return Base64.encodeBase64String(getPublicKey().encoded)
        }

        fun getPublicKey(): PublicKey {
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                val key = keyStore.getEntry(KEY_ALIAS, null)
                // The public key is read from the certificate stored with the private key entry.
                return (key as KeyStore.PrivateKeyEntry).certificate.publicKey
            } catch (e: Exception) {
                throw RuntimeException("获取公钥失败", e)
            }
        }


        fun encryptWithPublicKey(data: ByteArray): ByteArray {
            try {
                val cipher =
                    Cipher.getInstance("RSA/ECB/PKCS1Padding") // 使用 ECB/PKCS1Padding 模式
                cipher.init(Cipher.ENCRYPT_MODE, getPublicKey())
                // PKCS#1 padding costs 11 bytes, so a 2048-bit key accepts at most 245 bytes of
                // data; longer input fails and is rethrown.
                return cipher.doFinal(data)
            } catch (e: Exception) {
                throw RuntimeException("RSA加密失败", e)
            }
        }

        fun decryptWithPrivateKey(encryptedData: ByteArray): ByteArray {
            try {
                val cipher =
                    Cipher.getInstance("RSA/ECB/PKCS1Padding") // 使用 ECB/PKCS1Padding 模式
                cipher.init(Cipher.DECRYPT_MODE, getPrivateKey())
                // Decrypts with the keystore private key, so the data must have been encrypted
                // with this device's public key; padding errors are rethrown as RuntimeException.
                return cipher.doFinal(encryptedData)
            } catch (e: Exception) {
                throw RuntimeException("RSA解密失败", e)
            }
        }

        private fun getPublicKeyFromBase64(keyBase64: String): PublicKey {
            val keyBytes = Base64.decodeBase64(keyBase64)
            val keyFactory = KeyFactory.getInstance("RSA")
            // The Base64 text is decoded and read as an X.509 SubjectPublicKeyInfo structure.
            val keySpec = X509EncodedKeySpec(keyBytes)
            return keyFactory.generatePublic(keySpec)
        }

        private fun getPrivateKeyFromBase64(keyBase64: String): PrivateKey {
            val keyBytes = Base64.decodeBase64(keyBase64)
            val keyFactory = KeyFactory.getInstance("RSA")
            // Same decoding as getPublicKeyFromBase64, but the bytes are read as a PKCS#8 private
            // key.
            val keySpec = PKCS8EncodedKeySpec(keyBytes)
            return keyFactory.generatePrivate(keySpec)
        }
    }
}

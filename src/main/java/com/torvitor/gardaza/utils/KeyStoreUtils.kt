/*
 * Keeps an AES key and an RSA key pair in the Android keystore under fixed aliases and uses them
 * to protect small values. The AES path encrypts a string with CBC/PKCS7 and stores the ciphertext
 * and the IV as Base64 entries in the secure_prefs SharedPreferences file, then reverses this on
 * read. The RSA path encrypts bytes with the public key and decrypts with the private key. A
 * generate method must run before any get, encrypt or decrypt call, because lookups cast the
 * keystore entry and throw when the alias is absent.
 */
package com.torvitor.gardaza.utils

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class KeyStoreUtils {

    /**
     * The Android keystore must be loaded with load(null) before it can be queried; a failure is
     * logged and rethrown, so no instance exists without a usable keystore.
     */
    private val keyStore: KeyStore = try {
        KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
    } catch (e: Exception) {
        LogUtils.log("Failed to initialize KeyStore: ${e.message}")
        e.printStackTrace()
        throw e
    }

    companion object {
        const val SHARED_PREFS_NAME = "secure_prefs"
        const val AES_KEY_ALIAS = "my_aes_key_alias"
        private const val RSA_KEY_ALIAS = "my_rsa_key_alias"
        private const val RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"

        /**
         * Built on first access; if construction throws, that caller gets the exception and a
         * later access tries again.
         */
        val share: KeyStoreUtils by lazy { KeyStoreUtils() }

    }

    // 生成 AestoKeystore
    fun generateAESKey() {
        try {
            LogUtils.log("Generating AES key with alias: $AES_KEY_ALIAS")
            // The key is created inside the keystore, so its bytes never leave it; generating
            // again under the same alias replaces the entry, and data encrypted before that can no
            // longer be decrypted.
            val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                AES_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(false)
                .build()
            keyGenerator.init(keyGenParameterSpec)
            keyGenerator.generateKey()
            LogUtils.log("AES key generated and stored successfully.")
        } catch (e: Exception) {
            LogUtils.log("Failed to generate AES key: ${e.message}")
            e.printStackTrace()
        }
    }

    fun generateAESKey(context: Context) {
        try {
            // 生成 AEStokey
            LogUtils.log("Generating AES key with alias: $AES_KEY_ALIAS")
            // This key comes from the default provider, so its bytes can be exported; it is a
            // separate key from the keystore key made below under the same alias, so
            // getExportedAESKey and getAESKey return different key material.
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES)
            keyGenerator.init(256) // 设置密钥长度
            val secretKey = keyGenerator.generateKey()

            // 导出密钥
            val encodedKey = Base64.encodeToString(secretKey.encoded, Base64.DEFAULT)

            // 存储导出的密钥
            val sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
            // Stored under the entry name my_aes_key_alias_exported_key.
            sharedPreferences.edit().putString("${AES_KEY_ALIAS}_exported_key", encodedKey).apply()
            LogUtils.log("AES key material saved to SharedPreferences.")


            val keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                AES_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(false)
                .build()
            keyGen.init(keyGenParameterSpec)
            keyGen.generateKey()
            LogUtils.log("AES key stored in AndroidKeyStore successfully.")
        } catch (e: Exception) {
            LogUtils.log("Failed to generate AES key: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the exported key from its Base64 text, or returns null when generateAESKey(context)
     * has not saved one.
     */
    fun getExportedAESKey(context: Context): SecretKey? {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        val encodedKey = sharedPreferences.getString("${AES_KEY_ALIAS}_exported_key", null)

        if (encodedKey != null) {
            // 解码 Base64 编码的密钥
            val keyBytes = Base64.decode(encodedKey, Base64.DEFAULT)
            return SecretKeySpec(keyBytes, KeyProperties.KEY_ALGORITHM_AES)
        }
        return null
    }

    // 获取加密key
    fun getAESKey(): SecretKey {
        // Throws when no entry exists under the alias, because the cast cannot accept null.
        val secretKeyEntry = keyStore.getEntry(AES_KEY_ALIAS, null) as KeyStore.SecretKeyEntry
        return secretKeyEntry.secretKey
    }

    // 加密并存储数据
    fun encryptAndStoreData(context: Context, key: String, data: String) {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // No IV is passed, so the cipher supplies one for CBC; it is read from cipher.iv and
        // decryption cannot work without it.
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey())
        // Kotlin's toByteArray encodes as UTF-8, matching String(bytes) on read.
        val encryptedData = cipher.doFinal(data.toByteArray())
        val iv = cipher.iv

        val sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        // For key "token" this writes token_encrypted_data and token_iv.
        sharedPreferences.edit().apply {
            putString("${key}_encrypted_data", Base64.encodeToString(encryptedData, Base64.DEFAULT))
            putString("${key}_iv", Base64.encodeToString(iv, Base64.DEFAULT))
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            apply()
        }
    }

    // 读取并解密数据
    fun getAndDecryptData(context: Context, key: String): String? {
        val sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        val encryptedDataString = sharedPreferences.getString("${key}_encrypted_data", null)
        val ivString = sharedPreferences.getString("${key}_iv", null)

        // Both entries must exist; if either is missing, the result is null.
        if (encryptedDataString != null && ivString != null) {
            val encryptedData = Base64.decode(encryptedDataString, Base64.DEFAULT)
            val iv = Base64.decode(ivString, Base64.DEFAULT)

            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            // The IV saved at encryption time must be given back here, or the first block decrypts
            // wrongly and padding checks fail.
            cipher.init(Cipher.DECRYPT_MODE, getAESKey(), IvParameterSpec(iv))
            val decryptedData = cipher.doFinal(encryptedData)
            return String(decryptedData)
        }
        return null
    }

    // 删除数据
    fun deleteData(context: Context, key: String) {
        // Only the stored entries go; the AES key stays for later writes.
        val sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
        sharedPreferences.edit().apply {
            remove("${key}_encrypted_data")
            remove("${key}_iv")
            apply()
        }
    }

    // 删除 AES 密钥
    fun deleteAESKey() {
        // After deletion, any stored value becomes unreadable and getAESKey throws until a new key
        // is generated.
        if (keyStore.containsAlias(AES_KEY_ALIAS)) {
            keyStore.deleteEntry(AES_KEY_ALIAS)
        }
    }

    //=======================================RSA===========================================

    // 生成 RSA 密钥对
    fun generateRSAKeyPair(): KeyPair {
        val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            RSA_KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .build()
        keyPairGenerator.initialize(keyGenParameterSpec)
        return keyPairGenerator.generateKeyPair()
    }

    // 使用 RSA 公钥加密数据
    fun encrypt(data: ByteArray): String {
        val cipher = Cipher.getInstance(RSA_TRANSFORMATION)
        // PKCS#1 v1.5 padding takes 11 bytes, so a default 2048-bit key (256 bytes) accepts at
        // most 245 bytes of data.
        cipher.init(Cipher.ENCRYPT_MODE, getRSAPublicKey())
        val encryptedData = cipher.doFinal(data)
        return Base64.encodeToString(encryptedData, Base64.DEFAULT)
    }

    // 使用 RSA 私钥解密数据
    fun decrypt(encryptedData: String): ByteArray {
        val cipher = Cipher.getInstance(RSA_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, getRSAPrivateKey())
        return cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT))
    }

    // 获取 RSA 公钥
    fun getRSAPublicKey(): PublicKey {
        val privateKeyEntry = keyStore.getEntry(RSA_KEY_ALIAS, null) as KeyStore.PrivateKeyEntry
        // The keystore holds the public key inside the pair's self-signed certificate.
        return privateKeyEntry.certificate.publicKey
    }

    // 获取 RSA 私钥
    fun getRSAPrivateKey(): PrivateKey {
        val privateKeyEntry = keyStore.getEntry(RSA_KEY_ALIAS, null) as KeyStore.PrivateKeyEntry
        return privateKeyEntry.privateKey
    }


    // 删除 RSA 密钥对
    fun deleteRSAKeyPair() {
        // After deletion, both RSA getters throw until generateRSAKeyPair runs again.
        if (keyStore.containsAlias(RSA_KEY_ALIAS)) {
            keyStore.deleteEntry(RSA_KEY_ALIAS)
        }
    }
}

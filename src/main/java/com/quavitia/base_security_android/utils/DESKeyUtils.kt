/*
 * Produces and protects a symmetric key with RSA. One path creates a random DESede key, wraps its
 * encoded bytes with a caller-supplied RSA public key and renders the result as hex; decryptDESKey
 * reverses that with the matching private key. A second path encrypts a key string with the device
 * keystore pair from RsaKeyManageUtils, stores it Base64-encoded in preferences under
 * ConfigSecurity.KEY_ENCRYPTED_DES_KEY, and later reads and unwraps it. The two paths share no
 * state.
 */
package com.quavitia.base_security_android.utils

import android.util.Base64
import com.torvitor.base_common.utils.SpTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import java.nio.charset.StandardCharsets
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import org.apache.commons.codec.binary.Hex

class DESKeyUtils {

    companion object {
        /**
         * Throws RuntimeException if no provider offers DESede; with 168 bits the key's encoded
         * form is 24 bytes.
         */
        fun generateDESKey(): SecretKey {
            val keyGen: KeyGenerator
            try {
                keyGen = KeyGenerator.getInstance("DESede")
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }
            keyGen.init(168) // key length in bits
            return keyGen.generateKey()
        }

        fun encryptDESKey(aesKey: SecretKey, publicKey: PublicKey): String {
            val cipher: Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // Wraps the encoded key bytes; with a 2048-bit public key the output is 256 bytes, so
            // the returned hex string has 512 characters.
            val encryptedKey: ByteArray = cipher.doFinal(aesKey.encoded)
            return bytesToHex(encryptedKey)
        }

        @Throws(java.lang.Exception::class)
        fun decryptDESKey(encryptDESKey: String, privateKey: PrivateKey): ByteArray {
            val cipher: Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            return cipher.doFinal(hexToBytes(encryptDESKey))
        }

        @Throws(java.lang.Exception::class)
        private fun hexToBytes(hexString: String): ByteArray {
            return Hex.decodeHex(hexString.toCharArray())
        }

        fun bytesToHex(bytes: ByteArray): String {
            val sb = StringBuilder()
            // %02x pads each byte to two digits and prints negative bytes as unsigned, so 10
            // becomes "0a" and -1 becomes "ff".
            for (b in bytes) sb.append(String.format("%02x", b))
            return sb.toString()
        }


        /**
         * 保存加密的DES密钥
         */
         fun saveLocalDesKay() {
            try {
                val desKeyFromServe = "YOUR_DES_KEY_PLACEHOLDER"
                // 创建 DES 密钥
                val aseKey  = desKeyFromServe.toByteArray(StandardCharsets.UTF_8)
                // Encrypts with the keystore public key, so the keystore pair must already exist
                // through RsaKeyManageUtils.init; any failure is only logged and nothing is saved.
                val encryptedKey = RsaKeyManageUtils.encryptWithPublicKey(aseKey )
                val base64 = Base64.encodeToString(encryptedKey, Base64.DEFAULT)
                SpTools.saveProp(ConfigSecurity.KEY_ENCRYPTED_DES_KEY, base64)

            } catch (e: Exception) {
                PinsLogger.logError("DES密钥加密保存失败: ${e.message}")

            }
        }

        /**
         * 获取解密的DES密钥
         */
         fun getDecryptedDesKey(): String {
            try {
                val encryptedKey = SpTools.getString(ConfigSecurity.KEY_ENCRYPTED_DES_KEY, "")

                // An absent entry and a decryption failure both yield an empty string, so callers
                // cannot tell them apart.
                if (encryptedKey.isEmpty()) return ""
                val base64bytes = Base64.decode(encryptedKey, Base64.DEFAULT)
                val decryptKey =  RsaKeyManageUtils.decryptWithPrivateKey(base64bytes)
                return String(decryptKey,StandardCharsets.UTF_8)
            } catch (e: Exception) {
                PinsLogger.logError("DES密钥解密失败: ${e.message}")
                return ""
            }
        }

    }


}

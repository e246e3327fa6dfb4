/*
 * Encrypts and decrypts UTF-8 strings with Triple DES in CBC mode with PKCS5 padding, and carries
 * ciphertext as Base64 text. Each string method either takes a raw key or fetches a Base64 key
 * from DESKeyUtils and decodes it. It then passes that key, with the shared fixed IV, to the
 * byte-level CBC methods. Failures are logged through PinsLogger and returned as null or an empty
 * string instead of being thrown. The JSON helpers decrypt first and then parse the plain text
 * with fastjson.
 */
package com.quavitia.base_security_android.utils;

import com.alibaba.fastjson.JSON;
import com.torvitor.pins_android_log.logFile.PinsLogger;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES3.
 */
public class SecurityDES3 {


    /**
     * Eight bytes, one DESede block, as CBC requires. Every string method uses this as its IV, so
     * text from encode only decrypts when decode uses the same IV.
     */
    private static final byte[] ENCRYPT_KEY_IV = new byte[]{0x01, 0x02, 0x03, 0x04,
            0x05, 0x06, 0x07, 0x08};

    /**
     * 使用 DES算法 CBC模式 加密.
     *
     * @param key  3DES key
     * @param iv   CBC model Initial Vector
     * @param data data by encryption
     * @return 加密后的數據
     * @throws Exception 加密失败
     */
    public static byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {

        //将密钥转换为加密需要的key
        DESedeKeySpec keySpec = new DESedeKeySpec(key);
        // DESedeKeySpec reads only the first 24 bytes of key and throws InvalidKeyException when
        // fewer are given, so any longer key is cut to 24 bytes.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey desKey = keyFactory.generateSecret(keySpec);
        //得到加密对象Cipher
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // cipher.init rejects this spec unless iv is exactly 8 bytes long.
        IvParameterSpec ips = new IvParameterSpec(iv);
        //设置工作模式为加密模式，给出密钥和向量
        cipher.init(Cipher.ENCRYPT_MODE, desKey, ips);

        // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input yields 8 cipher bytes and an
        // 8-byte input yields 16.
        return cipher.doFinal(data);

    }

    /**
     * 使用 DES算法 CBC模式 解密.
     *
     * @param key  3DES key
     * @param iv   CBC model Initial Vector
     * @param data data by decryption to be decrypted
     * @return result
     * @throws Exception 解密失败
     */
    public static byte[] des3DecodeCBC(byte[] key, byte[] iv, byte[] data)
            throws Exception {

        //将密钥转换为解密需要的key
        DESedeKeySpec keySpec = new DESedeKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey desKey = keyFactory.generateSecret(keySpec);
        //得到加密对象Cipher
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(iv);
        //设置工作模式为解密模式，给出密钥和向量
        cipher.init(Cipher.DECRYPT_MODE, desKey, ips);

        // doFinal removes the padding. Input whose length is not a multiple of 8 throws
        // IllegalBlockSizeException, and a wrong key or IV usually throws BadPaddingException.
        return cipher.doFinal(data);

    }

    /**
     * 对字符串加密.
     *
     * @param data 需要加密的字符串
     * @return Base64 编码的密文，出错时为 null
     */
    public static String encode(String data) {
        //解密base64密钥
        try {
            // The stored key is Base64 text, and its bytes are decoded here into the raw key
            // bytes.
            byte[] destByte = DESKeyUtils.Companion.getDecryptedDesKey().getBytes();
            byte[] byteKey = Base64.decodeBase64(destByte);
            byte[] result = des3EncodeCBC(byteKey, ENCRYPT_KEY_IV,
                    data.getBytes(StandardCharsets.UTF_8));

            // Base64 grows the output by a third, so 16 cipher bytes become 24 characters.
            return new String(Base64.encodeBase64(result), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PinsLogger.INSTANCE.logInfo("des【加密数据出错】," + e.getMessage(),
                    new LinkedHashMap<String, Object>(), null, null, 1);
        }
        // Reached only after the failure has been logged. This overload returns null, while the
        // keyed overload returns an empty string.
        return null;
    }

    /**
     * 对字符串加密.
     *
     * @param data 需要加密的字符串
     * @return Base64 编码的密文，出错时为空字符串
     */
    public static String encode(String data, byte[] des3Key) {
        try {
            byte[] result = des3EncodeCBC(des3Key, ENCRYPT_KEY_IV,
                    data.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.encodeBase64(result), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PinsLogger.INSTANCE.logInfo("des【加密数据出错】," + e.getMessage(),
                    new LinkedHashMap<String, Object>(), null, null, 1);
        }
        return "";
    }

    /**
     * 对字符串解密.
     *
     * @param data 需要解密的字符串
     * @return 对字符串解密
     */
    public static String decode(String data) {
        try {
            // decodeBase64 skips characters outside the Base64 alphabet rather than failing, so
            // malformed input usually shows up later as a cipher exception.
            byte[] pre = Base64.decodeBase64(data);
            return new String(des3DecodeCBC(Base64.decodeBase64(DESKeyUtils.Companion.getDecryptedDesKey().getBytes()),
                    ENCRYPT_KEY_IV, pre), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PinsLogger.INSTANCE.logInfo("des【解密数据出错】," + e.getMessage(),
                    new LinkedHashMap<String, Object>(), null, null, 1);
        }
        return null;
    }

    /**
     * 对字符串解密.
     *
     * @param data 需要解密的字符串
     * @return 对字符串解密
     */
    public static String decode(String data, byte[] des3Key) {
        try {
            byte[] pre = Base64.decodeBase64(data);
            return new String(des3DecodeCBC(des3Key,
                    ENCRYPT_KEY_IV, pre), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PinsLogger.INSTANCE.logInfo("des【解密数据出错】," + e.getMessage(),
                    new LinkedHashMap<String, Object>(), null, null, 1);
        }
        return null;
    }


    public static <T> T decodeToJson(String data, Class<T> clazz) {
        // Uses the stored key. If decryption fails, decode returns null and that null goes
        // straight to fastjson.
        return JSON.parseObject(decode(data), clazz);
    }

    public static <T> List<T> decodeToList(String data, Class<T> clazz) {
        // Expects the decrypted text to be a JSON array whose elements map onto clazz.
        return JSON.parseArray(decode(data), clazz);
    }

}

/*
 * Encrypts and decrypts text with Triple DES in CBC mode with PKCS5 padding. encode turns a string
 * into UTF-8 bytes, runs des3EncodeCBC with the key and IV from HttpConstants, and Base64-encodes
 * the ciphertext. decode does the same steps in reverse. The byte-level methods pass any exception
 * to the caller, while the string methods log it and return null.
 */
package com.torvitor.gardaza.utils;

import android.util.Base64;

import com.torvitor.gardaza.constant.HttpConstants;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES3算法加解密
 *
 */
public class DES3Utils {

    /**
     * 加密
     *
     * @param key  加密的密钥
     * @param keyiv 初始化向量
     * @param data 加密数据
     */
    public static byte[] des3EncodeCBC(byte[] key, byte[] keyiv, byte[] data) throws Exception
    {
        // DESedeKeySpec reads the first 24 bytes of key and throws InvalidKeyException if fewer
        // are supplied.
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKey deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        // CBC needs an 8-byte IV, the DES block size, and decryption must use the same IV as
        // encryption.
        IvParameterSpec ips = new IvParameterSpec(keyiv);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        // Output is padded up to the next multiple of 8 bytes: 5 input bytes give 8, and 8 input
        // bytes give 16.
        return cipher.doFinal(data);
    }

    /**
     * 解密
     *
     * @param key  解密的密钥
     * @param keyiv 初始化向量
     * @param data 解密数据
     */
    public static byte[] des3DecodeCBC(byte[] key, byte[] keyiv, byte[] data) throws Exception
    {
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKey deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(keyiv);
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        // doFinal checks and strips the PKCS5 padding, so a wrong key, a wrong IV or truncated
        // input normally ends in an exception.
        return cipher.doFinal(data);
    }

    /**
     * Base64加密 DES3算法
     *
     * @param data 需要加密的原文
     * @return 返回加密后的字符串
     */
    public static String encode(String data) {
        try {
            byte[] ddata = DES3Utils.des3EncodeCBC(HttpConstants.ENCRYPT_KEY, HttpConstants.ENCRYPT_KEY_IV, data
                    .getBytes("UTF-8"));
            // Base64.DEFAULT wraps lines and appends a newline, so the returned string may contain
            // line breaks.
            return new String(Base64.encode(ddata, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            LogUtils.e("【加密数据出错】", e);
        }
        // This line is reached only after an exception, so null stands for any failure in
        // encoding, key setup or encryption.
        return null;
    }


    /**
     * Base64解密 DES3算法
     *
     * @param data 需要解密的原文
     * @return 返回解密后的字符串
     */
    public static String decode(String data)  {

       try {
           // Malformed Base64 throws IllegalArgumentException, which the catch below turns into a
           // null return.
           byte[] mi = Base64.decode(data, Base64.DEFAULT);
           byte[] ddata  = DES3Utils.des3DecodeCBC(HttpConstants.ENCRYPT_KEY, HttpConstants.ENCRYPT_KEY_IV, mi);
           return new String(ddata, "UTF-8");
       }catch (Exception e){
           LogUtils.e("【解密数据出错】", e);
       }


        return null;
    }


}

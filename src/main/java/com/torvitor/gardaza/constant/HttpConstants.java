package com.torvitor.gardaza.constant;

import java.nio.charset.StandardCharsets;

/**
 * The 3DES key and IV of DES3Utils. They are not part of the code: the settings gardaza.des3.key
 * (24 bytes) and gardaza.des3.iv (8 bytes) give them.
 */
public class HttpConstants {
    public static final byte[] ENCRYPT_KEY = System.getProperty("gardaza.des3.key", "").getBytes(StandardCharsets.UTF_8);
    public static final byte[] ENCRYPT_KEY_IV = System.getProperty("gardaza.des3.iv", "").getBytes(StandardCharsets.UTF_8);
}

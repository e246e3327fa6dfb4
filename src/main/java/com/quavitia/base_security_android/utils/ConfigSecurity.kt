/*
 * Constant preference names; DESKeyUtils stores its RSA-wrapped key under KEY_ENCRYPTED_DES_KEY.
 */
package com.quavitia.base_security_android.utils

class ConfigSecurity {

    companion object {

        val KEY_ENCRYPTED_DES_KEY = "KEY_ENCRYPTED_DES_KEY"
        val KEY_SERVE_PUBLISH_KEY = "KEY_SERVE_PUBLISH_KEY"


    }
}

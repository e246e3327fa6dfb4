/*
 * Integer codes, string keys and one empty byte array, declared as interface fields, which are
 * implicitly public, static and final.
 */
package com.torvitor.brasavel.config;

public interface BlueConst {
    int CODE_NO = 0;
    int CODE_YES = 1;
    int bluetooth_enable = 1;
    int bluetooth_permission = 2;
    int location_enable = 3;
    int location_permission = 4;
    int safeAuthorRetry = 2;
    /**
     * A zero-length array has no elements to change, so one instance can be shared.
     */
    byte[] EMPTY_BYTE = new byte[0];

    /**
     * Values repeat across groups: 1 is CODE_YES, bluetooth_enable, isPPM_BleMode and
     * is_controller_connect alike, so compare a code only within its own group.
     */
    int isPPM_BleMode = 1;
    int isBleMode = 2;

    String KEY_PROGRAMER_MAC = "KEY_PROGRAMER_MAC";
    String KEY_PROGRAMER_NAME = "KEY_PROGRAMER_NAME";
    String KEY_NOT_NEED_AUTHENTICATION = "KEY_NOT_NEED_AUTHENTICATION";

    int is_controller_connect = 1;
    int is_plus_connect = 2;
}

package com.torvitor.gardaza.constant;

import android.util.SparseArray;

/**
 * App-wide constants. The self-diagnosis scales (modules 201 to 211) are web pages bundled in the
 * assets: key 0 of each URL table is the folder, and a module's page is the folder plus
 * "<module>.html".
 */
public class CommonConst {
    public static final byte[] EMPTY_BYTE = new byte[0];

    public static final SparseArray<String> SELF_DIAGNOSIS_TITLE = new SparseArray<>();
    public static final SparseArray<String> SELF_DIAGNOSIS_URL = new SparseArray<>();
    public static final SparseArray<String> SELECT_INTRODUCE_FROM_URL = new SparseArray<>();

    static {
        SELF_DIAGNOSIS_URL.put(0, "file:///android_asset/self_diagnosis/");
        SELECT_INTRODUCE_FROM_URL.put(0, "file:///android_asset/select_introduce/");
        for (int module = 201; module <= 211; module++) {
            SELF_DIAGNOSIS_TITLE.put(module, "自评量表");
            SELF_DIAGNOSIS_URL.put(module, SELF_DIAGNOSIS_URL.get(0) + module + ".html");
        }
    }
}

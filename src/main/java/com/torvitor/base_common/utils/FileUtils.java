package com.torvitor.base_common.utils;

import android.os.Environment;

public class FileUtils {
    /**
     * The path under external storage, e.g. "/PINS/a.db" gives "/sdcard/PINS/a.db".
     */
    public static String getSdcardPath(String path) {
        return Environment.getExternalStorageDirectory().getPath() + path;
    }
}

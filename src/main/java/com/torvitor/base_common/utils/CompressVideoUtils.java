package com.torvitor.base_common.utils;

import android.content.Context;

/**
 * Video compression before upload. No transcoder is bundled, so the source file is uploaded as it
 * is: the returned path is the input path.
 */
public class CompressVideoUtils {
    public static String compressVideo(Context context, String path) {
        return path;
    }
}

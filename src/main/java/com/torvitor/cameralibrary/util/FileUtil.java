package com.torvitor.cameralibrary.util;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about media files.
 */
public class FileUtil {

    /**
     * When the picture (EXIF date taken) or video (container date) was made; the file's last
     * change when the file doesn't say.
     */
    public static Date getVideoOrPicTime(String path, boolean isPicture) {
        File file = new File(path);
        try {
            if (isPicture) {
                String value = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (value != null) {
                    return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(value);
                }
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                    if (value != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        return format.parse(value);
                    }
                } finally {
                    retriever.release();
                }
            }
        } catch (Exception e) {
            // the file gives no date
        }
        return new Date(file.lastModified());
    }
}

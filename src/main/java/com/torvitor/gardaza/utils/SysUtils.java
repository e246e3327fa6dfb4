/*
 * Android helpers that resolve a file or content Uri to a File through the MediaStore images
 * table, start a Runnable on a new thread, and register an object with the default EventBus only
 * when it is not already registered.
 */
package com.torvitor.gardaza.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class SysUtils {

    /**
     * 将Uri转变为File
     * @param contentUri
     */
    public static File uriToFile(Context context,Uri contentUri) {
        File file = null;
        // For a file Uri, the decoded path is looked up in MediaStore images. If a row matches,
        // its DATA value replaces the path; otherwise the decoded path itself is used.
        if ("file".equals(contentUri.getScheme())) {

            String realPath = contentUri.getEncodedPath();
            if (realPath != null) {
                realPath = Uri.decode(realPath);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID,
                                MediaStore.Images.ImageColumns.DATA },
                        buff.toString(), new String[] { realPath }, null);
                int index = 0;
                // If several rows match, the id and path of the last row are kept.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    // set _id value
                    index = cur
                            .getInt(cur
                                    .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    // set _data value
                    realPath = cur
                            .getString(cur
                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cur.close();
                // The id only builds a content Uri that is printed to stdout; the returned File
                // does not use it.
                if (index != 0) {
                    Uri uri_temp = Uri
                            .parse("content://media/external/images/media/"
                                    + index);
                    System.out.println("temp uri is :" + uri_temp);
                }
            }
            // A null path gives a null result.
            if (realPath != null) {
                file = new File(realPath);
            }
        } else if ("content".equals(contentUri.getScheme())) {
            // For a content Uri, the path comes from the DATA column of the first row. If there is
            // no row or the value is null, the method returns null.
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(contentUri, proj,
                    null, null, null);
            String actualPath = null;
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualPath = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
            if (actualPath != null) {
                file = new File(actualPath);
            }
        }
        // Any other scheme returns null.
        return file;
    }

    public static void runOnNewThread(Runnable runnable) {
        // Each call starts a new thread that is not taken from a pool.
        new Thread(runnable).start();
    }

    public static void registerEvent(Object object) {

        // Checking first avoids the exception EventBus throws when an object is registered twice.
        if (EventBus.getDefault().isRegistered(object)) return;

        EventBus.getDefault().register(object);
    }
}

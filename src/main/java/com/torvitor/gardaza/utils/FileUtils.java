package com.torvitor.gardaza.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.torvitor.base_common.utils.SystemTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Files under the app's storage root (its external files folder, else its files folder).
 */
public class FileUtils {

    private static File root() {
        Context context = SystemTools.getApplication();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The folder at this path under the storage root, created if absent, ending with "/".
     */
    public static String getSdcardPath(String path) {
        File dir = new File(root(), path);
        dir.mkdirs();
        String result = dir.getAbsolutePath();
        return result.endsWith("/") ? result : result + "/";
    }

    /**
     * The folder at this path under the app's cache folder, created if absent.
     */
    public static String getSdCardCachePath(String path) {
        Context context = SystemTools.getApplication();
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, path);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The whole file as text, or "" when it can't be read.
     */
    public static String getFileFromSD(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("读取文件失败", e);
            return "";
        }
    }

    /**
     * Writes the header, then each chunk, to /PINS/userData/<userId>/<fileName>, replacing any
     * file of that name. False when the write fails.
     */
    public static boolean writeStringToFileNew(Context context, List<byte[]> data, byte[] header, String userId, String fileName) {
        File file = new File(getSdcardPath("/PINS/userData/" + userId), fileName);
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(header);
            for (byte[] chunk : data) {
                out.write(chunk);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e("写入文件失败", e);
            return false;
        }
    }

    /**
     * Saves a downloaded body as /PINS/PinsLife2/download/<fileName>. False when the body is
     * null or the write fails.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, String fileName) {
        if (body == null) {
            return false;
        }
        File file = new File(getSdcardPath("/PINS/PinsLife2/download/"), fileName);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, false)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e("保存下载文件失败", e);
            return false;
        }
    }

    /**
     * The files in a folder, sorted by name; empty when the folder doesn't exist.
     */
    public static List<File> getFileList(String path) {
        File[] files = new File(path).listFiles(File::isFile);
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * A content URI for another app (the camera) to write this file, through the app's
     * FileProvider.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}

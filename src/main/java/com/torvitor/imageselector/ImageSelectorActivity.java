package com.torvitor.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.torvitor.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the phone's picker for the asked media, copies the picked files into the app's (external) cache and
 * returns their paths as "select_result". More files than the maximum are cut to the first ones,
 * and videos longer than the limit are left out with a notice.
 */
public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_MAX_VIDEO_SECONDS = "max_video_seconds";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        int mediaType = getIntent().getIntExtra(EXTRA_MEDIA_TYPE, 0);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (mediaType == 1) {
            pick.setType("image/*");
        } else if (mediaType == 2) {
            pick.setType("video/*");
        } else {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (Exception e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        long maxVideoMs = getIntent().getIntExtra(EXTRA_MAX_VIDEO_SECONDS, Integer.MAX_VALUE) * 1000L;
        // Large files take long to copy and probe: off the main thread, the result handed back on it
        new Thread(() -> {
            ArrayList<String> paths = new ArrayList<>();
            boolean tooLong = false;
            for (Uri uri : uris) {
                if (paths.size() >= maxCount) {
                    break;
                }
                File file = copy(uri);
                if (file == null) {
                    continue;
                }
                String type = getContentResolver().getType(uri);
                if (type != null && type.startsWith("video/") && duration(file) > maxVideoMs) {
                    tooLong = true;
                    file.delete();
                    continue;
                }
                paths.add(file.getAbsolutePath());
            }
            boolean notice = tooLong;
            runOnUiThread(() -> {
                if (notice) {
                    Toast.makeText(this, "视频时长超出限制", Toast.LENGTH_SHORT).show();
                }
                Intent result = new Intent();
                result.putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths);
                setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
                finish();
            });
        }).start();
    }

    private File copy(Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        // On the phone this is under /storage, where callers such as AccountSettingActivity open the file directly
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "image_selector");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + (extension == null ? "" : "." + extension));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

package com.torvitor.gardaza.component.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.torvitor.gardaza.utils.FileUtils;

import java.io.File;

/**
 * Takes a photo or records a video through the phone's camera app and returns the file's path as
 * the "path" extra. P_FEATURE picks what may be taken: 257 a photo, 258 a video, 259 either
 * (the user chooses). P_DURATION limits a video, in seconds.
 */
public class CameraActivity extends Activity {
    public static final String P_FEATURE = "P_FEATURE";
    public static final String P_DURATION = "P_DURATION";
    public static final int FEATURE_CAPTURE = 257;
    public static final int FEATURE_RECORDER = 258;
    public static final int FEATURE_BOTH = 259;
    private static final int REQUEST_CAPTURE = 1;

    private File photoFile;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long time = System.currentTimeMillis();
        String dir = FileUtils.getSdCardCachePath("camera");
        photoFile = new File(dir, "IMG_" + time + ".jpg");
        videoFile = new File(dir, "VID_" + time + ".mp4");
        if (savedInstanceState != null) {
            photoFile = new File(savedInstanceState.getString("photo", photoFile.getPath()));
            videoFile = new File(savedInstanceState.getString("video", videoFile.getPath()));
            return;
        }
        int feature = getIntent().getIntExtra(P_FEATURE, FEATURE_CAPTURE);

        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photo.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, photoFile));
        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        video.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(this, videoFile));
        video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra(P_DURATION, 10));
        photo.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        video.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent intent;
        if (feature == FEATURE_RECORDER) {
            intent = video;
        } else if (feature == FEATURE_BOTH) {
            intent = Intent.createChooser(photo, "拍摄");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{video});
        } else {
            intent = photo;
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo", photoFile.getPath());
        outState.putString("video", videoFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera app wrote into one of the two files; the one that holds data is the result.
        File result = videoFile.length() > 0 ? videoFile : photoFile;
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && result.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("path", result.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

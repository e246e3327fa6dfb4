package com.torvitor.gardaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Saves pictures from the network to the phone's album.
 */
public class DownloadUtils {

    /**
     * Loads the image and inserts it into the album; a failed load saves nothing.
     */
    public static void save(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Glide.with(app).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                String name = "IMG_" + System.currentTimeMillis();
                MediaStore.Images.Media.insertImage(app.getContentResolver(), resource, name, name);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        }));
    }
}

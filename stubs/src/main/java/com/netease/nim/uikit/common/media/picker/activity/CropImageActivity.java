// Stand-in for the NetEase IM UIKit's CropImageActivity (com.netease.nim.uikit.common.media.picker.activity): crops the
// picture to the output's shape around its centre, scales it to the output size and writes it as PNG, with no screen of
// its own; the result is RESULT_OK (or RESULT_CANCELED if the picture can't be read or written).
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CropImageActivity extends Activity {
    private static final String SRC = "src-file-path", OUT = "file-path", W = "outputX", H = "outputY";

    public static void startForFile(Activity activity, String srcFile, int outputX, int outputY, String filePath, int requestCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(SRC, srcFile);
        intent.putExtra(OUT, filePath);
        intent.putExtra(W, outputX);
        intent.putExtra(H, outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String out = in.getStringExtra(OUT);
        int w = in.getIntExtra(W, 0), h = in.getIntExtra(H, 0);
        Bitmap src = BitmapFactory.decodeFile(in.getStringExtra(SRC));
        int result = RESULT_CANCELED;
        if (src != null && out != null && w > 0 && h > 0) {
            float scale = Math.min(src.getWidth() / (float) w, src.getHeight() / (float) h);
            int cw = Math.max(1, Math.round(w * scale)), ch = Math.max(1, Math.round(h * scale));
            Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, w, h, true);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                if (scaled.compress(Bitmap.CompressFormat.PNG, 100, stream)) result = RESULT_OK;
            } catch (Exception e) {
                result = RESULT_CANCELED;
            }
        }
        setResult(result, new Intent().putExtra(OUT, out));
        finish();
    }
}

package com.torvitor.gardaza.support.im.extension.actions;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.torvitor.gardaza.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An input panel button that lets the user pick a file of one media type from the phone and sends
 * it to the chat's account (the "account" extra of the chat screen).
 */
abstract class MediaSelectAction extends BaseAction {
    private final String mimeType;

    MediaSelectAction(int iconResId, int titleId, String mimeType) {
        super(iconResId, titleId);
        this.mimeType = mimeType;
    }

    @Override
    public void onClick() {
        Activity activity = getActivity();
        if (!(activity instanceof ComponentActivity)) {
            return;
        }
        String key = getClass().getName() + System.nanoTime();
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry()
                .register(key, new ActivityResultContracts.GetContent(), uri -> {
                    launcher[0].unregister();
                    if (uri != null) {
                        new Thread(() -> send(activity, uri)).start();
                    }
                });
        launcher[0].launch(mimeType);
    }

    private void send(Activity activity, Uri uri) {
        String account = activity.getIntent().getStringExtra("account");
        File file = new File(activity.getCacheDir(), "im_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            activity.runOnUiThread(() -> UiUtils.showToast(activity, "文件读取失败"));
            return;
        }
        activity.runOnUiThread(() ->
                NIMClient.getService(MsgService.class).sendMessage(createMessage(account, file), false));
    }

    protected abstract IMMessage createMessage(String account, File file);
}

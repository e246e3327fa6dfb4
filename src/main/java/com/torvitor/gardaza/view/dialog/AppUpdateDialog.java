/*
 * Checks a server for a newer app version, asks the user, downloads the APK with a progress
 * dialog, checks its signature and starts the system installer. checkAppUpdate runs the request. A
 * newer version leads to showUpdateMsg, whose OK starts updateApp on a worker thread. The
 * isRunning flag is shared by the check, the download loop and the progress dialog's dismiss
 * listener: it blocks overlapping checks, and clearing it stops an active download. UI work from
 * the worker thread is posted with runOnUiThread. Because those runnables run in order, the
 * progress dialog is built before any progress update touches it.
 */
package com.torvitor.gardaza.view.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torvitor.base_common.utils.NetworkUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.pojo.UpdateInfo;
import com.torvitor.gardaza.utils.FileUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public class AppUpdateDialog {
    public ProgressDialog progressDialog;
    //当前登录用户的USERID
    protected String userId = SpTools.getString("KEY_USER_ID");
    Activity activity;
    /**
     * True while a check or download is in progress. Cleared by the request's onComplete, by
     * dismissing the progress dialog, and on early exits.
     */
    AtomicBoolean isRunning = new AtomicBoolean();
    ICancelUpdate listener;
    /**
     * The downloaded APK. Set by updateApp and read by installApk, including from the progress
     * dialog's install button.
     */
    File file;

    /**
     * Appended to the preference key saved when no update is found. -1 unless given to the
     * constructor.
     */
    int declareId = -1;

    boolean isShow = false;


    AlertDialog alertDialog = null;

    public AppUpdateDialog(Context context) {
        // Throws ClassCastException if context is not an Activity.
        this.activity = (Activity) context;
    }

    public AppUpdateDialog(Context acitivity, ICancelUpdate listener, int declareId) {

        this.activity = (Activity) acitivity;
        this.listener = listener;
        this.declareId = declareId;
    }


    /**
     * showUI chooses whether failures and "already latest" produce visible feedback. A silent
     * check (false) shows nothing unless an update exists.
     */
    public void checkAppUpdate(final boolean showUI) {
        // Returns at once while an earlier check or download still holds the flag.
        if (isRunning.get()) return;

        isRunning.set(true);
        // Offline: the flag is reset right away, since no request will run to clear it in
        // onComplete.
        if (!NetworkUtils.isOnline()) {
            isRunning.set(false);
            if (!showUI) {
                return;
            }
            UiUtils.showToast(activity, R.string.network_error);
            return;
        }
        Ant ant = showUI ? Ant.build(activity) : Ant.build();
        ParamMap param = new ParamMap();
        if (UserUtils.isLogin())
            param.addParam("user_id", userId);
        param.addParam("unique_identity", "android_joinpins_patient");
        ant.run(RetrofitTools.createApi(PinsDevApiService.class).getAppUpdateInfo(param), new Callback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo info) {

                // 194 is the version code of this build
                if (info == null || info.version_code == null || 194 >= info.getVersionCode()) {
                    // The "declare read" preference is saved only on a visible check that finds
                    // nothing newer.
                    if (showUI) {
                        UiUtils.showToast(activity, R.string.app_is_lastest);
                        SpTools.saveProp("KEY_USER_DECLARE_READ" + declareId, true);
                    }
                    return;
                }
                showUpdateMsg(info);
            }

            @Override
            public void onComplete() {
                // Resets the flag whether the request succeeded or failed, so a later check can
                // run.
                isRunning.set(false);
            }
        });
    }

    public void showUpdateMsg(final UpdateInfo updateInfo) {
        alertDialog = AlertDialog.showDialog(activity,
                activity.getString(R.string.app_update_msg),
                new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        // The download does network and file I/O, so it runs on a new thread.
                        // Returning true closes the prompt.
                        new Thread() {
                            @Override
                            public void run() {
                                updateApp(updateInfo);
                            }
                        }.start();
                        return true;
                    }
                });
        alertDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelUpdate();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * True only while the update prompt exists and is on screen.
     */
    public Boolean UpDialogShow() {
        return alertDialog != null && alertDialog.isShowing();
    }

    /**
     * Runs on a worker thread. Any exception ends in the network-error dialog, and the connection
     * is always disconnected. A partial file is deleted when the output stream is still open.
     */
    protected void updateApp(UpdateInfo info) {
        String url = info.download_url;
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // 10 s each for connecting and for every read, so a stalled server ends in the catch
            // block.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                showNetworkError();
                return;
            }
            File dir = new File(FileUtils.getSdcardPath("/PINS/PinsLife2/download/"));
            dir.mkdirs();
            // The name comes from the Last-Modified header in milliseconds. If the server sends
            // none, the value is 0 and the file is "0.apk".
            file = new File(dir, conn.getLastModified() + ".apk");
            //删除同名文件
            file.delete();

            is = conn.getInputStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            int count = 0;
            // -1 when the server sends no length. That value becomes the progress maximum as is.
            long contentLength = conn.getContentLength();
            // Posted to the UI thread before any progress runnable, so progressDialog is set
            // before showDownloadProgress uses it.
            buildProgressDialog(contentLength);
            // Set again because the check's onComplete has cleared it by now. From here,
            // dismissing the progress dialog clears it and stops the loop.
            isRunning.set(true);
            while ((length = is.read(buffer)) != -1) {
                // Cancelled mid-download: close the streams and remove the incomplete file.
                if (!isRunning.get()) {
                    closeStream(is, os);
                    file.delete();
                    return;
                }
                // count is an int, so it tracks bytes correctly only up to Integer.MAX_VALUE.
                count += length;
                showDownloadProgress(count);
                os.write(buffer, 0, length);
            }
            closeStream(is, os);
            // Nulled so an exception past this point does not make the catch block delete the
            // finished file.
            os = null;

            // An APK that fails the package-name or signature match is deleted and reported as a
            // network error.
            if (!isSignedLikeThisApp(file)) {
                file.delete();
                showNetworkError();
                return;
            }

            // Moves the bar to full and swaps the neutral button to "install", so the user can
            // reopen the installer later.
            showProgress(contentLength);

            installApk();


        } catch (Exception e) {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
            if (os != null) {
                file.delete();
            }
            showNetworkError();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void showDownloadProgress(final long length) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress((int) length);
            }
        });
    }

    /**
     * Returns true only when the archive's package name equals this app's and its signer set is
     * exactly the installed app's signer set. Order is ignored, but extra or missing signers fail.
     * An unreadable archive or no signatures also gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * flush may throw. updateApp's catch handles that, and since os is still non-null there, the
     * file is deleted.
     */
    private void closeStream(InputStream is, OutputStream os) throws Exception {
        os.flush();
        IOUtils.closeQuietly(os);
        IOUtils.closeQuietly(is);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a worker thread's call path and from the dialog
     * button.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0及以上,用这个方法去打开apk
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Uri uri = FileUtils.getFileUri(activity, file);
        // A failure setting data is only logged, and startActivity still runs with the intent as
        // it stands.
        try {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } catch (Exception e) {
            LogUtils.log(e.getMessage());
        }
        activity.startActivity(intent);
    }

    /**
     * Called from the worker thread, so the dialog is posted to the UI thread. Its OK also closes
     * the progress dialog, whose dismiss listener then clears isRunning.
     */
    protected void showNetworkError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.showDialog(activity, activity.getString(R.string.network_error), new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Replaces the neutral button's text and listener only when length reaches the maximum. With
     * an unknown length of -1, -1 >= -1 still holds.
     */
    protected void showProgress(final long length) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress((int) length);
                if (length >= progressDialog.getMax()) {
                    progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(R.string.app_install);
                    progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.app_install), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            installApk();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds and shows the download dialog on the UI thread and assigns progressDialog there. The
     * maximum is the content length cast to int.
     */
    protected void buildProgressDialog(final long length) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal (cancel button, error OK, or other) clears the flag,
                        // which ends the download loop at its next read.
                        isRunning.set(false);
                    }
                });

                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgressDrawable(ContextCompat.getDrawable(activity,R.drawable.progress_blue));

                progressDialog.setMessage(activity.getString(R.string.app_update_download_msg));
                // The back key cannot close it, so cancelling goes through the neutral button.
                progressDialog.setCancelable(false);
                progressDialog.setTitle(activity.getString(R.string.app_update_title));
                progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.cancelUpdate();
                        progressDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                progressDialog.setProgress(0);
                progressDialog.setMax((int) length);
                // Not shown while the activity is finishing, but the download still runs and
                // updates the unshown dialog.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }
        });
    }
}

/*
 * Restores the stimulator parameters from the patient's newest local backup to the bound
 * controller over Bluetooth. run() checks Bluetooth and that a controller is bound, sending the
 * user to a bind screen if not. It then loads the newest ParamBackup and asks for confirmation. On
 * OK it shows a blocking progress dialog and calls startComm on a new thread. startComm resets the
 * command service, loads the backup into a pulser for the backup's model and runs the recovery
 * command. showMessage then dismisses the dialog and reports the result. paramBackup is written by
 * run and read by the worker thread.
 */
package com.torvitor.gardaza.component.remotectrl;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.core.content.ContextCompat;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.bluetooth.CommandService;
import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.commond.device.IPulser;
import com.torvitor.brasavel.utils.BluetoothUtils;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerActivity0;
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerVideoActivity;
import com.torvitor.gardaza.database.GreenDaoManager;
import com.torvitor.gardaza.database.dao.ParamBackupDao;
import com.torvitor.gardaza.database.model.ParamBackup;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParamOldRecoveryRunner {

    /**
     * Not cancelable, so the user cannot dismiss it while the exchange is running.
     */
    ProgressDialog progressDialog;
    /**
     * A weak reference, so the runner does not keep the activity alive; showAlertDialog checks it
     * for null before use.
     */
    WeakReference<Activity> contextRefrReference;
    /**
     * Set when the user confirms and cleared when communication finishes or the model is
     * unsupported.
     */
    AtomicBoolean executeFlg = new AtomicBoolean(false);
    /**
     * Chosen by run(); startComm uses it, so it only works after run has found a backup.
     */
    ParamBackup paramBackup;

    public ParamOldRecoveryRunner(final Activity activity) {
        // Started here, before any run, so the service is up by the time startComm uses its
        // instance.
        ComponentUtils.startService(activity, CommandService.class);
        contextRefrReference = new WeakReference<>(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressDrawable(ContextCompat.getDrawable(activity,R.drawable.progress_blue));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("通信中，请稍候...");
    }

    public void run() {
        if (!BluetoothUtils.checkBluetoothStatus(contextRefrReference.get())) {
            return;
        }
        String mac = BluetoothUtils.getControllerMac();
        // A null MAC means no controller is bound. With Bluetooth permission the video bind screen
        // opens with arguments 1 and false; otherwise the older bind activity opens.
        if (mac == null) {
            UiUtils.showToast(contextRefrReference.get(), "请先绑定患者控制器");
            if (EasyToCallUtilsKt.checkBluetoothPermisson(contextRefrReference.get())) {
                BindOldControllerVideoActivity.Companion.start(contextRefrReference.get(), 1, false);
            } else {
                ComponentUtils.openActivity(contextRefrReference.get(), BindOldControllerActivity0.class);
            }
            return;
        }

        // The stored user id is used as the patient id when filtering backups.
        String userId = SpTools.getString("KEY_USER_ID");

        // latest backup of this patient
        paramBackup = GreenDaoManager.getSession().getParamBackupDao()
                .queryBuilder()
                .where(ParamBackupDao.Properties.PatientId.eq(userId))
                .orderDesc(ParamBackupDao.Properties.CreateDate)
                .limit(1)
                .unique();

        // With descending createDate and limit 1, unique() yields the newest backup, or null when
        // the patient has none.
        if (paramBackup == null) {
            showAlertDialog(R.string.recovery_no_data_warn);
        } else {
            // The warning embeds the backup's formatted creation date, so the user can see which
            // backup will be restored.
            String warnMsg = contextRefrReference.get().getString(R.string.recovery_warn, DateFormatUtils.format(paramBackup.createDate));
            AlertDialog.showDialog(contextRefrReference.get(), warnMsg, new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    executeFlg.set(true);
                    progressDialog.show();
                    // The exchange runs off the UI thread; results come back through
                    // showAlertDialog, which posts to the UI thread.
                    ThreadUtils.runOnNewThread(new Runnable() {
                        @Override
                        public void run() {
                            startComm();
                        }
                    });
                    return true;
                }
            });
        }
    }

    protected void startComm() {

        try {
            ProtocolFactory.init();

            // Cleared and restarted so that no state from an earlier exchange carries into this
            // one.
            CommandService.instance.clean();
            CommandService.instance.begin();

            CommandService.instance.setAckDataCache(paramBackup.param);

            // An UnsupportedOperationException from this or any later step is reported as an
            // unsupported model.
            IPulser pulser = ProtocolFactory.getPulser(paramBackup.model);
            pulser.loadData(paramBackup.param, paramBackup.param);

            Command command = pulser.runParamRecovery();

            showMessage(command);
        } catch (UnsupportedOperationException e) {
            progressDialog.dismiss();
            executeFlg.set(false);
            showAlertDialog(R.string.recovery_model_unsupport);
        }
    }

    private void showMessage(Command command) {
        progressDialog.dismiss();
        executeFlg.set(false);
        if (command.doneSucess()) {
            showAlertDialog(R.string.recovery_success);
        } else {
            // The protocol event supplies a string resource id; a zero id is dropped by
            // showAlertDialog, so nothing is shown.
            showAlertDialog(command.getProtocolEvent().getMessage());
        }
    }


    private void showAlertDialog(final int res) {
        // Zero means no message, so no dialog is shown.
        if (res == 0) {
            return;
        }
        final Activity activity = contextRefrReference.get();
        // Skips the dialog when the activity has been collected or is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Posted to the UI thread because showMessage is called from the worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.showDialog(activity, activity.getString(res));
            }
        });
    }

}

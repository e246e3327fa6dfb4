/*
 * Restores a patient's controller parameters from the newest locally stored backup by sending them
 * over Bluetooth. run checks Bluetooth and the controller binding, queries the latest backup for
 * the current user and asks for confirmation. On confirmation, startComm runs on a new thread: it
 * prepares the command service, loads the backup into a pulser for its model and runs the
 * recovery. The result is reported in a dialog posted to the UI thread. The activity is held
 * weakly, and the progress dialog and flag are shared between the UI thread and the worker thread.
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
import com.torvitor.gardaza.component.remoteProgram.BindControllerActivity0;
import com.torvitor.gardaza.component.remoteProgram.BindControllerVideoActivity;
import com.torvitor.gardaza.database.GreenDaoManager;
import com.torvitor.gardaza.database.dao.ParamBackupDao;
import com.torvitor.gardaza.database.model.ParamBackup;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParamRecoveryRunner{
    ParamBackup paramBackup;
    /**
     * Set true when the user confirms a recovery, and set back to false once a result or an
     * unsupported-model error has been handled.
     */
    AtomicBoolean executeFlg=new AtomicBoolean(false);
    WeakReference<Activity> contextRefrReference;

    ProgressDialog progressDialog;


    /**
     * Starts the Bluetooth command service at construction, so it is already running before any
     * recovery is attempted.
     */
    public ParamRecoveryRunner(Activity context) {
        // 启动蓝牙传输Service
        ComponentUtils.startService(context, CommandService.class);

        this.contextRefrReference = new WeakReference<>(context);
        progressDialog=new ProgressDialog(context);
        progressDialog.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.progress_blue));
        // Neither the back key nor a tap outside closes the dialog; only the outcome handling
        // after communication dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("通信中，请稍候...");

    }

    public void run(){
        /**
         * 1. 本地有数据库参数的记录，提示下发充值提示框
         * 2. 没有数据库参数的记录，提示：当前无可下发数据
         */

        // 检查蓝牙状态
        if (!BluetoothUtils.checkBluetoothStatus(contextRefrReference.get())) {
            // Returns without a message of its own; the Bluetooth status check is left to report
            // the problem.
            return;
        }
        // 检查控制器绑定情况
        String mac = BluetoothUtils.getControllerMac();
        if (mac == null) {
            UiUtils.showToast(contextRefrReference.get(), "请先绑定患者控制器");
            // Without a bound controller the user is sent to bind one: to the video binding screen
            // when Bluetooth permission is granted, otherwise to the plain binding activity.
            if(EasyToCallUtilsKt.checkBluetoothPermisson(contextRefrReference.get())){
                BindControllerVideoActivity.Companion.start(contextRefrReference.get(),1,false);
            }else {
                ComponentUtils.openActivity(contextRefrReference.get(), BindControllerActivity0.class);
            }
            return;
        }
        String userId=SpTools.getString("KEY_USER_ID");
        // Takes only the newest backup for this patient: rows are filtered by patient id, sorted
        // by creation date descending and limited to one. unique then returns that row, or null
        // when none exists.
        paramBackup=  GreenDaoManager.getSession()
                .getParamBackupDao().queryBuilder().where(ParamBackupDao.Properties.PatientId.eq(userId)).orderDesc(ParamBackupDao.Properties.CreateDate).limit(1).unique();
        if(paramBackup==null){
            showAlertDialog(R.string.recovery_no_data_warn);
        }else{
            // The confirmation text includes the backup's creation date, formatted for display.
            String warn=contextRefrReference.get().getString(R.string.recovery_warn, DateFormatUtils.format(paramBackup.createDate));
            AlertDialog.showDialog(contextRefrReference.get(), warn, new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    executeFlg.set(true);
                    progressDialog.show();
                    // 通信处理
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

    protected void startComm(){
        try {
            // The protocol factory is initialised, and the service is cleared and restarted,
            // before the backup is set as the ack data cache. Without this order, state from an
            // earlier exchange would carry over.
            ProtocolFactory.init();
            CommandService.instance.clean();
            CommandService.instance.begin();
            CommandService.instance.setAckDataCache(paramBackup.param);

            IPulser pulser=ProtocolFactory.getPulser(paramBackup.model);
            // The same backup parameters are passed as both arguments.
            pulser.loadData(paramBackup.param,paramBackup.param);
            Command result=pulser.runParamRecovery();
            showMessage(result);
        } catch (UnsupportedOperationException e) {
            progressDialog.dismiss();
            executeFlg.set(false);
            showAlertDialog(R.string.recovery_model_unsupport);
        }
    }


    private void showMessage(Command result) {
        progressDialog.dismiss();
        executeFlg.set(false);
        // On success a fixed message is shown; otherwise the message carried by the command's
        // protocol event is shown.
        if (result.doneSucess()) {
            showAlertDialog(R.string.recovery_success);
        }
        else{
            showAlertDialog(result.getProtocolEvent().getMessage());
        }
    }

    private void showAlertDialog(int resId) {
        // A zero resource id means there is nothing to show.
        if (resId == 0) {
            return;
        }
        final Activity activity = contextRefrReference.get();
        // Skips the dialog when the activity is already finishing. Otherwise it posts to the UI
        // thread, because callers include the worker thread.
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.showDialog(activity, activity.getString(resId));
            }
        });

    }

}

/*
 * Android service that runs a programming sequence over Bluetooth, one UpdateItem at a time. For
 * each item it sends the item's bytes, reads a fixed-length reply and validates the reply with CRC
 * and byte-offset checks. Registered listeners get progress before each item. A failure goes to
 * retryInstruction, which reruns the same item or restarts from an earlier one by recursively
 * calling run, spending counters stored in the items. The static instance and the
 * BluetoothUpdateService are only set once the service has been started, so connectPPM and run
 * depend on that having happened.
 */
package com.torvitor.gardaza.support.bluetooth.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.MainApplication;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.remoteUpdate.IProportionListener;
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity;
import com.torvitor.gardaza.support.bluetooth.BluetoothState;
import com.torvitor.gardaza.support.bluetooth.CommandResult;
import com.torvitor.gardaza.support.bluetooth.ProtocolEvent;
import com.torvitor.gardaza.support.bluetooth.ProtocolException;
import com.torvitor.gardaza.support.command.MyAPIs;
import com.torvitor.gardaza.support.command.device.controller300.RespHeader;
import com.torvitor.gardaza.utils.BluetoothUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class UpdateService extends Service {

    /**
     * Deadline in ms for the single checkSuspend call at the start of run. Since that deadline is
     * computed just before the check, the check effectively only tests the connection.
     */
    protected static final int TIME_OUT = 20000;
    /**
     * Listeners told of progress before each item is sent; duplicates are kept and notified once
     * per registration.
     */
    private List<IProportionListener> listenerList = new ArrayList<>();
    public static UpdateService instance;
    public BluetoothUpdateService bluetoothUpdateService;
    Notification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above a channel keyed by the user id is created and the service is put in
        // the foreground with notification id 1; below that, no notification is built.
        NotificationManager notificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
        // android 8.0 必须
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(UserUtils.getUserId(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(getApplicationContext(), UserUtils.getUserId()).build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
        // android 8.0 必须
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each start repeats startForeground with the notification built in onCreate.
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // instance and bluetoothUpdateService are assigned here rather than in onCreate, and
        // connectPPM and run use bluetoothUpdateService without a null check, so they must only be
        // called after a start command.
        instance = this;
        bluetoothUpdateService = BluetoothUpdateService.getInstance(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service destroyed before any start command arrived.
        if (bluetoothUpdateService != null) {
            bluetoothUpdateService.disconnect();
        }
        // android 8.0 必须
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the service through the static instance.
        return null;
    }

    public BluetoothState connectPPM() {
        // An existing connection is reported as success without contacting the controller again.
        if (bluetoothUpdateService.isConnected()) {
            postLog("控制器已经连接");
            return BluetoothState.CONNECT_SUCCESS;
        }
        String controllerMac = BluetoothUtils.getControllerMac();
        // Blocks for up to the future's default 20000 ms while connecting to the stored controller
        // address.
        BluetoothState bluetoothState = bluetoothUpdateService.connect(controllerMac).get();
        if (!bluetoothUpdateService.isConnected()) {
            // A connection that did not come up is torn down so no half-open link is left; the
            // returned state may be CONNECT_TIMEOUT.
            bluetoothUpdateService.disconnect();
        }
        return bluetoothState;
    }

    public void closePPM() {
        if (bluetoothUpdateService != null) {
            bluetoothUpdateService.disconnect();
        }
    }

    /**
     * 运行指令
     */
    public CommandResult run(List<UpdateItem> updateItemList, int startIndex, CommandResult commandResult) {

        LogUtils.log("-------------------------------------\n" +
                "【编程开始】\n" +
                "-------------------------------------");
        long startTime = System.currentTimeMillis();
        int index = startIndex;
        try {
            // A missing or dropped connection fails the whole run with MSG_CONNECT_FAIL before any
            // item is sent.
            checkSuspend(startTime + TIME_OUT);
            for (; index < updateItemList.size(); index++) {
                for (IProportionListener listener : listenerList) {
                    // Progress is the fraction of items already done plus a 1-based item number,
                    // for example index 3 of 10 gives 0.3 and 4.
                    listener.onUpdate((float) index / updateItemList.size(), index + 1);
                }
                UpdateItem updateItem = updateItemList.get(index);
                // 清空读缓冲区
                bluetoothUpdateService.resetReceiveBuffer();
                sendData(updateItem.getContent(), updateItem.getLength());
                int waitTime = updateItem.getRecv_timeout();
                int recvLength = updateItem.getRecv_length();
                byte[] recvBuffer = new byte[recvLength];
                // The read timeout scales with the expected length, for example 8 bytes gives
                // 128000.
                int readSize = bluetoothUpdateService.readData(recvBuffer, recvLength, updateItem.getRecv_length() * 16 * 1000);
                // Results are stored by item index: appended the first time an item runs and
                // overwritten when a retry or restart runs it again.
                if (commandResult.getCommandResult().size() < index + 1) {
                    commandResult.getCommandResult().add(recvBuffer);
                } else {
                    commandResult.getCommandResult().set(index, recvBuffer);
                }

                // 校验
                if (readSize < recvLength) {
                    UpdateCheckActivity.Companion.postLog("更新过程中失败的指令index:" + index + "\n指令：" + JsonTools.toString(updateItemList.get(index)) + "\n返回：" + JsonTools.toString(recvBuffer) + "\n异常：" + "MSG_COMMTIMEOUT_DATA");
                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_DATA);
                }

                // crc_check 0 skips checking, 1 uses validCRC over recvLength bytes, 2 uses
                // validCRCNew, and any other value performs no CRC check; zero-length replies are
                // never CRC-checked.
                if (updateItem.getCrc_check() == 0) {
                    // ignore
                } else {
                    if (updateItem.getCrc_check() != 0) {
                        if (recvLength == 0) {
                            // no receive data do not check
                        } else {
                            if (updateItem.getCrc_check() == 1) {
                                if (!MyAPIs.validCRC(recvBuffer, recvLength)) {
                                    UpdateCheckActivity.Companion.postLog("更新过程中失败的指令index:" + index + "\n指令：" + JsonTools.toString(updateItemList.get(index)) + "\n返回：" + JsonTools.toString(recvBuffer) + "\n异常：" + "MSG_COMMTIMEOUT_CRC");
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            } else if (updateItem.getCrc_check() == 2) {
                                if (!MyAPIs.validCRCNew(recvBuffer)) {
                                    UpdateCheckActivity.Companion.postLog("更新过程中失败的指令index:" + index + "\n指令：" + JsonTools.toString(updateItemList.get(index)) + "\n返回：" + JsonTools.toString(recvBuffer) + "\n异常：" + "MSG_COMMTIMEOUT_CRC");
                                    throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
                                }
                            }
                        }
                    }
                }

                if (updateItem.getOther_check() != null && !updateItem.getOther_check().isEmpty()) {
                    for (OtherCheckItem otherCheckItem : updateItem.getOther_check()) {
                        // Each listed offset must hold the given value as an unsigned byte. An
                        // offset past the reply throws an index exception, which the generic catch
                        // turns into MSG_ERROR.
                        if ((recvBuffer[otherCheckItem.getOffset()] & 0xff) != otherCheckItem.getValue()) {
                            UpdateCheckActivity.Companion.postLog("更新过程中失败的指令index:" + index + "\n指令：" + JsonTools.toString(updateItemList.get(index)) + "\n返回：" + JsonTools.toString(recvBuffer) + "\n异常：" + "OTHER_CHECK_ERROR");
                            throw new ProtocolException(ProtocolEvent.OTHER_CHECK_ERROR);
                        }
                    }
                }

                // The item's delay ends early if the connection drops.
                sleep(updateItem.getDelay());
            }
        } catch (ProtocolException protocolException) {
            // index still points at the failing item, so the retry logic knows which item's
            // counters to spend.
            return retryInstruction(protocolException, updateItemList, index, commandResult);
        } catch (Exception exception) {
            // Any other failure is handled the same way as MSG_ERROR.
            return retryInstruction(new ProtocolException(ProtocolEvent.MSG_ERROR), updateItemList, index, commandResult);
        }
        return commandResult;
    }

    /**
     * 重试指令
     */
    private CommandResult retryInstruction(ProtocolException protocolException, List<UpdateItem> updateItemList, int index, CommandResult commandResult) {
        // First the item's retry_cnt is used up by re-running this index. Then restart_cnt of the
        // item at restart_index is used up, re-running from the item before restart_index (or from
        // the first item when restart_index is 0). Both counters are decremented in the list
        // itself, so they stay reduced across recursive runs.
        UpdateItem updateItem = updateItemList.get(index);
        int retry_cnt = updateItem.getRetry_cnt();          // 重试的次数
        // A restart_index outside the list fails at once, without using retry_cnt either.
        if (updateItem.getRestart_index() >= 0 && updateItem.getRestart_index() < updateItemList.size()) {
            int restart_cnt = updateItemList.get(updateItem.getRestart_index()).getRestart_cnt();   // 从头重新编程的次数
            // Example: retry_cnt 2 and restart_cnt 1 rerun this item twice, then rerun once from
            // the item before restart_index; a further failure of this item then returns the
            // exception.
            if (retry_cnt == 0 && restart_cnt == 0) {
                commandResult.setProtocolException(protocolException);
                return commandResult;
            } else if (retry_cnt == 0) {
                // The exception is cleared before each rerun so a later success returns a result
                // without it; each rerun nests another run call and gets a fresh start time.
                commandResult.setProtocolException(null);
                updateItemList.get(updateItem.getRestart_index()).setRestart_cnt(restart_cnt - 1);
                return run(updateItemList, Math.max(updateItem.getRestart_index() - 1, 0), commandResult);
            } else {
                commandResult.setProtocolException(null);
                updateItem.setRetry_cnt(retry_cnt - 1);
                return run(updateItemList, index, commandResult);
            }
        } else {
            commandResult.setProtocolException(protocolException);
            return commandResult;
        }
    }

    /**
     * 连接异常处理
     *
     * @param timeoutTime
     * @throws ProtocolException
     */
    private void checkSuspend(long timeoutTime) throws ProtocolException {
        // The connection is checked before the deadline, so a lost link reports MSG_CONNECT_FAIL
        // even after the timeout.
        if (bluetoothUpdateService == null || !bluetoothUpdateService.isConnected()) {
            // 连接异常没进行重连，或者重连失败导致连接相关的异常，直接认为是连接不上的异常了
            throw new ProtocolException(ProtocolEvent.MSG_CONNECT_FAIL);
        } else if (System.currentTimeMillis() > timeoutTime) {
            throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }
    }

    protected void sendData(byte[] cmd, int cmdLen) {
        bluetoothUpdateService.writeData(cmd, cmdLen, 70);
    }


    private void parseResult300(RespHeader hdr) {
        // Only an ACK code returns normally. Every other code, including unknown ones, throws a
        // ProtocolException.
        switch (hdr.ackCode.intValue()) {
            case 33410: // NAK
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
            case 33667: // CRC error
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT_CRC);
            case 33924: // new SN
                throw new ProtocolException(ProtocolEvent.MSG_DEVICE_CHANGE);
            case 33153: // ACK
                break;
            default:
                throw new ProtocolException(ProtocolEvent.MSG_COMMTIMEOUT);
        }
    }

    /**
     * 延时，延时期间检查连接状况
     *
     * @param time，单位毫秒
     */
    public void sleep(int time) {
        // Sleeps in 200 ms steps and stops early once the connection is gone or the Bluetooth
        // service is missing. It always sleeps at least once, so 0 still waits 200 ms and 500
        // waits about 600 ms.
        long timeOut = System.currentTimeMillis() + time;
        do {
            ThreadUtils.sleep(200);
        } while ((bluetoothUpdateService != null && bluetoothUpdateService.isConnected()) && System.currentTimeMillis() <= timeOut);
    }

    public void registerProportionListener(IProportionListener listener) {
        listenerList.add(listener);
    }

    public void removeProportionListener(IProportionListener listener) {
        // Removes one registration of the listener; a listener registered twice stays once.
        listenerList.remove(listener);
    }

    private void postLog(String log) {
        // Messages are prefixed with "蓝牙通信-" and written to the shared log store rather than to
        // LogUtils.
        LogStorePrinter.getInstance().putEvent("蓝牙通信-" + log, 3, "IpgDiagnostics");
    }
}

/*
 * Answers Bluetooth pairing broadcasts without user input, while bond-state changes are only
 * logged. For a pairing request, the variant in the intent selects whether a fixed PIN, a fixed
 * passkey or a confirmation is sent back through BluetoothDevice or BluetoothUtils. If that
 * succeeds, the ordered broadcast is aborted so the system pairing dialog is not shown. On failure
 * or an exception it is left to continue.
 */
package com.torvitor.brasavel.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvitor.brasavel.utils.BluetoothUtils;
import com.torvitor.base_log.log.LogUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class RequestReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the broadcast to the analytics SDK's tracking hook before any handling.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        String stringExtra = intent.getAction();
        if(TextUtils.equals(stringExtra, BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Any state other than the three bond constants is logged as a failure.
            int bondState = device.getBondState();
            // 具体参考 BluetoothDevice 类 三态  12配对成功  11正在配对   10已解除配对  ）
            switch (bondState) {
                case BluetoothDevice.BOND_BONDING:
                    LogUtils.log("正在配对");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    LogUtils.log("配对成功");
                    break;
                case BluetoothDevice.BOND_NONE:
                    LogUtils.log("已解除配对");
                    break;
                default:
                    LogUtils.log("配对失败");
                    break;
            }
        }else if(TextUtils.equals(stringExtra, BluetoothDevice.ACTION_PAIRING_REQUEST)){
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try {
                //1.确认配对
                int EXTRA_PAIRING_VARIANT = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", BluetoothDevice.ERROR);
                LogUtils.log("【蓝牙】收到配对请求[EXTRA_PAIRING_VARIANT]："+EXTRA_PAIRING_VARIANT);
                boolean isSuccess=true;
                switch (EXTRA_PAIRING_VARIANT) {
                    case BluetoothDevice.PAIRING_VARIANT_PIN: {
                        // A false result from setPin ends handling before the broadcast is
                        // aborted.
                        isSuccess=(device.setPin("000000".getBytes()));
                        LogUtils.log("蓝牙配对设置密码PAIRING_VARIANT_PIN:000000"+"isSuccess:"+isSuccess);
                        break;
                    }
                    case 1: {
                        // The text parses to the integer 0, which is passed as the passkey.
                        int pass = Integer.parseInt("000000");
                        isSuccess=(BluetoothUtils.setPassKey(device.getClass(),device, pass));
                        LogUtils.log("蓝牙配对设置密码:000000"+"isSuccess:"+isSuccess);
                        break;
                    }
                    case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION: {
                        LogUtils.log("justwork模式");
                        isSuccess=(BluetoothUtils.setPairingConfirmation(device.getClass(), device));
                        break;
                    }
                    case 3: {
                        LogUtils.log("pin码");
                        isSuccess=(BluetoothUtils.setPairingConfirmation(device.getClass(), device));
                        LogUtils.log("蓝牙配对设置密码PAIRING_VARIANT_PIN:3000000"+"isSuccess:"+isSuccess);
                        break;
                    }
                    default:{
                        // Any unlisted variant, including a missing one, is answered with a
                        // confirmation.
                        isSuccess=(BluetoothUtils.setPairingConfirmation(device.getClass(), device));
                    }
                }
                // Returning here leaves the ordered broadcast running, so the system can still
                // show its own dialog.
                if(!isSuccess){
                    return;
                }

            } catch (Exception e) {
                LogUtils.e("蓝牙配对出错！", e);
                return;
            }
            //2.终止有序广播
            try {
                //如果没有将广播终止，则会出现一个一闪而过的配对框。
                abortBroadcast();
                /*
                 * 如果不想终止广播 ,想获得系统的弹窗，可以尝试使用try catch捕获异常 abortBroadcast()如果是处理无序广播，则会抛出异常
                 * 这样可以使广播继续传递，系统的配对弹窗才会弹出。
                 * */
            } catch (Exception e) {
            }
        }
    }
}

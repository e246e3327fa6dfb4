/*
 * Wraps Bluetooth pairing for a stored controller address and checks the adapter before use.
 * Hidden `BluetoothDevice` methods such as `setPin`, `removeBond` and `cancelPairingUserInput` are
 * called by reflection. `pair` disables discovery, sets a PIN and starts a bond.
 * `checkBluetoothStatus` and `checkBluetoothStatusUpdate` first call `isBluetoothDeviceBonded`,
 * which finds the saved controller MAC among bonded devices and unbonds it through `unpairDevice`,
 * then check that the adapter is on. On a failed check a dialog is shown whose OK button opens the
 * system Bluetooth settings. `getErrorCode` and `getControllerType` map states and type numbers to
 * fixed strings.
 */
package com.torvitor.brasavel.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torvitor.brasavel.R;
import com.torvitor.brasavel.bluetooth.BluetoothState;
import com.torvitor.brasavel.listener.VerifyCallback;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.view.AlertDialog;
import com.torvitor.base_log.log.LogUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothUtils {
    /**
     * Looks up the public `createBond` on the given class and invokes it on the device.
     * `NoSuchMethodException` and invocation failures propagate, and a null return would fail on
     * unboxing.
     */
    public static boolean createBond(Class<? extends BluetoothDevice> clazz, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = clazz.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }
    /**
     * Calls the public API directly and swallows any exception, so a thrown failure and a refused
     * bond both give false.
     */
    public static boolean createBond(BluetoothDevice blueDevice){
        boolean result = false;
        try {
            result =  blueDevice.createBond();//调用系统配对
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same call with no try block, so any exception the platform throws reaches the caller.
     */
    public static boolean createBondWithoutPass(BluetoothDevice blueDevice){
        boolean result = false;
        result =  blueDevice.createBond();//调用系统配对
        return result;
    }
    /**
     * Removes the bond through the hidden `removeBond`. `unpairDevice` does the same but swallows
     * errors and then waits for the state to change.
     */
    public static boolean removeBond(Class<? extends BluetoothDevice> clazz, BluetoothDevice btDevice) throws Exception {
        Method removeBondMethod = clazz.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * `getDeclaredMethod` only finds methods declared on `clazz` itself, not inherited ones. The
     * caller must pass the class that declares `setPin`, which is the runtime class of the device.
     */
    public static boolean setPin(Class clazz, BluetoothDevice btDevice,
                                 String str) throws Exception {
        Method setPinMethod = clazz.getDeclaredMethod("setPin",
                byte[].class);

        // The PIN text is converted with the platform default charset before being passed as the
        // byte array.
        Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice,str.getBytes());
        LogUtils.e("蓝牙配对设置密码", new Exception());
        return returnValue;
    }
    public static boolean cancelPairingUserInput(Class<?> clazz, BluetoothDevice device) throws Exception {
        Method createBondMethod = clazz.getMethod("cancelPairingUserInput");
        // The pending user input is dismissed; the running bond process is left to complete.
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        Log.i("取消对话框", "cancelPairingUserInput"+returnValue.booleanValue());
        return returnValue.booleanValue();
    }
    /**
     * Aborts the whole bonding attempt through the hidden method, unlike `cancelPairingUserInput`,
     * which only dismisses the prompt.
     */
    public static boolean cancelBondProcess(Class<?> clazz, BluetoothDevice device) throws Exception {
        Method createBondMethod = clazz.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }
    /**
     * Logs the names of every public method and field, inherited ones included, of the given
     * class. Any reflection failure is only printed.
     */
    public static void printAllInform(Class<?> clsShow) {
        try {
            // 取得所有方法
            Method[] hideMethod = clsShow.getMethods();
            int i = 0;
            for (; i < hideMethod.length; i++) {
                Log.e("method name", hideMethod[i].getName() + ";and the i is:" + i);
            }
            // 取得所有常量
            Field[] allFields = clsShow.getFields();
            for (i = 0; i < allFields.length; i++) {
                Log.e("Field name", allFields[i].getName());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * A non-static inner receiver, so an instance needs an enclosing `BluetoothUtils` object. It
     * answers a pairing broadcast by supplying a fixed PIN and then dismissing the system prompt.
     */
    public class ParingReceived extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the broadcast to the analytics tracking helper before any handling.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try {
                // A missing `EXTRA_DEVICE` gives a null device, and the resulting
                // `NullPointerException` is caught by the catch block below.
                setPin(device.getClass(), device, "123456"); // 手机和蓝牙采集器配对
                // Runs after the PIN is set, so the prompt is dismissed only once the PIN has been
                // supplied.
                cancelPairingUserInput(device.getClass(), device);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 配对
     */
    public static boolean pair(String strAddr, String strPsw) {
        // For an unbonded device true only means no call threw. The createBond return value is
        // ignored, so bonding may still fail later. A bonded one is unbonded first, waiting as
        // unpairDevice does, and true means createBond started the new bond.
        boolean result = false;
        // `getDefaultAdapter` is null on hardware without Bluetooth, which would throw here
        // outside any try block.
        BluetoothAdapter pairBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Stops discovery so that an ongoing scan does not compete with the bonding attempt.
        pairBluetoothAdapter.cancelDiscovery();
        if (!pairBluetoothAdapter.isEnabled()) {
            // `enable()` only requests the switch and returns before the adapter is on. The
            // following steps do not wait for it.
            pairBluetoothAdapter.enable();
        }
        // An invalid address makes `getRemoteDevice` throw `IllegalArgumentException`, which
        // escapes `pair`.
        BluetoothDevice btDev = pairBluetoothAdapter.getRemoteDevice(strAddr);
        if (btDev.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                Log.d("mylog", "NOT BOND_BONDED");
                setPin(btDev.getClass(), btDev, strPsw); // 手机和蓝牙采集器配对
                createBond(btDev.getClass(), btDev);
                result = true;
            } catch (Exception e) {
                Log.d("mylog", "setPiN failed!");
                e.printStackTrace();
            }
        } else {
            try {
                // The result is ignored, so the new bond is attempted even if the old bond was not
                // removed within the wait.
                unpairDevice(btDev);
                setPin(btDev.getClass(), btDev, strPsw); // 手机和蓝牙采集器配对
                result = createBond(btDev.getClass(), btDev);
            } catch (Exception e) {
                Log.d("mylog", "setPiN failed!");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Supplies a numeric passkey through the hidden `setPasskey`. As with `setPin`, only methods
     * declared on `clazz` itself are found.
     */
    public static boolean setPassKey(Class clazz, BluetoothDevice btDevice,int key) throws Exception {
        Method setPinMethod = clazz.getDeclaredMethod("setPasskey",
                int.class);
        return (Boolean) setPinMethod.invoke(btDevice,key);
    }

    /**
     * Always confirms, passing true, through the hidden `setPairingConfirmation`.
     */
    public static boolean setPairingConfirmation(Class clazz, BluetoothDevice btDevice) throws Exception {
        Method setPinMethod = clazz.getDeclaredMethod("setPairingConfirmation" ,
                boolean.class);
        return (Boolean) setPinMethod.invoke(btDevice,true);
    }

    /**
     * Reads the saved controller address. `isBluetoothDeviceBonded` treats a null result as
     * "nothing to check".
     */
    public static String getControllerMac(){
        return SpTools.getString("KEY_PROGRAMER_MAC");
    }

    public static String getControllerName(){
        return SpTools.getString("KEY_PROGRAMER_NAME");
    }


    /**
     * 检查蓝牙状态
     * @return true=蓝牙已开启且控制器未被系统占用
     */
    public static boolean checkBluetoothStatus(Activity activity) {
        // `getAdapter()` may be null on hardware without Bluetooth.
        BluetoothManager bluetoothManager =(BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // The bonded check runs first and may already unbond the controller as a side effect. A
        // controller that cannot be unbonded blocks further use until the user removes the pairing
        // in settings.
        if (isBluetoothDeviceBonded(activity)) {
            AlertDialog.showDialog(activity, "您的控制器被手机系统占用了，请在蓝牙设置界面取消蓝牙配对！", new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    return true;        //true直接关闭对话框
                }
            });
            return false;
        }
        // With the adapter off, `getBondedDevices` returns an empty set, so the bonded check above
        // passes and this dialog is the one shown.
        if (!mBluetoothAdapter.isEnabled()) {
            AlertDialog.showDialog(activity, Html.fromHtml(activity.getString(R.string.bluetooth_open_info)), new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    return true;        //true直接关闭对话框
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 检查蓝牙状态（可自定义提示信息）
     *
     * @param activity  activity
     * @param info      提示信息
     * @return          true=蓝牙已开启，false=蓝牙未开启
     */
    public static boolean checkBluetoothStatusUpdate(Activity activity,String info) {
        // Same flow as `checkBluetoothStatus`. Only the "adapter off" dialog text comes from
        // `info`, and a null or empty `info` gives an empty message.
        BluetoothManager bluetoothManager =(BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (isBluetoothDeviceBonded(activity)) {
            AlertDialog.showDialog(activity, "您的控制器被手机系统占用了，请在蓝牙设置界面取消蓝牙配对！", new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    return true;        //true直接关闭对话框
                }
            });
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            AlertDialog.showDialog(activity, info == null || info.isEmpty() ? "" : info, new AlertDialog.OnOkListener() {
                @Override
                public boolean callback() {
                    activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    return true;        //true直接关闭对话框
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 仅检查蓝牙开关状态
     *
     * @param activity  activity
     * @return          true=已打开
     */
    public static boolean isBluetoothEnabled(Activity activity) {
        // Only reads the adapter switch state. Unlike the two checks above, it shows no dialog and
        // touches no bond.
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * 检测控制器是否已被系统配对，已配对则尝试取消配对
     *
     * @return true，已配对且取消配对失败；false，无配对或已成功取消配对
     */
    public static boolean isBluetoothDeviceBonded(Activity activity) {
        // Returns false when nothing blocks use. This covers a missing permission, no saved MAC,
        // no matching bonded device, or a successful unbond.
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // 没有蓝牙连接权限时无法读取已配对设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // On Android 12 and later, without `BLUETOOTH_CONNECT` the bonded list cannot be read,
            // so the check is skipped and reports "not bonded".
            return false;
        }
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        String targetMac = BluetoothUtils.getControllerMac();
        if (targetMac == null) return false;
        for (BluetoothDevice bondDevice : bondedDevices) {
            // The comparison is exact and case-sensitive, so the saved MAC must use the same
            // letter case as `getAddress()`. Only the first match is acted on.
            if (bondDevice.getAddress().equals(targetMac)) {
                LogUtils.log("【注意】患者控制器已配对：" + bondDevice.getName() + " - " + targetMac);
                boolean unpaired = unpairDevice(bondDevice);
                if (unpaired) {
                    LogUtils.log("控制器成功解除蓝牙配对");
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only if the bond state reads `BOND_NONE` at the end. Reflection errors from
     * `removeBond` are ignored, and the final state decides the result.
     */
    public static boolean unpairDevice(BluetoothDevice device){
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
        }

        // Polls every 10 ms for at most 200 ms while the device is still bonded. For example, if
        // the bond clears after about 30 ms, the wait ends then and true is returned. If it never
        // clears, false is returned after about 200 ms.
        ThreadUtils.sleep(200, 10, new VerifyCallback<Void>() {
            @Override
            public boolean verify(Void value) {
                return device.getBondState() != BluetoothDevice.BOND_NONE;
            }
        });
        return device.getBondState() == BluetoothDevice.BOND_NONE;
    }

    /**
     * A null state or any state not listed gives "100", the same code as `CONNECT_TIMEOUT`.
     */
    public static String getErrorCode(BluetoothState state) {
        if (state == BluetoothState.CONNECT_SUCCESS) {
            return "0";
        } else if (state == BluetoothState.CONNECT_TIMEOUT) {
            return "100";
        } else if (state == BluetoothState.CONNECT_FOBBID) {
            return "101";
        } else if (state == BluetoothState.CONNECT_PULSER_ERROR) {
            return "108";
        }
        return "100";
    }

    /**
     * Maps type numbers 0 to 3 to the listed names. Any other number gives the failure text.
     */
    public static String getControllerType(int deviceType) {

        if (deviceType == 0) {
            return "OK";
        } else if (deviceType == 1) {
            return "OK200";
        } else if (deviceType == 2) {
            return "Ok300";
        } else if (deviceType == 3) {
            return "OKBOOT";
        }
        return "验证失败";
    }
}

/*
 * Drives Bluetooth pairing by looking up BluetoothDevice methods by name through reflection on the
 * device's runtime class and invoking them. pair() is the main entry point: it makes sure the
 * adapter is on, removes any existing bond, sets the PIN and starts a new bond. ParingReceived
 * handles a pairing broadcast by applying a fixed PIN and dismissing the user prompt. The
 * reflective helpers let lookup and invocation exceptions propagate, and the result is unboxed
 * from the Boolean the call returns.
 */
package com.torvitor.gardaza.support.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 配对工具类
 *
 */
public class BluetoothUtils {

    /**
     * 与设备配对
     */
    public static boolean createBond(Class<? extends BluetoothDevice> class1, BluetoothDevice device) throws Exception {
        // getMethod finds public methods, including inherited ones. A null result would throw when
        // it is unboxed for the boolean return.
        Method createBondMethod = class1.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue;
    }

    /**
     * 与设备解除配对
     */
    public static boolean removeBond(Class<? extends BluetoothDevice> class1, BluetoothDevice device) throws Exception {
        Method removeBondMethod = class1.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(device);
        return returnValue;
    }

    /**
     * 设置配对PIN码
     */
    public static boolean setPin(Class class1, BluetoothDevice device, String str) throws Exception {
        Boolean returnValue = false;
        // getDeclaredMethod searches only the given class itself, not its superclasses. The PIN
        // string is passed as its bytes in the platform default charset.
        Method setPinMethod = class1.getDeclaredMethod("setPin", byte[].class);
        returnValue = (Boolean) setPinMethod.invoke(device, str.getBytes());
        Log.e("蓝牙配对设置密码", returnValue + "");
        return returnValue;
    }

    public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice device)

            throws Exception {

        Method createBondMethod = btClass.getMethod("cancelPairingUserInput");

        // The pending user input is dismissed; the running bond process is left to complete.
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);

        Log.i("取消对话框", "cancelPairingUserInput" + returnValue.booleanValue());

        return returnValue.booleanValue();

    }

    public static boolean cancelBondProcess(Class<?> btClass, BluetoothDevice device)
            throws Exception {
        // Same reflective pattern as cancelPairingUserInput: it invokes cancelBondProcess with no
        // arguments and unboxes the Boolean result.
        Method createBondMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }

    /**
     * 打印出所有的方法和变量
     */
    public static void printAllInform(Class<?> clsShow) {
        // Logs each public method name with its index, then each public field name; both lists
        // include inherited public members. Any exception is printed, not thrown.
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
     * 配对请求广播，自动设置PIN码并取消用户输入
     */
    public class ParingReceived extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // If the Intent has no EXTRA_DEVICE, device is null. The NullPointerException from
            // getClass() is then caught and printed below.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            try {
                setPin(device.getClass(), device, "123456"); // 手机和蓝牙采集器配对
                cancelPairingUserInput(device.getClass(), device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works on the default adapter. Discovery is cancelled first, and a disabled adapter is asked
     * to turn on without waiting for it. getRemoteDevice sits outside any try block, so an address
     * that is not valid makes this method throw. A device that is not bonded gets the PIN and
     * createBond. A bonded one is unbonded first and then bonded again the same way. The result
     * stays false if any reflective step throws.
     */
    public static boolean pair(String strAddr, String strPsw) {
        boolean result = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(strAddr);
        int bondState = bluetoothDevice.getBondState();

        if (bondState != BluetoothDevice.BOND_BONDED) {
            Log.d("mylog", "NOT BOND_BONDED");
            try {
                setPin(bluetoothDevice.getClass(), bluetoothDevice, strPsw); // 手机和蓝牙采集器配对
                // true means that createBond reported the bond as started.
                result = createBond(bluetoothDevice.getClass(), bluetoothDevice);
            } catch (Exception e) {
                Log.d("mylog", "setPiN failed!");
                e.printStackTrace();
            }
        } else {
            try {
               // removeBond's result is not checked, so the PIN and createBond are tried even if
               // unbonding reported false.
               removeBond(bluetoothDevice.getClass(), bluetoothDevice);
                setPin(bluetoothDevice.getClass(), bluetoothDevice, strPsw); // 手机和蓝牙采集器配对
                result = createBond(bluetoothDevice.getClass(), bluetoothDevice);
            } catch (Exception e) {
                Log.d("mylog", "setPiN failed!");
                e.printStackTrace();
            }
        }

        return result;
    }


    public static boolean setPassKey(Class clazz, BluetoothDevice device, int passkey) throws Exception {

        boolean returnValue = false;

        // Looks up setPasskey(int) declared directly on clazz and returns the call's result,
        // unboxed to boolean.
        Method closeMethod = clazz.getDeclaredMethod("setPasskey", Integer.TYPE);

        returnValue = (boolean) closeMethod.invoke(device, passkey);

        return returnValue;

    }


    public static boolean setPairingConfirmation(Class clazz, BluetoothDevice device) throws Exception {

        boolean returnValue = false;

        Method closeMethod = clazz.getDeclaredMethod("setPairingConfirmation", boolean.class);

        // Always passes true, so this helper can only confirm a pairing, never reject it.
        returnValue = (boolean) closeMethod.invoke(device, true);

        return returnValue;

    }

}

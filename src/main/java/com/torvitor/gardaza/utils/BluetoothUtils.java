/*
 * Checks run before talking to the controller over Bluetooth. The controller's MAC is read from
 * SpTools. isBluetoothDeviceBonded looks for it among the system's bonded devices and, when found,
 * tries to remove the bond through the hidden removeBond method and then polls the bond state.
 * checkBluetoothStatus and checkBluetoothStatusUpdate return true only when the controller is not
 * left bonded and the adapter is on; otherwise they show a dialog leading to the Bluetooth
 * settings and return false, and they differ only in the disabled-adapter message. checkLocation
 * does the same for the location switch.
 */
package com.torvitor.gardaza.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import androidx.core.app.ActivityCompat;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.listerner.VerifyCallback;

import java.lang.reflect.Method;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 蓝牙配对工具类
*/
public class BluetoothUtils {
    /**
     * 获取控制器Mac
     * */
    public static String getControllerMac() {
        if (StringUtils.isBlank("KEY_PROGRAMER_MAC")) {
            return "";
        }
        // This stored value is what isBluetoothDeviceBonded compares, character for character,
        // against bonded device addresses.
        return SpTools.getString("KEY_PROGRAMER_MAC");
    }

    /**
     * 检查蓝牙状态
     * @param activity
     * @return
     */
    public static boolean checkBluetoothStatus(final Activity activity){
         BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            // The bond check comes first and can unpair the controller as a side effect, so
            // calling this method may change the system pairing state. It is true only if
            // unpairing did not take effect.
            if (isBluetoothDeviceBonded(activity)) {
                AlertDialog.showDialog(activity, "您的控制器被手机系统占用了，请在蓝牙设置界面取消蓝牙配对！", new AlertDialog.OnOkListener() {

                    @Override
                    public boolean callback() {
                        activity.startActivity(
                                new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                        return true;
                    }
                });
                // The dialog does not block, so false tells the caller to stop here; the user
                // reaches settings only by confirming.
                return false;
            } else if (!adapter.isEnabled()) {
                // The disabled-adapter message is a string resource parsed as HTML, so its markup
                // is rendered.
                AlertDialog.showDialog(activity, Html.fromHtml(activity.getString(R.string.bluetooth_open_info)), new AlertDialog.OnOkListener() {

                    @Override
                    public boolean callback() {
                        activity.startActivity(
                                new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                        return true;
                    }
                });
                return false;
            } else {
                // Both checks passed: no lingering bond, and the adapter is enabled.
                return true;
            }


    }

    /**
     * 检查位置状态
     *
     * */
    public static  boolean checkLocation (final Activity activity) {
        // Location state comes from SystemTools.isLocationOpen; when it is off, the dialog's
        // confirm opens the location source settings.
        if (!SystemTools.isLocationOpen(activity)) {
            AlertDialog.showDialog(activity, "请到系统设置界面;打开定位开关", new AlertDialog.OnOkListener() {

                @Override
                public boolean callback() {
                    activity.startActivity(
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    return true;
                }
            });
            return  false;
        }
        return true;
    }


    /**
     * 带升级，检查蓝牙状态
     *
     * @param activity
     * @return
     */
    public static boolean checkBluetoothStatusUpdate(final Activity activity, String info) {

        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (isBluetoothDeviceBonded(activity)) {
            AlertDialog.showDialog(activity, "您的控制器被手机系统占用了，请在蓝牙设置界面取消蓝牙配对！", new AlertDialog.OnOkListener() {

                @Override
                public boolean callback() {
                    activity.startActivity(
                            new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    return true;
                }
            });
            return false;
        } else if (!adapter.isEnabled()) {
            // A null or empty info becomes an empty message, so the dialog still appears but
            // without text.
            AlertDialog.showDialog(activity, info != null && !info.isEmpty() ? info : "", new AlertDialog.OnOkListener() {

                @Override
                public boolean callback() {
                    activity.startActivity(
                            new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    return true;
                }
            });
            return false;
        } else {
            return true;
        }
    }



    /**
    * 蓝牙是否打开
    *
    * */
    public static  boolean isBluetoothEnabled (Activity activity) {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
      // Reads the adapter state directly and shows nothing to the user.
      return  adapter.isEnabled();
    }

    /**
     * 检查设备是否已配对
     * @param activity
     * @return
     */
    public static boolean isBluetoothDeviceBonded(Activity activity) {

        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        // Without BLUETOOTH_CONNECT (Android 12 and later) this reports "not bonded" and nothing
        // is unpaired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        //获取所有绑定的设备
        Set<BluetoothDevice> devices = adapter.getBondedDevices();

        //模式
        String mac =  BluetoothUtils.getControllerMac();
        // A null MAC counts as not bonded. An empty one matches no address and also ends in false.
        if (mac == null) {
            return false;
        }

        for (BluetoothDevice device : devices) {
            // equals makes the match exact and case-sensitive, so the stored MAC must use the same
            // format as the system address.
            if (device.getAddress().equals(mac)) {
                LogUtils.log("【注意】患者控制器已配对：" + device.getName() + " - " + mac);
                // A successful unpair is reported as not bonded, letting callers proceed. True is
                // returned only when the bond is still present.
                if (unpairDevice(device)) {
                    LogUtils.log("控制器成功解除蓝牙配对");
                    return false;
                }
                // The first matching device decides the result; the remaining ones are not
                // checked.
                return true;
            }
        }
        return false;
    }

    /**
     * 设备解除配对
     *
     * @param device
     * @return
     */
    public static boolean unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not public API, so it is reached by reflection. Any failure is
            // swallowed, and the bond-state polling below decides the outcome.
            Method method = device.getClass().getMethod("removeBond");
            method.invoke(device);
        } catch (Exception e) {

        }

        // ThreadUtils.sleep gets 200, 10 and this check, which reports true while the device is in
        // any state other than BOND_NONE, including BOND_BONDING.
        ThreadUtils.sleep(200, 10, new VerifyCallback<Void>() {
            @Override
            public boolean verify(Void data) {
                int state = device.getBondState();
                return state != BluetoothDevice.BOND_NONE;
            }
        });
        // The state is read once more after waiting, so the result reflects the bond at this
        // moment, not whether the invoke call succeeded.
        int state = device.getBondState();
        return state == BluetoothDevice.BOND_NONE;
    }
}

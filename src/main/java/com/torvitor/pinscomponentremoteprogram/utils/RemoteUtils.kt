/*
 * Top-level helpers for the remote-programming screens: view visibility, toasts, soft keyboard,
 * vibration, system-settings jumps, runtime permission and switch checks, and analytics events.
 * Patient, doctor and key data live in RemoteContext.share and SpTools; getters here reload
 * RemoteContext from persistent storage whenever the cached values look empty. Bluetooth failures
 * go through getRemoteErrorCode, which turns a PinsBLEError into a three-digit number, and then
 * getRemoteErrorMsg, which picks a string resource for that number and the bound device type.
 * getIpgSetting fetches the IPG configuration, decodes it with DES3, applies it to
 * checkCommunnicationSetting and caches it under KEY_PRODUCT_SETTING. The only mutable file-level
 * state is lastClickTime, used by isFastClickLarge.
 */
package com.torvitor.pinscomponentremoteprogram.utils

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.DES3
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.base_communication.data.AppServerConnectionConfig
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_ui.arout.JumpPage
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.checkCommunnicationSetting
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

/**
 * Time of the last isFastClickLarge call, in epoch milliseconds. It starts at 0, so the first call
 * never counts as a fast click.
 */
private var lastClickTime: Long = 0
private const val FAST_CLICK_DELAY_TIME = 200 // 快速点击间隔
private const val FAST_CLICK_DELAY_TIME_large = 500 // 快速点击间隔


fun showToast(context: Context, resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}

fun showToast(context: Context?, msg: String?) {
    context ?: return
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun hide(view: View) {
    view.visibility = View.GONE
}

fun show(view: View) {
    view.visibility = View.VISIBLE
}

/**
 * dp 转 px
 */
fun dip2px(context: Context, dpValue: Float): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density 2.75
    // gives 27.5 + 0.5 = 28.0, which becomes 28.
    return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * The JVM name is needed because this extension would otherwise compile to a static show(View),
 * which clashes with the top-level show(view: View).
 */
@JvmName("showView")
fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Renamed on the JVM for the same reason as showView: without it, it clashes with the top-level
 * hide(view: View).
 */
@JvmName("hideView")
fun View.hide() {
    visibility = View.GONE
}

/**
 * Compiles to showView(View, boolean), which differs from showView(View) by its parameter list.
 * That also keeps it apart from the top-level show(View, Boolean).
 */
@JvmName("showView")
fun View.show(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * The JVM name keeps this function from clashing with the getter of the isAndroid12 property
 * below, which would also compile to isAndroid12().
 */
@JvmName("isAndroid12Call")
fun isAndroid12(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/**
 * Renamed for the same clash with the getter of the isAndroid13 property.
 */
@JvmName("isAndroid13Call")
fun isAndroid13(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

fun show(view: View, show: Boolean) {
    if (show) {
        view.visibility = View.VISIBLE
    } else {
        view.visibility = View.GONE
    }
}

val isAndroid12: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

val isAndroid13: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU



/**
 * Below Android 12 this returns true, because BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime
 * permissions only from API 31. On 12 and above, both must be granted.
 */
fun haveBluetoothPermission(context: Activity): Boolean {
    return if (isAndroid12) {
        ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
            context, Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        true
    }
}

/**
 * True only when coarse and fine location are both granted.
 */
fun checkLocationPermission(mContext: Context): Boolean {
    return (ActivityCompat.checkSelfPermission(
        mContext,
        Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
        mContext,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED)
}

/**
 * 蓝牙权限检查，包含 扫描权限，链接权限，蓝牙状态，定位权限检查
 */
fun checkBluetoothPermisson(mContext: Context): Boolean {
    // The context must be an Activity, since it is cast for BluetoothUtils; any other Context
    // throws ClassCastException. On Android 12+ the location switch must be on but location
    // permission is not checked. Below 12, both location permissions are required instead of the
    // scan and connect permissions.
    return if (isAndroid12) {
        BluetoothUtils.isBluetoothEnabled(mContext as Activity) && SystemTools.isLocationOpen(mContext) && (ActivityCompat.checkSelfPermission(
            mContext,
            Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
            mContext, Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED)
    } else {
        BluetoothUtils.isBluetoothEnabled(mContext as Activity) && SystemTools.isLocationOpen(mContext) && (ActivityCompat.checkSelfPermission(
            mContext,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
            mContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }
}


/**
 * Sends a SensorsData analytics event. An empty patientId leaves the patientId property out.
 * Putting a null page into a JSONObject removes the key, so a null page sends no page property.
 */
fun RemoteSensorCustomEvent(name: String?, patientId: String, page: String?) {
    try {
        val properties = JSONObject()
        if (patientId.isNotEmpty()) properties.put("patientId", patientId)
        properties.put("page", page)
        SensorsDataAPI.sharedInstance().track(name, properties)
    } catch (exception: JSONException) {
        exception.printStackTrace()
    }
}

/**
 * True when less than FAST_CLICK_DELAY_TIME_large (500 ms) has passed since the previous call.
 * lastClickTime is updated on every call, including rejected ones. So taps at 0, 300 and 700 ms
 * make the last two report fast: 300 and 400 ms gaps both fall under 500.
 */
fun isFastClickLarge(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    val flag = (currentClickTime - lastClickTime) < FAST_CLICK_DELAY_TIME_large
    lastClickTime = currentClickTime
    return flag
}

/**
 * Builds a report of permission states, one "name：state" line per permission, and logs it together
 * with the Bluetooth and location switch states. Only the permission lines are returned; the
 * switch lines go to the log alone.
 */
fun uploadRemotePermission(activity: FragmentActivity): String {
    //蓝牙 + 读取手机状态 + 读取本地文件 + 存储本地文件 + 相机 + 录音
    var switchState = ""
    switchState += if (!BluetoothUtils.isBluetoothEnabled(activity)) {
        "蓝牙开关: 未开启\n"
    } else {
        "蓝牙开关: 已开启\n"
    }
    switchState += if (!SystemTools.isLocationOpen(activity)) {
        "定位开关: 未开启\n"
    } else {
        "定位开关: 已开启\n"
    }
    var permissionName = ""
    // Android 12+ reports the Bluetooth scan and connect permissions as the last two entries.
    // Older versions report coarse and fine location there instead. The first five entries are the
    // same in both branches.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.READ_PHONE_STATE,
            "phone"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "write_storage"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            "read_storage"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.CAMERA,
            "camera"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.RECORD_AUDIO,
            "microphone"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.BLUETOOTH_SCAN,
            "bluetooth_scan"
        ) + "\n"
        // The last entry has no trailing newline, so the returned text does not end with a blank
        // line.
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.BLUETOOTH_CONNECT,
            "bluetooth_connect"
        )
    } else {
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.READ_PHONE_STATE,
            "phone"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "write_storage"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            "read_storage"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.CAMERA,
            "camera"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.RECORD_AUDIO,
            "microphone"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "coarse_location"
        ) + "\n"
        permissionName += checkRemotePermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION,
            "fine_location"
        )
    }
    // 权限统一上报
    postRemoteLog("检查APP权限：" + switchState + permissionName)
    return permissionName
}

/**
 * The name is the label printed in the report, not the permission string itself.
 */
fun checkRemotePermission(activity: FragmentActivity, permissions: String, name: String): String {
    if (ActivityCompat.checkSelfPermission(activity, permissions) ==
        PackageManager.PERMISSION_GRANTED
    ) {
        return "$name：已授权"
    } else {
        return "$name：未授权"
    }
}

/**
 * Every remote-permission and BLE-error report goes through here at warn level. A null event is
 * logged as the text "null".
 */
private fun postRemoteLog(event: String?) {
    PinsLogger.logWarn(event.toString())
}

/**
 * Stored as JSON under the key "DirectRemoteBean"; getRemoteDoctorBean reads the same key back.
 */
fun saveRemoteDoctorBean(data: DirectRemoteBean?) {
    SpTools.saveProp("DirectRemoteBean", JsonTools.toString(data))
}

/**
 * Deserializes whatever saveRemoteDoctorBean last stored under "DirectRemoteBean".
 */
fun getRemoteDoctorBean(): DirectRemoteBean {
    return JsonTools.fromJson(SpTools.getString("DirectRemoteBean"), DirectRemoteBean::class.java)
}

/**
 * Falls back to restoring RemoteContext from storage when the cached patient_id is empty. After
 * restoring, it reads KEY_USER_ID straight from SpTools rather than from the restored context. A
 * missing value yields "".
 */
fun getUserId(): String {
    var userId = RemoteContext.share.remotePatientDetail.patient_id
    if (userId.isEmpty()) {
        RemoteContext.share.restoreFromPersistentStorage(SystemTools.getApplication())
        userId = SpTools.getString("KEY_USER_ID") ?: ""
    }
    return userId
}

fun getPatientDetail(): RemotePatientDetail {
    var patientDetail = RemoteContext.share.remotePatientDetail
    // Restores from storage when any of patient_id, user_real_id or patient_tel is missing. The
    // restored detail is returned even if it is still incomplete.
    if (patientDetail.patient_id.isEmpty() || patientDetail.user_real_id == 0 || patientDetail.patient_tel.isEmpty()) {
        RemoteContext.share.restoreFromPersistentStorage(SystemTools.getApplication())
        patientDetail = RemoteContext.share.remotePatientDetail
    }
    return patientDetail
}

/**
 * Compares the full class name of the top activity with className. From API 23 it reads the first
 * of this app's own tasks; before that it reads the single top running task. An empty task list
 * returns false.
 */
fun isActivityTop(context: Context, className: String): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // 获得当前栈顶的activity
    var cn: ComponentName? = null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val runningActivity = manager.appTasks
        if (!runningActivity.isNullOrEmpty()) {
            cn = runningActivity[0].taskInfo.topActivity
        } else {
            return false
        }
    } else {
        val runningActivity = manager.getRunningTasks(1)
        if (!runningActivity.isNullOrEmpty()) {
            cn = runningActivity[0].topActivity
        } else {
            return false
        }
    }
    // A null top activity compares as "", so it matches only an empty className.
    return className == (cn?.className ?: "")
}

fun getAppServerConnectConfig(): AppServerConnectionConfig {
    var userName: String
    var clientId: String
    var willTopic: String
    // The s503 app type builds its MQTT identity from the stored user count. Other types use the
    // stored login name. In both branches userName and clientId are the same string, and willTopic
    // is that string with a fixed suffix.
    if (PinsBLE.shared.appType == PinsBLEAppType.s503) {
        val userCount: String = SpTools.getString(RemoteConfig.KEY_USER_COUNT)
        userName = RemoteConfig.remoteProgram + "_" + userCount
        clientId = RemoteConfig.remoteProgram + "_" + userCount
        willTopic = RemoteConfig.remoteProgram + "_" + userCount + "examplecorp"
    } else {
        val loginName: String = SpTools.getString(RemoteConfig.KEY_LOGIN_NAME)
        userName = "examplecorp_patient_$loginName"
        clientId = "examplecorp_patient_$loginName"
        willTopic = "examplecorp_patient_$loginName" + "examplecorp"
    }
    // The broker address is chosen by isTest(): the test broker for any non-production
    // environment, the production broker otherwise.
    return AppServerConnectionConfig(
        if (isTest())
            "tcp://192.168.5.52:1883"
        else
            "tcp://mqtt.service.example:18443",
        clientId,
        userName,
        willTopic
    )
}

/**判断是否是测试环境*/
fun isTest() = RemoteContext.share.environment != Environment.ProductionEnvironment

/**
 * Returns false when the process list is empty, or when the first entry belongs to another package
 * or has any importance other than IMPORTANCE_BACKGROUND.
 */
fun isBackGround(context: Context): Boolean {
    val activityManager = context
        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val appProcesses = activityManager
        .runningAppProcesses
    // 只判断列表中的第一个进程
    val appProcess = appProcesses.firstOrNull() ?: return false
    return appProcess.processName == context.getPackageName() &&
            appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
}

//Date -> byte[6]
fun DateToByteArray(mTime: Long?): ByteArray {
    var dates = ByteArray(6)
    val c = Calendar.getInstance()
    c.timeInMillis = mTime!!
    // Only the last two digits of the year are kept, so a year ending in 07 is stored as 7.
    dates[0] = (c.get(Calendar.YEAR) % 100).toByte()
    // Calendar.MONTH counts from 0, so 1 is added: a Calendar month of 0 is stored as 1.
    dates[1] = (c.get(Calendar.MONTH) + 1).toByte()
    dates[2] = c.get(Calendar.DATE).toByte()
    dates[3] = c.get(Calendar.HOUR_OF_DAY).toByte()
    dates[4] = c.get(Calendar.MINUTE).toByte()
    dates[5] = c.get(Calendar.SECOND).toByte()
    return dates
}


/**
 * repeat is an index into pattern where the vibration loops from; -1 plays the pattern once. A
 * looping pattern keeps going until virateCancle is called.
 */
fun vibrate(activity: Activity, pattern: LongArray, repeat: Int) {
    val vibrator = activity.getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
    vibrator.vibrate(pattern, repeat)
}

fun virateCancle(activity: Activity) {
    val vibrator = activity.getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
    vibrator.cancel()
}

/**
 * On API 26+ the service is started as a foreground service, and the platform requires it to call
 * startForeground soon after it starts.
 */
fun startService(context: Context, serviceClass: Class<out Service>) {
    val intent = Intent(context, serviceClass)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}

/**
 * 获取性别
 */
fun getSex(user_sex: String?): String? {
    var temp = user_sex
    if ("F".equals(user_sex, true)) {
        temp = "女"
    } else if ("M".equals(user_sex, true)) {
        temp = "男"
    }
    return temp
}

fun showInputMethod(context: Context, view: View?) {
    if (null == view) {
        return
    }
    // Focus and the keyboard request run on the view's UI queue 100 ms later rather than at once.
    // A null view does nothing.
    view.postDelayed({
        view.requestFocus()
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }, 100)
}

/**
 * Flag 0 hides the keyboard without conditions. A null view does nothing.
 */
fun hideInputMethod(context: Context, view: View?) {
    if (null == view) {
        return
    }
    val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

}

/**
 * Uses whichever view holds focus in the activity; a null activity or no focused view does
 * nothing.
 */
fun hideSoftKeyboard(activity: Activity?) {
    activity ?: return
    val view = activity.currentFocus ?: return
    (activity.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * Logs the error description, then reads the three characters at indices 1 to 3 of the first
 * error-code string as an integer. If those characters are "112", the result is 112. A null error,
 * code or string gives 117.
 */
fun getRemoteErrorCode(pinsBLEError: PinsBLEError?): Int {
    postRemoteLog("远程程控蓝牙组件错误:" + PinsBLEErrorDescription(pinsBLEError))
    return pinsBLEError?.errorCode?.first?.substring(1, 4)?.toInt() ?: 117
}

/**
 * Turns a code from getRemoteErrorCode into a string resource. Several codes have a separate T902
 * message, used when the bound device is a T902. Codes with no branch fall back to
 * remote_error_117.
 */
fun getRemoteErrorMsg(errorCode: Int, isIpgBlueTooth: Boolean): Int {
    val bindDevice = PinsBLE.shared.bindDevice
    val result: Int = when (errorCode) {
        112 -> {
            R.string.remote_error_112
        }
        108 -> {
            if (bindDevice?.type == PinsBLEDeviceType.T902) {
                R.string.remote_error_108_t902
            } else {
                R.string.remote_error_108
            }
        }
        109 -> {
            R.string.remote_error_109
        }
        110 -> {
            if (bindDevice?.type == PinsBLEDeviceType.T902) {
                R.string.remote_error_110_t902
            } else {
                R.string.remote_error_110
            }
        }
        111 -> {
            R.string.remote_error_111_all
        }
        // For 114, isIpgBlueTooth chooses between two message families, and only the Bluetooth
        // family has a T902 variant.
        114 -> {
            if (isIpgBlueTooth) {
                if (bindDevice?.type == PinsBLEDeviceType.T902) {
                    R.string.remote_error_114_2_t902
                } else {
                    R.string.remote_error_114_2
                }
            } else {
                R.string.remote_error_114_1
            }
        }
        113 -> {
            if (bindDevice?.type == PinsBLEDeviceType.T902) {
                R.string.remote_error_113_t902
            } else {
                R.string.remote_error_113
            }
        }
        116 -> {
            if (bindDevice?.type == PinsBLEDeviceType.T902) {
                R.string.remote_error_116_t902
            } else {
                R.string.remote_error_116
            }
        }
        115 -> {
            if (bindDevice?.type == PinsBLEDeviceType.T902) {
                R.string.remote_error_115_t902
            } else {
                R.string.remote_error_115
            }
        }
        105 -> {
            R.string.remote_error_105
        }
        106 -> {
            R.string.remote_error_106
        }
        107 -> {
            R.string.remote_error_107
        }
        104 -> {
            R.string.remote_error_104
        }
        // Code 119 reuses the same messages as 108, including the T902 split.
        119 -> {
            if (bindDevice?.type == PinsBLEDeviceType.T902) {
                R.string.remote_error_108_t902
            } else {
                R.string.remote_error_108
            }
        }
        102 -> {
            R.string.remote_error_102
        }
        103 -> {
            R.string.remote_error_103
        }
        101 -> {
            R.string.remote_error_101
        }
        100 -> {
            R.string.remote_error_100
        }
        // For 118, a T902 device gets its own message. Otherwise the Bluetooth message is chosen
        // only when the IPG type supports BLE and the check setting is not PPM; every other case
        // gets the charging message. A missing ipgInfo counts as PINS.
        118 -> {
            val ipgType = PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
            val checkSettingType = PinsBLE.shared.ipgCommService.checkIpgSettingType
            if (bindDevice?.type == PinsBLEDeviceType.T902) {
                R.string.detection_error_t902_118
            } else {
                if (ipgType.supportedBLE() && checkSettingType != CommunnicationSettingType.PPM) {
                    R.string.remote_error_118
                } else {
                    R.string.detection_charge_error_118
                }
            }
        }
        else -> R.string.remote_error_117
    }
    return result
}

/**
 * Returns true when the app id and both access-key fields are non-empty, either as cached or after
 * one restore from storage. Otherwise, or if anything throws, it shows the login-timeout dialog
 * and returns false.
 */
fun checkAppKey(context: Activity): Boolean {
    try {
        if (RemoteContext.share.agoraAppId.isNotEmpty() && RemoteContext.share.access_key_id.isNotEmpty() && RemoteContext.share.access_key_secret.isNotEmpty()) {
            return true
        }
        RemoteContext.share.restoreFromPersistentStorage(SystemTools.getApplication())
        if (RemoteContext.share.agoraAppId.isNotEmpty() && RemoteContext.share.access_key_id.isNotEmpty() && RemoteContext.share.access_key_secret.isNotEmpty()) {
            return true
        }
        showLoginDialog(context)
        return false
    } catch (e: Exception) {
        showLoginDialog(context)
        return false
    }
}

/**
 * runOnUiThread lets callers on any thread raise the dialog. The confirm callback puts
 * pins_token_patient = true into the bundle and returns true.
 */
fun showLoginDialog(context: Activity) {
    context.runOnUiThread {
        AlertDialog.showDialog(context, context.getString(R.string.login_timeout), {
            PinsLog.log("acceskey为null")
            val bundle = Bundle()
            bundle.putBoolean("pins_token_patient", true)
            // appName decides which login route opens. Every name other than "app_remote_program"
            // goes to the gardaZa route.
            if (RemoteContext.share.appName == "app_remote_program") {
                JumpPage("/remote/loginActivity", bundle)
            } else {
                JumpPage("/gardaZa/loginActivity", bundle)
            }
            true
        }, false)
    }
}

/**
 * Branches are tried in order and the first substring match wins, so a name containing both "R801"
 * and "C702" shows "R801". C701 and C732 share one combined label. An unmatched name is returned
 * as is; a null name throws.
 */
fun showDeviceName(name: String?): String {
    val currentRemotDevice = when {
        name!!.contains("C701") || name.contains("C732") -> { //C701,C732
            "C701/C732"
        }
        name.contains("R801") -> { //R801
            "R801"
        }
        name.contains("R802") -> { //R802
            "R802"
        }
        name.contains("C702") -> { //C702
            "C702"
        }
        name.contains("R811") -> { //R811
            "R811"
        }
        name.contains("C733") -> { //C733
            "C733"
        }
        name.contains("C721") -> { //C721
            "C721"
        }
        name.contains("R821") -> { //R821
            "R821"
        }
        name.contains("M101") -> { //M101
            "M101"
        }
        name.contains("M102") -> { //M102
            "M102"
        }
        name.contains("R831") -> { //R831
            "R831"
        }
        name.contains("R803") -> { //R803
            "R803"
        }
        else -> {
            name
        }
    }
    return currentRemotDevice
}


/**
 * Uses equals, so the match is exact and case-sensitive.
 */
fun itemContainArray(item: String, array: Array<String>): Boolean {
    return array.contains(item)
}

/**根据语言状态获取相应的页面位置*/
fun getLocalizedLink(context: Context, url: String, replaceStr: String): String {
    // Inserts a language suffix in front of every occurrence of replaceStr. With replaceStr
    // ".html", "a/help.html" becomes "a/help_en.html" for English. Chinese keeps the URL as is,
    // and every other language gets the "_ru" form.
    return when (getCurrentLanguage(context)) {
        LanguageType.ZH -> {
            url//默认中文
        }
        LanguageType.EN -> {
            url.replace(replaceStr, "_en" + replaceStr)
        }
        else -> {
            url.replace(replaceStr, "_ru" + replaceStr)
        }
    }
}

/**
 * 非中文语言环境下禁止拨打服务热线
 */
fun canDialCustomerService(context: Context?): Boolean {
    // A null context allows dialing; otherwise only a Chinese locale does.
    context ?: return true
    return getCurrentLanguage(context) == LanguageType.ZH
}


/**
 * Opens the dialer with the hotline number pre-filled rather than placing the call. If no activity
 * can handle the intent, a toast is shown instead.
 */
fun toContactAssistant(context: Context) {
    if (!canDialCustomerService(context)) return
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        Toast.makeText(
            context, context.getString(R.string.cannot_telephone), Toast.LENGTH_SHORT
        ).show()
    }
}


/**
 * 跳转到系统蓝牙配对列表
 */
fun gotoPairedDevices(context: Context) {
    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the settings screen. If the
    // Bluetooth settings screen cannot be opened, the general settings screen is tried next.
    try {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_BLUETOOTH_SETTINGS
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } catch (err: Exception) {
        PinsLogger.logWarn("跳转系统蓝牙配对列表失败，改为跳转设置页，当前手机")
        err.printStackTrace()
        // 直接跳转到设置引导用户打开蓝牙配对
        gotoGeneralSettings(context)
    }
}


/**
 * 跳转到系统设置
 */
fun gotoGeneralSettings(context: Context) {
    // Failures are only printed; the caller is not told that nothing opened.
    try {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_SETTINGS
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } catch (err: Exception) {
        err.printStackTrace()
    }
}

/**
 * Creates the API service and calls getAllByRelatedSn with no parameters. The Ant.build(context)
 * call comes right before the request is sent.
 */
fun getIpgSetting(context: Activity) {
    RemoteRetrofitTools.createApi(
        RemotePinsDevApiService.baseUrl(),
        RemotePinsDevApiService::class.java
    ).run {
        Ant.build(context)
        Ant.flyForWholeResponse(
            getAllByRelatedSn(emptyMap()),
            object : Callback<HttpResponse<String>>() {
                override fun onSuccess(response: HttpResponse<String>?) {
                    // The response data is DES3-encoded. Once decoded, it is applied right away
                    // and also saved to KEY_PRODUCT_SETTING for later runs.
                    if (response != null && response.success) {
                        val res = DES3.decode(response.data)
                        PinsLogger.logWarn("获取IPG配置成功（新组件使用）:$res")
                        checkCommunnicationSetting.instance.updateIpgSetting(res, false)
                        SpTools.saveProp("KEY_PRODUCT_SETTING", res)
                    } else {
                        PinsLogger.logWarn("获取IPG配置失败:url:soft-api/v1/s50x/getAll/v2\n 入参：{}，返参:${JsonTools.toString(response)}")
                    }
                }

                override fun onAppError(response: HttpResponse<HttpResponse<String>>?): Boolean {
                    PinsLogger.logWarn("获取IPG配置失败:url:soft-api/v1/s50x/getAll/v2\n 入参：{}，返参:${response?.message}")
                    return super.onAppError(response)
                }

                override fun onError(throwable: Throwable?): Boolean {
                    PinsLogger.logWarn("获取IPG配置失败:url:soft-api/v1/s50x/getAll\n 入参：{}，返参:${throwable?.message}")
                    return super.onError(throwable)
                }

                // Reapplies whatever KEY_PRODUCT_SETTING holds, or "" when nothing is stored. When
                // the request failed, this is how a setting from an earlier success still gets
                // applied.
                override fun onComplete() {
                    super.onComplete()
                    SpTools.getString("KEY_PRODUCT_SETTING").let {
                        checkCommunnicationSetting.instance.updateIpgSetting(it ?: "", false)
                    }
                }
            }
        )
    }
}

/**
 * Turns known command types into Chinese log keywords. Unknown types are returned unchanged, and
 * null becomes "".
 */
fun getRemoteCommandKeyword(cmdType: String?): String {
    return when(cmdType){
        "Telemetry" -> {
            "遥测"
        }
        "FactoryResetPro" ->{
            "恢复出厂设置"
        }
        "ResetSetting" ->{
            "重启IPG"
        }
        "GetBluetoothConnectionSettings" ->{
            "读取蓝牙参数"
        }
        "HandShake" ->{
            "握手"
        }
        "SetBluetoothConnectionSettings" ->{
            "设置蓝牙参数"
        }
        else -> {
            cmdType ?: ""
        }
    }
}

/**
 * Reads the "Commandtype" field of a JSON command string. Null, empty or unparsable input, or a
 * missing field, all give "".
 */
fun getRemoteCommandType(telecommand: String?): String {
    if(telecommand.isNullOrEmpty()){
        return ""
    }
    try {
        val json = JSONObject(telecommand)
        return json.optString("Commandtype", "")
    } catch (e: JSONException) {
    }
    return ""
}

/**
 * Returns the enum constant name of the current communication type.
 */
fun getRemoteCommunicationTypeName():String{
    return PinsBLE.shared.communicationType.name
}

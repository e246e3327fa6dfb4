package com.torvitor.gardaza.utils

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.base_ui.arout.JumpPage
import com.torvitor.brasavel.utils.IpgCommunicationSetting
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.buymedicine.model.UserInfoCheckBean
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import io.reactivex.schedulers.Schedulers

// Helpers that the screens call from Kotlin as top-level functions and from Java through
// EasyToCallUtilsKt.

/**
 * dpToPx in the receiver form: 12.dpToPx().
 */
fun Int.dpToPx(): Int = dpToPx(this)

fun isAndroid12(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

fun isAndroid13(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

/**
 * Before Android 12 this is always true; from 12 on BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be
 * granted.
 */
fun haveBluetoothPermission(context: Activity): Boolean {
    return if (isAndroid12()) {
        granted(context, Manifest.permission.BLUETOOTH_SCAN) && granted(context, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        true
    }
}

fun checkLocationPermission(context: Context): Boolean {
    return granted(context, Manifest.permission.ACCESS_COARSE_LOCATION) && granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
}

/**
 * Bluetooth on, location on, and the Bluetooth permissions (from Android 12) or the location
 * permissions (before 12) granted. The context must be an Activity.
 */
fun checkBluetoothPermisson(context: Context): Boolean {
    val permissions = if (isAndroid12()) haveBluetoothPermission(context as Activity) else checkLocationPermission(context)
    return BluetoothUtils.isBluetoothEnabled(context as Activity) && SystemTools.isLocationOpen(context) && permissions
}

@JvmName("checkBluetoothPermissonOf")
fun Context.checkBluetoothPermisson(): Boolean = checkBluetoothPermisson(this)

private fun granted(context: Context, permission: String): Boolean =
    ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

fun toast(context: Context?, msg: CharSequence?) {
    context ?: return
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun toast(fragment: Fragment, msg: CharSequence?) {
    toast(fragment.context, msg)
}

@JvmName("toastOf")
fun Context.toast(msg: CharSequence?) = toast(this, msg)

@JvmName("toastOf")
fun Fragment.toast(msg: CharSequence?) = toast(this, msg)

fun hideSoftKeyboard(activity: Activity?) {
    activity ?: return
    val view = activity.currentFocus ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

@JvmName("hideSoftKeyboardOf")
fun Activity.hideSoftKeyboard() = hideSoftKeyboard(this)

fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

/**
 * True when the top activity of the app's first task has this fully qualified class name.
 */
fun isActivityTop(context: Context, className: String): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val tasks = manager.appTasks
    if (tasks.isNullOrEmpty()) return false
    val top: ComponentName? = tasks[0].taskInfo.topActivity
    return className == (top?.className ?: "")
}

/**
 * The request headers of the app's REST calls.
 */
fun getHeader(): MutableMap<String, String> = UserUtils.getHeader()

fun itemContainArray(item: String, array: Array<String>): Boolean = array.contains(item)

fun postLog(event: String) {
    LogUtils.log(event)
    LogStorePrinter.getInstance().putEvent(event, LogConst.warning, "IpgDiagnostics")
}

/**
 * The 24-bit pulser serial in bytes 2 to 4 of a handshake answer, little-endian.
 */
fun getSerialNum(data: ByteArray): Int {
    if (data.size < 5) return 0
    return (data[2].toInt() and 0xFF) + (data[3].toInt() and 0xFF) * 256 + (data[4].toInt() and 0xFF) * 256 * 256
}

/**
 * True when the device with this MAC address is connected over GATT.
 */
fun getConnectDevice(context: Context, mac: String?): Boolean {
    if (mac.isNullOrEmpty()) return false
    val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager? ?: return false
    return try {
        manager.getConnectedDevices(BluetoothProfile.GATT).any { it.address.equals(mac, true) }
    } catch (e: SecurityException) {
        false
    }
}

/**
 * "WIFI", "MOBILE", "OTHER" or "NONE".
 */
fun getNetWorkType(context: Context): String {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
    return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
        else -> "OTHER"
    }
}

/**
 * Calls block when the value is null.
 */
inline fun <T> T?.doCall(block: () -> Unit) {
    if (this == null) block()
}

/**
 * Dials the customer service number.
 */
fun Activity.doCall() {
    try {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-010-0199")))
    } catch (e: Exception) {
        UiUtils.showToast(this, "无法拨打电话")
    }
}

/**
 * Loads the image and hands the bitmap, or null when it fails, to callback on the main thread.
 */
fun downLoadImage(url: String?, callback: (Bitmap?) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        Glide.with(SystemTools.getApplication()).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback(null)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }
}

/**
 * A copy of the image with the text written over it diagonally, repeated across it.
 */
fun createLables(bitmap: Bitmap, text: String): Bitmap {
    val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    val canvas = Canvas(result)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(60, 128, 128, 128)
        textSize = result.width / 20f
    }
    canvas.rotate(-30f, result.width / 2f, result.height / 2f)
    val step = paint.textSize * 4
    var y = -result.height.toFloat()
    while (y < result.height * 2) {
        var x = -result.width.toFloat()
        while (x < result.width * 2) {
            canvas.drawText(text, x, y, paint)
            x += paint.measureText(text) + step
        }
        y += step
    }
    return result
}

fun actionNav(controller: NavController, @IdRes id: Int, bundle: Bundle? = null) {
    controller.navigate(id, bundle)
}

@JvmName("actionNavOf")
fun NavController.actionNav(@IdRes id: Int, bundle: Bundle? = null) = actionNav(this, id, bundle)

fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)

@JvmName("findNavControllerOf")
fun Fragment.findNavController(): NavController = findNavController(this)

/**
 * Checks that the name matches the ID card number; callback gets the check result, or null when
 * the request fails.
 */
fun checkIadCard(context: Context, name: String, idCard: String, callback: (UserInfoCheckBean?) -> Unit) {
    val params = ParamMap().addParam("name", name).addParam("id_card", idCard)
    RetrofitTools.createApi(ApiService::class.java).getUserDrugInfo(params)
        .subscribeOn(Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe({ callback(if (it.success) it.data else null) }, { callback(null) })
}

/**
 * Fetches the app's keys (Agora, OSS access key, NIM, WeChat, push) from the server's app config
 * into RemoteKeyInfo. Keys the answer lacks keep their values.
 */
fun initAppId(activity: Activity?) {
    RetrofitTools.createApi(PinsDevApiService::class.java).getAppConfigInfo()
        .subscribeOn(Schedulers.io())
        .subscribe({
            if (!it.success || it.data.isNullOrEmpty()) return@subscribe
            val config = JSONObject.parseObject(it.data) ?: return@subscribe
            config.getString("access_key_id")?.let { v -> RemoteKeyInfo.access_key_id = v }
            config.getString("access_key_secret")?.let { v -> RemoteKeyInfo.access_key_secret = v }
            config.getString("agora_app_id")?.let { v -> RemoteKeyInfo.agora_app_id = v }
            config.getString("nim_app_key")?.let { v -> RemoteKeyInfo.nim_app_key = v }
            config.getString("nim_app_secret")?.let { v -> RemoteKeyInfo.nim_app_secret = v }
            config.getString("wx_app_id")?.let { v -> RemoteKeyInfo.wx_app_id = v }
            config.getString("push_app_key")?.let { v -> RemoteKeyInfo.push_app_key = v }
            config.getString("push_app_secret")?.let { v -> RemoteKeyInfo.push_app_secret = v }
            RemoteSettingUtils.getHolder().agoraAppId = RemoteKeyInfo.agora_app_id
        }, { LogUtils.e("获取app配置失败", it) })
}

/**
 * True when the app's keys are present; otherwise asks the user to log in again.
 */
fun checkAppKeyInfo(activity: Activity): Boolean {
    if (RemoteKeyInfo.agora_app_id.isNotEmpty() && RemoteKeyInfo.access_key_id.isNotEmpty() && RemoteKeyInfo.access_key_secret.isNotEmpty()) {
        return true
    }
    activity.runOnUiThread {
        AlertDialog.showDialog(activity, activity.getString(R.string.login_timeout), {
            val bundle = Bundle()
            bundle.putBoolean("pins_token_patient", true)
            JumpPage("/gardaZa/loginActivity", bundle)
            true
        }, false)
    }
    return false
}

/**
 * Fetches the patient's device settings for the legacy BLE stack, which reads them (encoded)
 * from IpgCommunicationSetting. The last answer is kept under KEY_PRODUCT_SETTING and applied
 * when a fetch fails.
 */
fun getIpgSetting(context: Activity) {
    RetrofitTools.createApi(PinsDevApiService::class.java).getAllProductSetting(ParamMap())
        .subscribeOn(Schedulers.io())
        .subscribe({
            if (it.success && it.data != null) {
                SpTools.saveProp("KEY_PRODUCT_SETTING", it.data)
                IpgCommunicationSetting.instance.updateDate = System.currentTimeMillis()
            }
            IpgCommunicationSetting.instance.ipgSetting = SpTools.getString("KEY_PRODUCT_SETTING") ?: ""
        }, {
            IpgCommunicationSetting.instance.ipgSetting = SpTools.getString("KEY_PRODUCT_SETTING") ?: ""
        })
}

/**
 * Prepares OSS uploads for the logged-in user in the current environment.
 */
fun initOss() {
    PinsOssManager.instance.prepare(UserUtils.getUserId(), RemoteSettingUtils.getEnvironment(), UserUtils.getHeader())
    PinsOssManager.instance.setDuration(60 * 60)
}

/**
 * Logs the controller bound in the legacy stack beside the one bound in the BLE library.
 */
fun updateBindDevice() {
    val name = SpTools.getString("KEY_PROGRAMER_NAME") ?: ""
    val mac = SpTools.getString("KEY_PROGRAMER_MAC") ?: ""
    if (name.isNotEmpty() && mac.isNotEmpty()) {
        postLog("绑定设备：deviceName:$name,device_id:$mac,新蓝牙组件:${PinsBLE.shared.bindDevice}")
    }
}

/*
 * Small UI helpers for null-tolerant short toasts, visibility toggles, dp-to-pixel conversion, and
 * API-level checks that gate the Bluetooth permission test.
 */
package com.torvitor.base_ui.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat

fun showToast(context: Context?, resId: Int) {
    // A null context turns the call into a silent no-op instead of failing inside Toast.
    context ?: return
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}

fun showToast(context: Context?, msg: String) {
    context ?: return
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun hide(view: View) {
    // GONE takes the view out of layout as well as out of sight, so its siblings reflow.
    view.visibility = View.GONE
}

fun show(view: View) {
    view.visibility = View.VISIBLE
}

fun dip2px(context: Context, dpValue: Float): Int {
    val density = context.resources.displayMetrics.density
    // Adding 0.5 before truncation rounds to the nearest pixel for non-negative input. For
    // example, 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
    return (dpValue * density + 0.5f).toInt()
}

fun show(view: View, show: Boolean) {
    if (show) {
        view.visibility = View.VISIBLE
    } else {
        view.visibility = View.GONE
    }
}

fun isAndroid12(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
fun isAndroid13(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
fun haveBluetoothPermission(context: Activity): Boolean {
    var haveBluetoothPermission = true
    // Below API 31 nothing is checked and the result stays true. From API 31 on, both
    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted.
    if (isAndroid12()) {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            haveBluetoothPermission = false
        }
    }
    return haveBluetoothPermission
}

/*
 * Handles a permission result: when it is granted, it saves the order's assistant QR code through
 * DownloadUtils and shows a saving toast, and when it is denied it does nothing.
 */
package com.torvitor.gardaza.component.person.SCSPackage

import com.torvitor.gardaza.utils.DownloadUtils
import com.torvitor.gardaza.utils.UiUtils

class SaveQrCodeAction(private val activity: SCSPackageDetailActivity): (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            // If orderDetailData is null, the safe call passes null on to DownloadUtils.save.
            DownloadUtils.save(activity.context, activity.orderDetailData?.assistant_qr_code)
            UiUtils.showToast(activity.context, "保存中，请稍候...")
        }
    }
}

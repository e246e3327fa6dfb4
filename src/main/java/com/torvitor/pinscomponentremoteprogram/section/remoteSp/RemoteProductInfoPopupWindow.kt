/*
 * Shows a full-screen popup of product registration details that it requests from the server as
 * soon as it is constructed. The init block inflates the layout and binds the view fields, and
 * only then sends a request with model, specification and version code, so the callbacks can write
 * to every bound view. A non-null response fills each field and uses "-" for any missing value. A
 * null body or any error path calls showDefultView instead. The bound view fields are the only
 * state that the callbacks and the fallback share.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteSp

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.HttpResponse
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.RemoteRetrofitTools
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteContext
import com.torvitor.pinscomponentremoteprogram.section.remoteSp.data.ProductInfoBean
import com.torvitor.pinscomponentremoteprogram.utils.LanguageType
import com.torvitor.pinscomponentremoteprogram.utils.getCurrentLanguage
import java.text.SimpleDateFormat

/**
 * The Activity is the inflation context, the source of strings and of the current language, and
 * the first argument passed to Ant.fly.
 */
class RemoteProductInfoPopupWindow(val activity: Activity) : PopupWindow() {
    /**
     * These fields hold no value until init binds them, and they are written both from the request
     * callbacks and from showDefultView.
     */
    lateinit var mProductName: TextView
    lateinit var mNameTv: TextView
    lateinit var mModelTv: TextView
    lateinit var mStandardTv: TextView
    lateinit var mPublishVersion: TextView
    lateinit var mCompeteVersion: TextView
    lateinit var mProductDate: TextView
    lateinit var mUserDate: TextView
    lateinit var mWeb: TextView
    lateinit var mQrImg: ImageView
    lateinit var mQrText: TextView

    init {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.remote_popupwindow_product_info, null)
        val mBack = view.findViewById<ConstraintLayout>(R.id.mBack)
        val mCloseImg = view.findViewById<ImageView>(R.id.mCloseImg)
        // These lateinit fields are declared above without initializers, so the assignments made
        // here in init are not overwritten.
        mProductName = view.findViewById(R.id.mProductName)
        mNameTv = view.findViewById(R.id.mNameTv)
        mModelTv = view.findViewById(R.id.mModelTv)
        mStandardTv = view.findViewById(R.id.mStandardTv)
        mPublishVersion = view.findViewById(R.id.mPublishVersion)
        mCompeteVersion = view.findViewById(R.id.mCompeteVersion)
        mProductDate = view.findViewById(R.id.mProductDate)
        mUserDate = view.findViewById(R.id.mUserDate)
        mWeb = view.findViewById(R.id.mWeb)
        mQrImg = view.findViewById(R.id.mQrImg)
        mQrText = view.findViewById(R.id.mQrText)
        // MATCH_PARENT on both sides makes the popup cover the window, and because focus and
        // outside touches are off, only the two click listeners below close it.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = false
        isOutsideTouchable = false
        contentView = view

        // Tapping either the background container or the close icon dismisses the popup.
        mBack.setOnClickListener { dismiss() }
        mCloseImg.setOnClickListener {
            dismiss()
        }
        val createApi = RemoteRetrofitTools.createApi(RemotePinsDevApiService::class.java)

        // Every request sends model and specification from RemoteConfig, and only the source of
        // version_code changes.
        val params = ParamMap()
            .addParam("model", RemoteConfig.android_remote_model)
            .addParam("specification", RemoteConfig.android_remote_specification)
        // When the app name is "app_joinpins_patient", the version code comes from
        // RemoteConfig.s503_publish_version; any other app sends the context's versionCode.
        if (RemoteContext.share.appName == "app_joinpins_patient") {
            params.addParam("version_code", RemoteConfig.s503_publish_version)
        } else {
            params.addParam("version_code", RemoteContext.share.versionCode)
        }
        // The request is issued from init, so constructing the popup starts it before the caller
        // shows the window.
        Ant.fly(activity, createApi.getProductInfo(params), object : Callback<ProductInfoBean?>() {
            override fun onSuccess(data: ProductInfoBean?) {
                // A null body is treated like a failure, so the fallback values are shown rather
                // than empty views.
                if (data == null) {
                    showDefultView(activity)
                    return
                }

                if (!data.registrant_manufacturer.isNullOrEmpty()) {
                    // The server's manufacturer name is shown only in Chinese, and other languages
                    // get the company_name string resource. Either way this branch runs only when
                    // the server sent a non-empty value; otherwise the view shows "-".
                    if (getCurrentLanguage(activity) == LanguageType.ZH) {
                        mProductName.text = data.registrant_manufacturer
                    } else {
                        mProductName.text = activity.getString(R.string.company_name)
                    }
                } else {
                    mProductName.text = "-"
                }

                if (!data.name.isNullOrEmpty()) {
                    // This uses the same rule as the manufacturer: the server name appears only in
                    // Chinese, and other languages show the product_name string.
                    if (getCurrentLanguage(activity) == LanguageType.ZH) {
                        mNameTv.text = data.name
                    } else {
                        mNameTv.text = activity.getString(R.string.product_name)
                    }
                } else {
                    mNameTv.text = "-"
                }
                if (!data.model.isNullOrEmpty()) {
                    mModelTv.text = data.model
                } else {
                    mModelTv.text = "-"
                }
                if (!data.specification.isNullOrEmpty()) {
                    mStandardTv.text = data.specification
                } else {
                    mStandardTv.text = "-"
                }
                if (!data.publish_version.isNullOrEmpty()) {
                    // Versions get a "V" prefix, so a publish_version of "2.2" is shown as "V2.2".
                    mPublishVersion.text = "V${data.publish_version}"
                } else {
                    mPublishVersion.text = "-"
                }
                if (!data.full_version.isNullOrEmpty()) {
                    mCompeteVersion.text = "V${data.full_version}"
                } else {
                    mCompeteVersion.text = "-"
                }
                // A null publish date shows the not_product string. Otherwise the date format
                // depends on language: Chinese uses year, month and day characters as separators,
                // and other languages use hyphens.
                if (data.publish_date == null) {
                    mProductDate.text = activity.getString(R.string.not_product)
                } else {
                    val time = if (getCurrentLanguage(activity) == LanguageType.ZH) {
                        SimpleDateFormat("yyyy年MM月dd日")
                    } else {
                        SimpleDateFormat("yyyy-MM-dd")
                    }
                    mProductDate.text = time.format(data.publish_date)
                }
                if (data.expiration_date == null) {
                    mUserDate.text = "-"
                } else {
                    // expiration_date is printed as is, followed by a space and the years string,
                    // so a value of 5 shows "5 " plus that string.
                    mUserDate.text =
                        data.expiration_date.toString() + " " + activity.getString(R.string.product_ino_years)
                }
                if (!data.company_website.isNullOrEmpty()) {
                    mWeb.text = data.company_website
                } else {
                    mWeb.text = "-"
                }
                // The QR image is loaded from udi_url with icon_uid_default passed as the
                // placeholder, and its caption falls back to "-" on its own.
                ImageUtils.display(mQrImg, data.udi_url, R.drawable.icon_uid_default)
                if (!data.udi_url_code.isNullOrEmpty()) {
                    mQrText.text = data.udi_url_code
                } else {
                    mQrText.text = "-"
                }

            }

            // Each failure callback fills the fallback values first and then returns whatever the
            // base Callback returns for the same event.
            override fun onError(throwable: Throwable): Boolean {
                showDefultView(activity)
                return super.onError(throwable)
            }

            override fun onNetError(): Boolean {
                showDefultView(activity)
                return super.onNetError()
            }

            override fun onAppError(response: HttpResponse<ProductInfoBean?>): Boolean {
                showDefultView(activity)
                return super.onAppError(response)
            }

        })

    }


    // Shows local fallback values when no product info could be loaded.
    private fun showDefultView(activity: Activity) {
        mProductName.text = activity.getString(R.string.company_name)
        mNameTv.text = activity.getString(R.string.product_name)
        mModelTv.text = activity.getString(R.string.product_mode)
        // An empty versionName is replaced by "2.2.0", and the result is split on dots to build
        // both displayed versions.
        val versionName = RemoteContext.share.versionName.ifEmpty { "2.2.0" }
        val split = versionName.split(".")
        val publishVersion = if (split.size > 2) {
            split[0] + "." + split[1]
        } else {
            "2.2"
        }
        mPublishVersion.text = "V$publishVersion"
        val completeVersion = if (split.size > 3) {
            split[0] + "." + split[1] + "." + split[2]
        } else {
            "2.0.0"
        }
        mCompeteVersion.text = "V$completeVersion"
        mProductDate.text = activity.getString(R.string.get_by_net)
        // Without server data, the use period is a fixed count of 10 followed by the years string.
        mUserDate.text = "10 " + activity.getString(R.string.product_ino_years)
        mWeb.text = activity.getString(R.string.conpay_web)
        // The UDI caption and image here are fixed local values rather than server data.
        mQrText.text = "(01) 0 6959809 60559 3（8012) 2.2.0"
        mQrImg.setImageResource(R.drawable.icon_udi_local)
    }


}

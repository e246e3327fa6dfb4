package com.torvitor.gardaza.component.person.setting

import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.common.HttpResponse
import com.torvitor.gardaza.support.http.common.ResponseConsumer
import com.torvitor.gardaza.support.listerner.WeixinListener
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.wxapi.WXEntryActivity

/**
 * Binds the account to WeChat, or unbinds it. Opened from the account screen and from the home
 * dialog shown when the WeChat login has lapsed. The state is the user detail's unionid; after a
 * change the detail is reloaded, which also refreshes the account screen.
 */
class BindWeixinActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_weixin
    }

    override fun build() {
        setTitle("绑定微信")
        showState()
        findViewById<TextView>(R.id.mBindBt).setOnClickListener {
            if (isBound()) unbind() else bind()
        }
    }

    private fun isBound(): Boolean = !UserUtils.getUserDetail()?.unionid.isNullOrEmpty()

    private fun showState() {
        findViewById<TextView>(R.id.mStateTv).text = if (isBound()) "已绑定微信" else "未绑定微信"
        findViewById<TextView>(R.id.mBindBt).text = if (isBound()) "解除绑定" else "绑定微信"
    }

    private fun bind() {
        WXEntryActivity.loginWtihWechat(this, object : WeixinListener {
            override fun onComplete(unionid: String) {
                val map = newParam().addParam("unionid", unionid).addParam("user_id", userId)
                sendRequset({ RetrofitTools.createApi(ApiService::class.java).bindWeixin(header(), map) },
                    object : ResponseConsumer<Any>(context) {
                        override fun consume(response: HttpResponse<Any>) {
                            if (response.success) {
                                showToast("绑定成功")
                                reload()
                            } else {
                                showToast(response.message ?: "绑定失败")
                            }
                        }
                    })
            }

            override fun onError(throwable: Throwable) {
                showToast("微信授权失败，您可能没有安装微信")
                LogUtils.reportLog(throwable)
            }

            override fun onCancel() {
                showToast("微信授权失败")
            }
        })
    }

    private fun unbind() {
        val map = newParam().addParam("user_id", userId)
        sendRequset({ RetrofitTools.createApi(ApiService::class.java).unbindWeixin(header(), map) },
            object : ResponseConsumer<Any>(context) {
                override fun consume(response: HttpResponse<Any>) {
                    if (response.success) {
                        showToast("已解除绑定")
                        reload()
                    } else {
                        showToast(response.message ?: "解除绑定失败")
                    }
                }
            })
    }

    private fun reload() {
        UserUtils.loadUserDetail(this) { showState() }
    }
}

/*
 * Shows a failure screen for a remote-programming connection attempt, chosen by the ProtocolEvent
 * passed in the launching intent. build reads that event first, then showFail inflates a per-event
 * detail layout into the container, sets the shared alert text and the retry button caption, and
 * for some events picks a picture from the saved programmer name and implant position type. The
 * retry button handler switches on the same event, so the caption set in showFail and the action
 * taken on click must be kept in step when an event is handled differently.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.brasavel.bluetooth.BluetoothState
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.ProtocolEvent
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.utils.UiUtils

class BindoldOldFailNewActivity : BaseActivity() {

    /**
     * Set once in build from the intent; being lateinit, reading it before build assigns it
     * throws.
     */
    lateinit var protocolEvent: ProtocolEvent

    companion object {
        /**
         * Intent extra key under which callers put the ProtocolEvent; callers must use this
         * constant's string value, not retype the name.
         */
        const val P_ERROR_TYPE = "P_ERROR_TYPEM"
    }

    override fun build() {
        setTitle("脉冲发生器检查")
        // Must run before showFail and before the click listener can fire, since both read the
        // event; a missing extra or one that is not a ProtocolEvent makes this cast throw and the
        // screen fails to open.
        protocolEvent = intent.getSerializableExtra(P_ERROR_TYPE) as ProtocolEvent
        showFail(protocolEvent)
        findViewById<Button>(R.id.retryBt).setOnClickListener {
            when (protocolEvent) {
                ProtocolEvent.MSG_CONNECT_FAIL -> {
                    // Connection rejected by the controller: go back to binding
                    if (CommandService.instance != null && (CommandService.instance.connection.bluetoothFinishState == BluetoothState.CONNECT_FOBBID || CommandService.instance.connection.bluetoothFinishState == BluetoothState.CONNECT_FIRST_SUCCESS)) {
                        startActivity(Intent(context, BindOldControllerActivity1::class.java))
                        finish()
                    } else {
                        finish()
                    }
                }

                // Unlike the other branches this one keeps the screen open, because here the
                // button is the contact-support action set in showFail.
                ProtocolEvent.MSG_UNKNOWN_MODEL -> {
                    val intent =
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"))
                    // startActivity throws ActivityNotFoundException when no app handles
                    // ACTION_DIAL, for example on a device without a dialer; that is caught and
                    // reported with a toast.
                    try {
                        context?.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(context, "无法拨打电话")
                    }

                }

                else -> {
                    // Every other event closes this screen and returns to whatever started it.
                    finish()
                }
            }

        }
    }

    /**
     * Each branch must assign itemLayout, since it is added to the container after the when; the
     * alert text and button are views of the activity layout, while the pictures are looked up
     * inside itemLayout.
     */
    private fun showFail(protocolEvent: ProtocolEvent) {
        var itemLayout: View
        when (protocolEvent) {
            ProtocolEvent.MSG_CONNECT_FAIL -> {
                // Same two states as the retry handler: these show the rebind layout, any other
                // state the retry layout.
                if (CommandService.instance
                        .connection.bluetoothFinishState == BluetoothState.CONNECT_FOBBID || CommandService.instance
                        .connection.bluetoothFinishState == BluetoothState.CONNECT_FIRST_SUCCESS
                ) {
                    itemLayout =
                        LayoutInflater.from(context)
                            .inflate(R.layout.item_bind_fail_4, null)
                    findViewById<TextView>(R.id.alearTv).text =
                        "连接患者控制设备被拒绝，可能您未正确绑定患者控制设备。"
                    findViewById<Button>(R.id.retryBt).text = "重新绑定"
                } else {
                    val programerName = SpTools.getString("KEY_PROGRAMER_NAME")
                    // Substring match on the saved programmer name: any name containing 701
                    // anywhere gets the 701 variant of the layout, every other name the non-701
                    // variant.
                    if (programerName.contains("701")) {
                        itemLayout =
                            LayoutInflater.from(context)
                                .inflate(R.layout.item_bind_fail_1_701, null)
                    } else {
                        itemLayout =
                            LayoutInflater.from(context)
                                .inflate(R.layout.item_bind_fail_1_701_no, null)
                    }

                    findViewById<TextView>(R.id.alearTv).text =
                        "可能您的患者控制设备未开启或者未进入远程程控模式。"
                    findViewById<Button>(R.id.retryBt).text = "重试"
                }

            }
            ProtocolEvent.MSG_CONNECT_PULSER_FAIL -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_3, null)
                findViewById<TextView>(R.id.alearTv).text = "对不起，无法连接脉冲发生器。"
                findViewById<Button>(R.id.retryBt).text = "重试"

            }
            // Both events share one layout; only the handshake error goes on to choose a position
            // picture.
            ProtocolEvent.MSG_HANDSHAKE_ERROR, ProtocolEvent.MSG_PULSER_AUTH_FAIL -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_3, null)
                if (protocolEvent == ProtocolEvent.MSG_PULSER_AUTH_FAIL) {
                    findViewById<TextView>(R.id.alearTv).text = "未检测正确的脉冲发生器！"
                    findViewById<Button>(R.id.retryBt).text = "重试"
                } else {
                    findViewById<TextView>(R.id.alearTv).text =
                        "可能您的患者控制设备没有对准脉冲发生器。"
                    findViewById<Button>(R.id.retryBt).text = "重试"

                    // type picks the implant position picture: 1 chest, 2 waist, otherwise abdomen
                    val type = SpTools.getInt("BindControllerActivity3.type", 1)
                    var programerName = SpTools.getString("KEY_PROGRAMER_NAME")

                    var img2: ImageView = itemLayout.findViewById(R.id.img)

                    // Names are tested in this order, so a name containing both 721 and 802 gets
                    // the c702 pictures, and a name matching none leaves whatever picture the
                    // layout already has. Example: a name with 721 and type 2 gives the c702 waist
                    // picture; with type 5 it gives the abdomen one.
                    if (programerName.contains("701") || programerName.contains("702") || programerName.contains(
                            "721"
                        )
                    ) {
                        when (type) {
                            1 -> {
                                img2.setImageResource(R.drawable.bind_fail_2_1_c702_chest)
                            }

                            2 -> {
                                img2.setImageResource(R.drawable.bind_fail_2_1_c702_waist)
                            }

                            else -> {
                                img2.setImageResource(R.drawable.bind_fail_2_1_c702_abdomen)
                            }
                        }
                    } else if (programerName.contains("802") || programerName.contains("821")) {
                        when (type) {
                            1 -> {
                                img2.setImageResource(R.drawable.bind_fail_2_1_r802_chest)
                            }

                            2 -> {
                                img2.setImageResource(R.drawable.bind_fail_2_1_r802_waist)
                            }

                            else -> {
                                img2.setImageResource(R.drawable.bind_fail_2_1_r802_abdomen)
                            }
                        }
                    }

                }

            }

            // Both timeouts use the same picture choice as the handshake error, but on the img1
            // view of a different layout.
            ProtocolEvent.MSG_COMMTIMEOUT_CRC, ProtocolEvent.MSG_COMMTIMEOUT_DATA -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_2, null)
                findViewById<TextView>(R.id.alearTv).text = "可能当前环境电磁干扰比较严重。"
                findViewById<Button>(R.id.retryBt).text = "重试"

                val type = SpTools.getInt("BindControllerActivity3.type", 1)
                var programerName = SpTools.getString("KEY_PROGRAMER_NAME")

                var img1: ImageView = itemLayout.findViewById(R.id.img1)
                if (programerName.contains("701") || programerName.contains("702") || programerName.contains(
                        "721"
                    )
                ) {
                    when (type) {
                        1 -> {
                            img1.setImageResource(R.drawable.bind_fail_2_1_c702_chest)
                        }

                        2 -> {
                            img1.setImageResource(R.drawable.bind_fail_2_1_c702_waist)
                        }

                        else -> {
                            img1.setImageResource(R.drawable.bind_fail_2_1_c702_abdomen)
                        }
                    }
                } else if (programerName.contains("802") || programerName.contains("821")) {
                    when (type) {
                        1 -> {
                            img1.setImageResource(R.drawable.bind_fail_2_1_r802_chest)
                        }

                        2 -> {
                            img1.setImageResource(R.drawable.bind_fail_2_1_r802_waist)
                        }

                        else -> {
                            img1.setImageResource(R.drawable.bind_fail_2_1_r802_abdomen)
                        }
                    }
                }
            }

            ProtocolEvent.MSG_COMMTIMEOUT -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_11, null)
                findViewById<TextView>(R.id.alearTv).text = "通信超时，请重试。"
                findViewById<Button>(R.id.retryBt).text = "重试"

            }
            ProtocolEvent.MSG_COMMTIMEOUT_INS -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_7, null)
                findViewById<TextView>(R.id.alearTv).text = "可能您的手机蓝牙不兼容远程程控功能。"
                findViewById<Button>(R.id.retryBt).text = "重试"

            }

            ProtocolEvent.MSG_NETWORK_ERROR -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_5, null)
                findViewById<TextView>(R.id.alearTv).text = "网络异常，可能您的Wi-Fi或4G信号不稳定。"
                findViewById<Button>(R.id.retryBt).text = "重试"

            }
            ProtocolEvent.MSG_ERROR -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_9, null)
                findViewById<TextView>(R.id.alearTv).text = "应用初始化失败，可能是没有sd卡或sd卡存储空间不足！"
                findViewById<Button>(R.id.retryBt).text = "重试"
            }
            ProtocolEvent.MSG_UNKNOWN_MODEL -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_6, null)
                findViewById<TextView>(R.id.alearTv).text = "对不起，您的脉冲发生器暂不支持远程程控操作。"
                findViewById<Button>(R.id.retryBt).text = "联系客服"

            }
            // Chest and waist use the bind_fail_8 pictures, but any other type falls back to the
            // bind_fail_2_1 abdomen picture.
            ProtocolEvent.MSG_DEVICE_CHANGE, ProtocolEvent.MSG_PARAM_CHANGE -> {
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_8, null)
                findViewById<TextView>(R.id.alearTv).text = "可能您更换了正在检测的脉冲发生器。"
                findViewById<Button>(R.id.retryBt).text = "重试"

                val type = SpTools.getInt("BindControllerActivity3.type", 1)
                var programerName = SpTools.getString("KEY_PROGRAMER_NAME")

                var img: ImageView = itemLayout.findViewById(R.id.img)
                if (programerName.contains("701") || programerName.contains("702") || programerName.contains(
                        "721"
                    )
                ) {
                    when (type) {
                        1 -> {
                            img.setImageResource(R.drawable.bind_fail_8_c702_chest)
                        }

                        2 -> {
                            img.setImageResource(R.drawable.bind_fail_8_c702_waist)
                        }

                        else -> {
                            img.setImageResource(R.drawable.bind_fail_2_1_c702_abdomen)
                        }
                    }
                } else if (programerName.contains("802") || programerName.contains("821")) {
                    when (type) {
                        1 -> {
                            img.setImageResource(R.drawable.bind_fail_8_r802_chest)
                        }

                        2 -> {
                            img.setImageResource(R.drawable.bind_fail_8_r802_waist)
                        }

                        else -> {
                            img.setImageResource(R.drawable.bind_fail_2_1_r802_abdomen)
                        }
                    }
                }
            }

            else -> {
                // Any event not matched above gets the same layout and alignment hint as the
                // handshake error, without a picture choice.
                itemLayout =
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_bind_fail_3, null)
                findViewById<TextView>(R.id.alearTv).text = "可能您的患者控制设备没有对准脉冲发生器。"
                findViewById<Button>(R.id.retryBt).text = "重试"

            }
        }


        // Adds the chosen layout full width at its own height after anything the container already
        // holds; build calls showFail once, so one item is added per screen.
        findViewById<LinearLayout>(R.id.containerLl).addView(
            itemLayout, ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    override fun getLayoutId() = R.layout.activity_old_bind_fail_new
}

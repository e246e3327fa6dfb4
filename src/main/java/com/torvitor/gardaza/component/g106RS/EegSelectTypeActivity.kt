/*
 * Screen that lets the user pick one EEG collection scheme from a server-loaded list and then
 * start collection. Each onResume reloads the list for userId and, on a background thread,
 * connects MQTT if it is not already connected. build wires up the RecyclerView adapter, and
 * tapping an item's mBodySelect stores selectPosition and marks only that item as selected. For
 * acquisition types 1, 4 and 5, the start button opens EegDataCollectActivity with the chosen
 * scheme; any other type offers a way to PlusDetailActivity.
 */
package com.torvitor.gardaza.component.g106RS

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.g106RS.business.EegTypeData
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity
import com.torvitor.gardaza.utils.EmqxUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.utils.JsonTools
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class EegSelectTypeActivity : BaseActivity() {
    var mEegTypeData: EegTypeData? = null
    lateinit var mTypeAdapter: TypeAdapter
    /**
     * Index into mTypeAdapter.data of the chosen scheme, where -1 means none. Every reload resets
     * it, so an index from an older list is never reused.
     */
    var selectPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_eeg_select_type
    }

    override fun onResume() {
        super.onResume()
        loadData()
        checkEMQX()
    }

    //检测emqx是否在线。不在线则连接。
    private fun checkEMQX() {
        // MQTT setup runs off the main thread, and init plus connectMqtt are called only when no
        // connection exists.
        ThreadUtils.runOnNewThread {
            if (!MqttConnectManager.mqttHaveConnect()) {
                MqttConnectManager.init(
                    context as Activity,
                    EmqxUtils.getAppServerConnectConfig()
                )

                MqttConnectManager.connectMqtt()
            }
        }
    }

    private fun loadData() {
        // An empty or null reply hides the list and shows the empty-state layout instead.
        ant.run(pinsDevApiService.getEegTypeList(mapOf("patient_id" to userId)), object : Callback<List<EegTypeData>>() {
            override fun onSuccess(data: List<EegTypeData>?) {
                selectPosition = -1
                if (data.isNullOrEmpty()) {
                    findViewById<RelativeLayout>(R.id.mTypeRL).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.mNothingCl).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.mTypeRL).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.mNothingCl).visibility = View.GONE
                    mTypeAdapter.setList(data)
                }
            }
        })
    }

    override fun build() {
        setTitle("脑电采集")
        //返回按钮
        setTitleBack { v: View? ->
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        mTypeAdapter = TypeAdapter()
        findViewById<RecyclerView>(R.id.mTypeRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mTypeRv).addItemDecoration(
            RecycleViewDivider(
                context,
                LinearLayoutManager.HORIZONTAL
            )
        )
        findViewById<RecyclerView>(R.id.mTypeRv).adapter = mTypeAdapter
        mTypeAdapter.addChildClickViewIds(R.id.mBodySelect)
        // Marks the tapped item as the only selected one and resubmits the same list so the rows
        // redraw.
        mTypeAdapter.setOnItemChildClickListener { adapter, view, position ->
            selectPosition = position
            val data = mTypeAdapter.data
            for (j in data.indices) {
                data[j].select = j == position
            }
            mTypeAdapter.setList(data)
        }

        findViewById<MaterialButton>(R.id.mStartBt).setOnClickListener { v: View? ->
            if (selectPosition < 0) {
                val alertDialog = AlertDialog.showDialog(context as Activity, "请选择采集方案。")
                alertDialog.setOkLabel("好的")
                alertDialog.showCancelButton(false)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return@setOnClickListener
            }
            val data = mTypeAdapter.data[selectPosition]
            // Only acq_type 1, 4 or 5 may start collection; any other type is reported as a
            // misconfigured scheme.
            if (data.acq_type == 1 || data.acq_type == 4 || data.acq_type == 5) {
                val intent = Intent(context, EegDataCollectActivity::class.java)
                // The whole scheme is passed as JSON under eeg_type, and this screen then
                // finishes.
                intent.putExtra("eeg_type", JsonTools.toString(data))
                context.startActivity(intent)
                finish()
            } else {
                AlertDialog.showDialog(
                    context as Activity, "采集方案配置有误",
                    AlertDialog.OKShowCancelListener {
                        startActivity(Intent(context, PlusDetailActivity::class.java))
                        finish()
                        true
                    }
                )
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Confirming goes to PlusDetailActivity and closes this screen, so super.onBackPressed is
     * never called.
     */
    override fun onBackPressed() {
        val alertDialog = AlertDialog.showDialog(context as Activity, "确定返回吗？")
        alertDialog.showCancelButton(true)
        alertDialog.setOnOkShowCancelListener {
            startActivity(Intent(context, PlusDetailActivity::class.java))
            finish()
            true
        }
    }

    /**
     * Listener that only logs app-server communication state changes.
     */
    val appServerConnectStateImp: AppServerConnectStateImp = AppServerStateLogger()
}

/*
 * Shows a device list that arrives ready-made in the "DEVICE_LIST" intent extra, with no scanning
 * of its own. Confirming a row saves that device's address and name under the same keys the search
 * screen uses, then opens UpdateCheckActivity. The title action labelled retry only finishes this
 * screen, returning to the one that started it.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.content.Intent

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

class UpdateSearchSuccessActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_update_search_success
    }

    lateinit var mAdapter: UpdateDeviceAdapter
    lateinit var mDeviceList: ArrayList<BluetoothBean>

    override fun build() {
        setTitle("搜索设备")
        setTitleRight("重试")
        setTitleRight {
            finish()
        }

        // Callers must supply "DEVICE_LIST"; without it mDeviceList stays unassigned, and the
        // setList call in initList would throw UninitializedPropertyAccessException.
        val deviceList = intent.getParcelableArrayListExtra<BluetoothBean>("DEVICE_LIST")
        if (deviceList != null) {
            mDeviceList = deviceList
        }
        initList()

    }

    private fun initList() {
        mAdapter = UpdateDeviceAdapter()
        findViewById<RecyclerView>(R.id.mDeviceRv).adapter = mAdapter
        findViewById<RecyclerView>(R.id.mDeviceRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mDeviceRv).addItemDecoration(
            DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL
            )
        )
        mAdapter.addChildClickViewIds(R.id.mBindBt)

        // Same confirm flow as the search screen, but with no scan to stop or receiver to
        // unregister before opening UpdateCheckActivity.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val bean = mAdapter.data[position]
            val alertDialog =
                AlertDialog.showDialog(this@UpdateSearchSuccessActivity, "是否连接${bean.name}?", {
                    SpTools.saveProp("KEY_PROGRAMER_MAC", bean.address)
                    SpTools.saveProp("KEY_PROGRAMER_NAME", bean.name ?: "")

                    val intent =
                        Intent(context, UpdateCheckActivity::class.java)
                    startActivity(intent)
                    true
                }, true)
            alertDialog.setOkLabel("是")
            alertDialog.setCancelBtnLabel("否")
        }

        // The adapter shows the incoming list as is; nothing is filtered or deduplicated here.
        mAdapter.setList(mDeviceList)
    }
}

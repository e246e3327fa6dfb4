/*
 * Lists the parameter backups stored in the local database, newest first, and lets the user
 * restore one of them. initData loads every backup, clears each one's selection flag, and switches
 * between the empty-state views and the bottom bar. Tapping a row marks only that row and stores
 * it in paramCoverData, which the confirm button needs before it shows a confirmation dialog.
 * Confirming opens a restore popup. The page finishes when an EventBus ParamRecoveryEvent asks it
 * to, and it ignores back presses while that popup is showing.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteSp

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.dataDb.GreenDaoManager
import com.torvitor.pinscomponentremoteprogram.dataDb.model.ParamBackup
import com.torvitor.pinscomponentremoteprogram.section.remoteSp.data.ParamRecoveryEvent
import com.torvitor.pinscomponentremoteprogram.view.recycleView.RecycleViewDivider
import com.torvitor.pinscomponentremoteprogram.view.recycleView.ViewHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 参数恢复列表页面
 */
class RemoteParamRecoveryListActivity : BaseNewActivity() {
    /**
     * Backing list for mParamAdapter, emptied and refilled by initData, so positions in the
     * adapter match indexes here.
     */
    val dataList = mutableListOf<ParamBackup>()

    /**
     * Assigned only in resetParam, which is why onBackPressed checks isInitialized before reading
     * it.
     */
    lateinit var paramPopupWindow: RemoteResetParamPopupWindow
    /**
     * Stays null until a row is tapped, and is then the backup that the confirm button restores.
     */
    var paramCoverData: ParamBackup? = null
    override fun getLayoutId() = R.layout.activity_param_recover_list_remote

    override fun build() {
        // 隐藏toolbar
        hideToolbar()
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 初始化
        initData()
        // 参数备份信息列表
        findViewById<RecyclerView>(R.id.mParamRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mParamRv).addItemDecoration(RecycleViewDivider(this))
        findViewById<RecyclerView>(R.id.mParamRv).adapter = mParamAdapter
        // 覆盖
        findViewById<TextView>(R.id.mConfirmTv).setOnClickListener {
            // With no row chosen, only a prompt toast is shown and no dialog opens.
            if (paramCoverData == null) {
                showToast(getString(R.string.label_select_param))
                return@setOnClickListener
            }
            AlertDialog.showDialog(
                this, String.format(
                    getString(R.string.confirm_reset_param),
                    DateFormatUtils.format(paramCoverData!!.createDate)
                ),
                {
                    // The confirm action hands the chosen backup to resetParam, which opens the
                    // restore popup.
                    resetParam(paramCoverData!!)
                    true
                }, true
            ).let {
                it.setCancelBtnLabel(getString(R.string.label_cancel))
                it.setOkLabel(getString(R.string.label_ok))
            }

        }
        // 返回
        findViewById<ImageView>(R.id.mParamLeftImg).setOnClickListener {
            onBackPressed()
        }
        EventBus.getDefault().register(this)

    }

    override fun onBackPressed() {
        // While the restore popup is visible, back does nothing, so the page cannot close under
        // it; otherwise the page finishes.
        if (this::paramPopupWindow.isInitialized && paramPopupWindow.isShowing) {
            return
        }
        finish()
    }

    /**
     * Finishes the page only when the event's finishActivity flag is set; other
     * ParamRecoveryEvents are ignored.
     */
    @Subscribe
    fun onEvent(event: ParamRecoveryEvent) {
        // 关闭页面
        if (event.finishActivity) {
            finish()
        }
    }

    // 获取数据
    private fun initData() {
        dataList.clear()
        try {
            val paramBackupDaoList = GreenDaoManager.getSession().paramBackupDao.loadAll()
            // A null or empty result shows the empty image and text and hides the bottom bar;
            // otherwise the reverse.
            if (paramBackupDaoList.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.emptyImg).visibility = View.VISIBLE
                findViewById<TextView>(R.id.emptyTv).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.mBottomLl).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.emptyImg).visibility = View.GONE
                findViewById<TextView>(R.id.emptyTv).visibility = View.GONE
                findViewById<LinearLayout>(R.id.mBottomLl).visibility = View.VISIBLE
            }
            // Resets every loaded backup's select flag so no checkbox starts out ticked.
            paramBackupDaoList?.forEach { paramBackup ->
                paramBackup.select = false
            }
            paramBackupDaoList?.let { dataList.addAll(it) }
            // Sorts newest first; for example, dates 1, 3, 2 become 3, 2, 1. A single item needs
            // no sort.
            if (dataList.size > 1) {
                dataList.sortByDescending { it.createDate }
            }
            // 刷新参数列表
            mParamAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // A failed load is only logged, and only if it has a message, leaving dataList empty
            // after the earlier clear.
            e.message?.let { it1 -> PinsLogger.logInfo(it1) }
        }
    }

    val mParamAdapter: RecyclerView.Adapter<ViewHolder> =
        object : RecyclerView.Adapter<ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view =
                    LayoutInflater.from(this@RemoteParamRecoveryListActivity)
                        .inflate(R.layout.item_param_recover_remote, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val moduleTv = holder.get(R.id.module) as TextView
                val deviceSnTv = holder.get(R.id.device_sn) as TextView
                val recordTimeTv = holder.get(R.id.record_time) as TextView
                val mSelectImg = holder.get(R.id.mSelectImg) as ImageView
                val paramBackup = dataList[position]
                // The model is turned into a string to look up the device type; if no type
                // matches, the name is null and the text is blank.
                moduleTv.text = PinsBLEDeviceType.getPinsBLEDeviceType(paramBackup.model.toString())?.name
                deviceSnTv.text = paramBackup.deviceSn
                recordTimeTv.text = DateFormatUtils.format(paramBackup.createDate)
                if (paramBackup.select) {
                    mSelectImg.setImageResource(R.drawable.icon_checkbox_select)
                } else {
                    mSelectImg.setImageResource(R.drawable.icon_checkbox_unselect)
                }
                holder.itemView.setOnClickListener {
                    // Tapping position 2 of four rows sets select true only at index 2 and false
                    // at 0, 1 and 3. The full refresh then redraws every checkbox.
                    dataList.forEachIndexed { index, _ ->
                        dataList[index].select = index == position
                        paramCoverData = dataList[position]
                    }
                    notifyDataSetChanged()
                }
            }

            override fun getItemCount() = dataList.size

        }

    /**
     * 恢复参数
     */
    private fun resetParam(paramBackup: ParamBackup) {
        // A new copy of the page layout is inflated and passed as the anchor for showing the popup
        // centered.
        val rootView =
            LayoutInflater.from(this).inflate(R.layout.activity_param_recover_list_remote, null)
        paramPopupWindow = RemoteResetParamPopupWindow(this, paramBackup)
        paramPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0)
    }
}

/*
 * Lists the patient's stored detection records with paging by creation date. It is started with an
 * optional serial and loads the first page on open. Pull-to-refresh reloads from the start, and
 * load-more asks for records after the last one held, keyed by its createdate. Pages accumulate in
 * dataList, which is handed to RecordAdapter, and tapping a row opens its detail only when its
 * payload parses.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import android.content.Context
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_net.network.Callback
import com.torvitor.base_net.network.ParamMap
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.network.RemotePinsDevApiService
import com.torvitor.pinscomponentremoteprogram.network.data.TelemetryDataBean
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProgram
import com.torvitor.pinscomponentremoteprogram.pulser.RemoteProtocolFactory
import com.torvitor.pinscomponentremoteprogram.utils.getUserId
import com.torvitor.pinscomponentremoteprogram.utils.hide
import com.torvitor.pinscomponentremoteprogram.utils.show
import com.torvitor.pinscomponentremoteprogram.utils.showToast
import com.torvitor.pinscomponentremoteprogram.view.recycleView.RecycleViewDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Date

class RemoteDetectionRecordActivity : BaseNewActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_detection_module_record
    }

    companion object {
        /**
         * One key names both the intent extra and the request parameter for the device serial.
         */
        private const val SERIAL = "serial"

        fun startActivity(context: Context, serial: String?) {
            val intent = Intent(context, RemoteDetectionRecordActivity::class.java)
            intent.putExtra(SERIAL, serial)
            context.startActivity(intent)
        }
    }

    lateinit var mRecordAdapter: RecordAdapter
    var serial: String? = null
    /**
     * Holds every loaded page in display order; it is cleared only when a request sent without a
     * date succeeds.
     */
    protected var dataList: MutableList<TelemetryDataBean> = ArrayList()

    override fun build() {
        setTitleTv(getString(R.string.label_show_record))
        serial = intent.getStringExtra(SERIAL)
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(RecycleViewDivider(context))
        mRecordAdapter = RecordAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = mRecordAdapter
        // Refresh sends no date, so on success the list is cleared and the first page replaces it.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { loadData(true, null) }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // With nothing loaded there is no last record to page from, so load-more ends at once
            // with a toast.
            if (dataList.isEmpty()) {
                showToast(context, getString(R.string.no_more_data))
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                return@setOnLoadMoreListener
            }
            // The cursor is the last held record's createdate; if that record is dated 10:00, the
            // request carries createdate 10:00 and size 10.
            loadData(false, dataList.last().tele_createdate)
        }
        // The first load passes refresh false and no date, so it clears and fills the list but
        // ends neither the refresh nor the load-more animation.
        loadData(false, null)
        mRecordAdapter.setOnItemClickListener { adapter, _, i ->
            try {
                val telemetryDataBean = adapter.data[i] as TelemetryDataBean
                // The payload is parsed only to check that the detail view can handle it: a null
                // result does nothing and an exception shows a toast.
                val remoteProgram = RemoteProtocolFactory.parseParam(PinsBLEDeviceType.getPinsBLEDeviceType(telemetryDataBean.tele_model.toString()), telemetryDataBean.tele_parser)
                remoteProgram?.let {
                    RemoteDetectionResultDetailActivity.startActivity(this, telemetryDataBean)
                }
            }catch (e:Exception){
            showToast(getString(R.string.not_support_detail))
        }
        }
    }

    private fun loadData(refresh: Boolean, createDate: Date?) {
        val builder = ParamMap()
        // The serial is sent only when non-empty, so without it the query covers all of the
        // patient's records.
        if (!serial.isNullOrEmpty()) builder.addParam(SERIAL, serial)
        builder.addParam("patient_id", com.torvitor.pinscomponentremoteprogram.utils.getUserId())
        if (createDate != null) builder.addParam("createdate", createDate)
        builder.addParam("size", 10)
        //远程程控相关接口
        val remotePinsService: RemotePinsDevApiService =
            RemoteProgram.instance.pinsRemoteParseService.apiServe
        ant.run(
            remotePinsService.getTelemetryDataList(builder),
            object : Callback<List<TelemetryDataBean>>() {
                override fun onSuccess(data: List<TelemetryDataBean>) {
                    // A request without a date replaces the list; a request with one appends, so a
                    // load-more page lands after what is shown.
                    if (createDate == null) {
                        dataList.clear()
                    }
                    dataList.addAll(data)
                    mRecordAdapter.setList(dataList)
                    // The empty-state view depends on the whole accumulated list, not on the size
                    // of the last page.
                    if (dataList.size > 0) {
                        findViewById<ConstraintLayout>(R.id.mNothingCl).hide()
                    } else {
                        findViewById<ConstraintLayout>(R.id.mNothingCl).show()
                    }

                }

                override fun onComplete() {
                    // Each animation is ended only for the request type that started it, as shown
                    // by the refresh flag and by whether a date was sent.
                    if (refresh) findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh();
                    if (createDate != null) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                }
            }
        )
    }


}

/*
 * Lists the patient's evaluation records and sends each one either to its score tabs or back into
 * the evaluation flow. loadData fetches the list on every onResume and on pull-to-refresh, then
 * hands it to RecordAdapter. onComplete stops the refresh indicator. RecordAdapter formats each
 * row with a title numbered from the end of the list, the creation time, a button style chosen by
 * completion status, and optional medication and DBS tags taken from two string fields.
 */
package com.torvitor.gardaza.component.evaluation

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaeger.library.StatusBarUtil
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.evaluation.Business.EvaluateRecordBean
import com.torvitor.gardaza.component.evaluation.Business.EvaluateStatus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.text.SimpleDateFormat

class EvaluateRecordActivity : BaseActivity() {

  override fun getLayoutId(): Int {
    return R.layout.activity_evaluate_record
  }

  lateinit var mAdapter: RecordAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    StatusBarUtil.setTransparentForImageView(this, null)
    super.onCreate(savedInstanceState)
  }

  override fun build() {

    hideToolbar()

    findViewById<ImageView>(R.id.mLeftImg).setOnClickListener {
      onBackPressed()
      SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    findViewById<TextView>(R.id.mAddTv).setOnClickListener {
      // Starts a new evaluation, with the record id and all four part ids passed as 0.
      EvaluateContentActivity.start(context, 0,0,0,0,0)
      SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }



    mAdapter = RecordAdapter()

    findViewById<RecyclerView>(R.id.mRecordRv).layoutManager = LinearLayoutManager(context)
    findViewById<RecyclerView>(R.id.mRecordRv).addItemDecoration(
      DividerItemDecoration(
        context,
        DividerItemDecoration.VERTICAL
      )
    )
    findViewById<RecyclerView>(R.id.mRecordRv).adapter = mAdapter

    findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshListener {
      loadData()
    }

    mAdapter.setOnItemClickListener { adapter, view, position ->
      val bean = mAdapter.data[position]
      // Completed records open the score tabs, keyed by record_id. Any other status resumes the
      // evaluation with the record's saved part ids.
      if (bean.status == EvaluateStatus.is_compete) {
        val intent = Intent(context, EvaluateScoreTabActivity::class.java)
        intent.putExtra("record_id", bean.id)
        startActivity(intent)
      } else {
        // Each part id that is null or not positive is passed as 0. For example, a video_id of
        // null or -1 becomes 0, while 12 stays 12.
        EvaluateContentActivity.start(
          context, bean.id,
          (if (bean.video_id != null && bean.video_id!! > 0) bean.video_id else 0)!!,
          (if (bean.upsrs1_id != null && bean.upsrs1_id!! > 0) bean.upsrs1_id else 0)!!,
          (if (bean.upsrs2_id != null && bean.upsrs2_id!! > 0) bean.upsrs2_id else 0)!!,
          (if (bean.voice_id != null && bean.voice_id!! > 0) bean.voice_id else 0)!!,
        )
      }
    }

  }

  override fun onResume() {
    super.onResume()
    // Reloads on every resume, including the first one, so changes made in screens started from
    // here appear when the user returns.
    loadData()
  }

  private fun loadData() {
    ant.run(apiService.getEvaluateList(mapOf("patient_id" to userId)), object : Callback<List<EvaluateRecordBean>>() {
      override fun onSuccess(data: List<EvaluateRecordBean>?) {
        // mTextTv is hidden when the result is null or empty and shown otherwise. setList receives
        // the data unchanged, including null.
        if (data.isNullOrEmpty()){
          findViewById<TextView>(R.id.mTextTv).visibility = View.GONE
        }else{
          findViewById<TextView>(R.id.mTextTv).visibility = View.VISIBLE
        }
        mAdapter.setList(data)
      }

      // Ends the refresh animation whether the load came from a pull gesture or from onResume.
      override fun onComplete() {
        findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh()
      }
    })
  }

  /**
   * Binds one record row. The title number depends on the list size, so it is computed from the
   * whole data list rather than from the item alone.
   */
  class RecordAdapter : BaseQuickAdapter<EvaluateRecordBean, BaseViewHolder>(R.layout.item_evaluate_record, null) {
    override fun convert(holder: BaseViewHolder, item: EvaluateRecordBean) {
      val mStatusRv = holder.getView<RelativeLayout>(R.id.mStatusRv)
      val mArrow = holder.getView<ImageView>(R.id.mArrow)
      val mButtonText = holder.getView<TextView>(R.id.mButtonText)
      val mDrugTv = holder.getView<TextView>(R.id.mDrugTv)
      val mDBSTv = holder.getView<TextView>(R.id.mDBSTv)
        //处理标题显示
      if (data != null && data.isNotEmpty()) {
        // Rows are numbered in reverse. With 5 records, position 0 shows 记录5 and position 4 shows
        // 记录1.
        holder.getView<TextView>(R.id.mRecordTitle).text = "记录${data.size - holder.adapterPosition}"
      }
      //设置时间
      val timeStamp = item.createdate
      // createdate goes straight to SimpleDateFormat.format, which accepts a Date or a Number of
      // epoch milliseconds. The pattern puts two spaces between the date and the time.
      val time = SimpleDateFormat("yyyy-MM-dd  HH:mm").format(timeStamp)
      holder.getView<TextView>(R.id.mRecordTime).text = time
      //处理button
      if (item.status == EvaluateStatus.is_compete) {
        mStatusRv.setBackgroundResource(R.drawable.stroke_18_3072f6)
        mArrow.setImageResource(R.drawable.icon_arrow_right_blue)
        mButtonText.text="查看评分"
        mButtonText.setTextColor(Color.parseColor("#3072F6"))
      } else {
        mStatusRv.setBackgroundResource(R.drawable.corner_18_5eabfb_3072f6)
        mArrow.setImageResource(R.drawable.icon_arrow_white_right)
        mButtonText.text="继续完成"
        mButtonText.setTextColor(Color.parseColor("#ffffff"))
      }
      //处理有无药物标签显示
      if (item.medication_effect.isNullOrEmpty()) {
        mDrugTv.visibility = View.GONE
      } else {
        mDrugTv.visibility = View.VISIBLE
        if (item.medication_effect =="否") {
          mDrugTv.setBackgroundResource(R.drawable.corner_2_fff2e6)
          mDrugTv.setTextColor(Color.parseColor("#FF8C17"))
          mDrugTv.text = "药物失效"
        } else {
          mDrugTv.setBackgroundResource(R.drawable.corner_2_e5edfe)
          mDrugTv.setTextColor(Color.parseColor("#3072F6"))
          mDrugTv.text = "药物起效"
        }
      }
      //处理有无dbs标签
      if (item.device_boot.isNullOrEmpty()) {
        mDBSTv.visibility = View.GONE
      } else {
        mDBSTv.visibility = View.VISIBLE
        if (item.device_boot =="否") {
          mDBSTv.setBackgroundResource(R.drawable.corner_2_fff2e6)
          mDBSTv.setTextColor(Color.parseColor("#FF8C17"))
          mDBSTv.text = "DBS关/未植入"
        } else {
          mDBSTv.setBackgroundResource(R.drawable.corner_2_e5edfe)
          mDBSTv.setTextColor(Color.parseColor("#3072F6"))
          mDBSTv.text = "DBS开"
        }
      }

    }
  }

  /**
   * Both the header arrow and the system back action simply finish this screen.
   */
  override fun onBackPressed() {
   finish()
  }
}

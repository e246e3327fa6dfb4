/*
 * Shows the score report of one evaluation record, fetched by id, in one of three variants picked
 * by the type argument. build sets up the list, starts the request and sets the header and legend.
 * The response then flows through loadData, which picks the score JSON for the type, then
 * initData, which shows an empty state or parses TypeScore lists, then putList, which fills the
 * adapter and the parallel chart lists, and finally initView, which draws the radars. Type 0
 * parses three score groups and draws three radars. Other types parse one flat list and draw only
 * the total radar. The fields are the state shared by these steps, so initView must run only after
 * putList has filled them.
 */
package com.torvitor.gardaza.component.evaluation

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.evaluation.Business.EvaluateRecordBean
import com.torvitor.gardaza.component.evaluation.Business.TypeScore
import com.torvitor.gardaza.component.evaluation.Business.VideoScore
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.view.DiagnosisQuestionInputExplainDialog
import com.torvitor.gardaza.view.ProportionLineView
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.gardaza.view.rorbin.q.radarview.RadarData
import com.torvitor.utils.JsonTools
import kotlinx.android.synthetic.main.fragment_evaluate_score.*
import kotlin.math.roundToInt

class EvaluateScoreFragment () : BaseFragment() {
    // type and mId live in the arguments, which the system hands back when it recreates the fragment.
    constructor(type: Int, mId: Int) : this() {
        arguments = Bundle().apply { putInt("type", type); putInt("mId", mId) }
    }
    /**
     * Reads the arguments on every access; requireArguments throws if the fragment was created
     * with the no-arg constructor and never given arguments, and getInt yields 0 when the key is
     * absent.
     */
    val type: Int get() = requireArguments().getInt("type")
    val mId: Int get() = requireArguments().getInt("mId")
    /**
     * Assigned in build; putList calls setList on it, so build must run before any response is
     * handled.
     */
    lateinit var mAdapter: ScoreAdapter
    /**
     * Holds the entry that putList cuts off the end of the parsed list; it feeds the overall
     * progress bar rather than a row.
     */
    var mAllScore: TypeScore? = null
    /**
     * Raw JSON string taken from whichever record field matches type; null or empty switches
     * initData to the empty-state panel.
     */
    var mScore: String? = null
    /**
     * Stays 0 for type 0; initTitle sets it for the other types, and it is only read when the
     * explain dialog opens.
     */
    var module: Int = 0
    /**
     * These three lists are filled in lockstep by putList, so index i of the title, score and
     * maximum lists describes the same radar axis.
     */
    var mTitleList = mutableListOf<String>()//运动能力评分标题
    var scoreList = mutableListOf<Float>()//运动能力评分
    var mTotalScoreList = mutableListOf<Float>()//运动能力满分
    /**
     * This group and the tremble group below are only filled when type is 0.
     */
    var mSlowTitleList = mutableListOf<String>()//运动迟缓标题
    var mSlowScoreList = mutableListOf<Float>()//运动迟缓评分
    var mSlowTotalScore = mutableListOf<Float>()//运动迟缓满分
    var mTrembleTitleList = mutableListOf<String>()//静止性震颤标题
    var mTrembleScoreList = mutableListOf<Float>()//静止性震颤评分
    var mTrembleTotalScore = mutableListOf<Float>()//静止性震颤满分
    var moduleName = ""

    override fun build() {
        // The adapter must exist before loadData, because the response path ends in putList, which
        // uses it.
        mAdapter = ScoreAdapter()
        mEvaluateRv.layoutManager = LinearLayoutManager(context)
        mEvaluateRv.addItemDecoration(
            RecycleViewDivider(context,
                2,
                R.drawable.shape_line_dash_e8e8e8)
        )
        mEvaluateRv.adapter = mAdapter
        loadData()
        // initTitle sets module and the header independently of the response, so its order
        // relative to loadData does not matter.
        initTitle()
        InitCircle()
        mIntroduceFromRv.setOnClickListener {
            showExplainDialog()
        }
    }

    /**
     * The five legend circles use the same colours, in the same order, as the layer colours given
     * to the radars in initView.
     */
    private fun InitCircle() {
        mCircle1.setColor("#E6EEFF")
        mCircle2.setColor("#CCDDFF")
        mCircle3.setColor("#99BBFF")
        mCircle4.setColor("#6699FF")
        mCircle5.setColor("#3377FF")


    }

    fun showExplainDialog() {
        // module comes from initTitle; for type 0 it is still 0.
        val dialog = DiagnosisQuestionInputExplainDialog(module,"评估依据",false)
        // The dialog is shown only while the fragment is attached to an activity; the tag is
        // empty.
        activity?.let { dialog.show(it.supportFragmentManager, "") }
    }

    /**
     * Configures the radar charts from the lists filled by putList. setMaxValues gets a maximum
     * per axis, so each axis is scaled to its own full score rather than to one shared maximum.
     */
    private fun initView(){
        //雷达图
        val mRadarView=mTotalRadar
        val mRadarData = RadarData(
            scoreList,
            Color.parseColor("#803072F6")
        )
        mRadarView.setWebTransparent(true)//雷达图背景透明
        //雷达图数据源
        mRadarView.addData(mRadarData)
        //雷达图形数量
        mRadarView.layer = 4
        //雷达图是否可以旋转
        mRadarView.setRotationEnable(false)
        //雷达图显示的方式
        mRadarView.setWebMode(1)
        //设置雷达图最大值
        mRadarView.setMaxValues(mTotalScoreList)
        //设置雷达图顶点连线的颜色
        mRadarView.setVertexLineColor(Color.parseColor("#7FBFFE"))
        //设置雷达图顶点连线的宽度
        mRadarView.setVertexLineWidth(dpToPx(1) / 2.toFloat())
        //设置雷达图形连线的颜色
        mRadarView.setLayerLineColor(Color.parseColor("#7FA9FE"))
        //设置雷达图形连线的宽度
        mRadarView.setLayerLineWidth(dpToPx(2))
        //设置雷达图文字标题
        mRadarView.setVertexText(mTitleList)
        //设置雷达图文字标题颜色
        mRadarView.setVertexTextColor(Color.parseColor("#292F38"))
        //设置雷达图文字标题字体大小
        mRadarView.setVertexTextSize(dpToPx(13))
        //设置雷达图文字标题与顶点的距离
        mRadarView.setVertexTextOffset(dpToPx(30))
        //设置雷达图各层颜色
        mRadarView.setLayerColor(
            arrayListOf(
                Color.parseColor("#E6EEFF"),
                Color.parseColor("#CCDDFF"),
                Color.parseColor("#99BBFF"),
                Color.parseColor("#6699FF"),
                Color.parseColor("#3377FF")
            )
        )

        // Only the video variant has the slowness and tremble groups, so only it sets up the two
        // extra radars.
        if(type==0){
            //迟缓
            val mSlowRadar = mSlowRadar
            val mSlowRadarData = RadarData(
                mSlowScoreList,
                Color.parseColor("#803072F6")
            )
            mSlowRadar.setWebTransparent(true)//雷达图背景透明
            //雷达图数据源
            mSlowRadar.addData(mSlowRadarData)
            //雷达图形数量
            mSlowRadar.layer = 4
            //雷达图是否可以旋转
            mSlowRadar.setRotationEnable(false)
            //雷达图显示的方式
            mSlowRadar.setWebMode(1)
            //设置雷达图最大值
            mSlowRadar.setMaxValues(mSlowTotalScore)
            //设置雷达图形连线的宽度
            mSlowRadar.setLayerLineWidth(dpToPx(2))
            //设置雷达图顶点连线的颜色
            mSlowRadar.setVertexLineColor(Color.parseColor("#7FBFFE"))
            //设置雷达图顶点连线的宽度
            mSlowRadar.setVertexLineWidth(dpToPx(1) / 2.toFloat())
            //设置雷达图形连线的颜色
            mSlowRadar.setLayerLineColor(Color.parseColor("#7FA9FE"))
            //设置雷达图文字标题
            mSlowRadar.setVertexText(mSlowTitleList)
            //设置雷达图文字标题颜色
            mSlowRadar.setVertexTextColor(Color.parseColor("#292F38"))
            //设置雷达图文字标题字体大小
            mSlowRadar.setVertexTextSize(dpToPx(13))
            //设置雷达图文字标题与顶点的距离
            mSlowRadar.setVertexTextOffset(dpToPx(30))
            //设置雷达图各层颜色
            mSlowRadar.setLayerColor(
                arrayListOf(
                    Color.parseColor("#E6EEFF"),
                    Color.parseColor("#CCDDFF"),
                    Color.parseColor("#99BBFF"),
                    Color.parseColor("#6699FF"),
                    Color.parseColor("#3377FF")
                )
            )

            //静止性震颤
            val mTrembleRadar = mTrembleRadar
            val mTrembleRadarData = RadarData(
                mTrembleScoreList,
                Color.parseColor("#803072F6")
            )
            mTrembleRadar.setWebTransparent(true)//雷达图背景透明
            //雷达图数据源
            mTrembleRadar.addData(mTrembleRadarData)
            //雷达图形数量
            mTrembleRadar.layer = 4
            //雷达图是否可以旋转
            mTrembleRadar.setRotationEnable(false)
            //雷达图显示的方式
            mTrembleRadar.setWebMode(1)
            //设置雷达图最大值
            mTrembleRadar.setMaxValues(mTrembleTotalScore)
            //设置雷达图顶点连线的颜色
            mTrembleRadar.setVertexLineColor(Color.parseColor("#7FBFFE"))
            //设置雷达图形连线的宽度
            mTrembleRadar.setLayerLineWidth(dpToPx(2))
            //设置雷达图顶点连线的宽度
            mTrembleRadar.setVertexLineWidth(dpToPx(1) / 2.toFloat())
            //设置雷达图形连线的颜色
            mTrembleRadar.setLayerLineColor(Color.parseColor("#7FA9FE"))
            //设置雷达图文字标题
            mTrembleRadar.setVertexText(mTrembleTitleList)
            //设置雷达图文字标题颜色
            mTrembleRadar.setVertexTextColor(Color.parseColor("#292F38"))
            //设置雷达图文字标题字体大小
            mTrembleRadar.setVertexTextSize(dpToPx(13))
            //设置雷达图文字标题与顶点的距离
            mTrembleRadar.setVertexTextOffset(dpToPx(30))
            //设置雷达图各层颜色
            mTrembleRadar.setLayerColor(
                arrayListOf(
                    Color.parseColor("#E6EEFF"),
                    Color.parseColor("#CCDDFF"),
                    Color.parseColor("#99BBFF"),
                    Color.parseColor("#6699FF"),
                    Color.parseColor("#3377FF")
                )
            )
        }
    }

    private fun loadData() {
        // Requests the record by mId; the callback is the only place where the report content gets
        // filled.
        ant.run(apiService.getEvaluateDetail(mapOf("id" to mId)),object : Callback<EvaluateRecordBean>() {
            override fun onSuccess(data: EvaluateRecordBean?) {
                // Type 0 reads video_score, 1 reads upsrs2_score, 2 reads upsrs1_score; any other
                // type matches no branch, so nothing is filled.
                when(type){
                    0->{
                        mScore = data?.video_score
                        initData(data)
                    }
                    1->{
                        mScore = data?.upsrs2_score
                        initData(data)
                    }
                    2->{
                        mScore = data?.upsrs1_score
                        initData(data)
                    }
                }
            }
        })
    }

    /**
     * Chooses between the empty-state panel and the report, then parses the score JSON. The three
     * local lists are rebuilt on each call.
     */
    private fun initData(data: EvaluateRecordBean?) {
        val mScoreList = mutableListOf<TypeScore>()//评分列表
        val mSlowList = mutableListOf<TypeScore>()//运动迟缓评分列表
        val mTrembleList = mutableListOf<TypeScore>()//静止性震颤评分列表
        // A null record also lands here, because mScore is then null.
        if (mScore.isNullOrEmpty()) {
            mNothingRv.visibility = View.VISIBLE
            mAllCL.visibility = View.GONE
            if (type == 0) {
                // For the video variant a non-zero video_id means recording began: video_all of 0
                // or -1 gives the incomplete-recording message, any other value gives the
                // still-evaluating message.
                if (data?.video_id != null && data.video_id != 0) {
                    if (data.video_all == 0 || data.video_all == -1) {
                        mNothingImg.setImageResource(R.drawable.img_kongyemian)
                        mNothingTv.text = "由于您未完成全部拍摄，或部分动作不符合要求，无法提供完整的评估报告"
                    } else {
                        mNothingImg.setImageResource(R.drawable.img_shipin_kongyemian)
                        mNothingTv.text = "报告还在评估，请耐心等待"
                    }
                } else{
                    mNothingImg.setImageResource(R.drawable.img_kongyemian)
                    mNothingTv.text = "您还没有完成本部分评估"
                }
            } else {
                mNothingImg.setImageResource(R.drawable.img_kongyemian)
                mNothingTv.text = "您还没有填写本部分问卷"
            }
        } else {
            mNothingRv.visibility = View.GONE
            mAllCL.visibility = View.VISIBLE
            // Even with a score present, a record whose video_all is 0 or -1 shows the
            // incomplete-recording message instead of the report.
            if (type <= 0) {
                if ((data != null && data.video_all == 0) || (data != null && data.video_all == -1)) {
                    mNothingRv.visibility = View.VISIBLE
                    mAllCL.visibility = View.GONE
                    mNothingImg.setImageResource(R.drawable.img_kongyemian)
                    mNothingTv.text = "由于您未完成全部拍摄，或部分动作不符合要求，无法提供完整的评估报告"
                } else {
                    mScoreList.clear()
                    mSlowList.clear()
                    mTrembleList.clear()
                    // The video JSON wraps three fields, data1 to data3, that are each a JSON list
                    // of TypeScore: all items, slowness and tremble.
                    val score =
                        JsonTools.fromJson(mScore, VideoScore::class.java)
                    mScoreList.addAll(
                        JsonTools.fromJsonToList(
                            score.data1,
                            TypeScore::class.java
                        )
                    )
                    mSlowList.addAll(
                        JsonTools.fromJsonToList(
                            score.data2,
                            TypeScore::class.java
                        )
                    )
                    mTrembleList.addAll(
                        JsonTools.fromJsonToList(
                            score.data3,
                            TypeScore::class.java
                        )
                    )
                    putList(mScoreList, mSlowList, mTrembleList)
                }
            } else{
                // Non-video types store the TypeScore list directly as a JSON array in mScore.
                mScoreList.clear()
                mScoreList.addAll(
                    JsonTools.fromJsonToList(
                        mScore,
                        TypeScore::class.java
                    )
                )
                putList(mScoreList,null,null)
            }
        }
    }

    /**
     * Splits off the overall score, binds the remaining entries as rows, builds the parallel
     * title, score and maximum lists, and then calls initView.
     */
    private fun putList(
        mScoreList: MutableList<TypeScore>,
        mScoreList1: MutableList<TypeScore>?,
        mScoreList2: MutableList<TypeScore>?
    ) {
        mTitleList.clear()
        scoreList.clear()
        mTotalScoreList.clear()
        // the last entry holds the overall score
        mAllScore = mScoreList.last()
        mScoreList.remove(mScoreList.last())
        mAdapter.setList(mScoreList)
        val totalScoreView = mTotalScore
        // The bar is reset before it is set up again.
        totalScoreView.findViewById<ProportionLineView>(R.id.mLineView).reset()
        totalScoreView.findViewById<TextView>(R.id.mContentTv).text = mAllScore!!.title1
        totalScoreView.findViewById<ProportionLineView>(R.id.mLineView).setColor("#F1F8FF", "#3072F6")
        totalScoreView.findViewById<ProportionLineView>(R.id.mLineView).showCircle(true)//设置是否显示两端圆头
        // A score of 30 out of 40 gives a proportion of 0.75 and "75%". A total_score of 0 makes
        // the division NaN or infinite, and roundToInt throws on NaN.
        totalScoreView.findViewById<ProportionLineView>(R.id.mLineView).proportion = mAllScore!!.score / mAllScore!!.total_score
        totalScoreView.findViewById<TextView>(R.id.mPercent).text =
            "${(mAllScore!!.score / mAllScore!!.total_score*100).roundToInt()}%"

        for (score in mScoreList) {
            // A missing title becomes an empty string so the title list stays aligned index for
            // index with the scores.
            if (score.title2.isNullOrEmpty()) {
                mTitleList.add("")
            } else {
                mTitleList.add(score.title2!!)
            }
            scoreList.add(score.score)
            mTotalScoreList.add(score.total_score)
        }
        // The group lists are only filled for type 0, matching the radars that initView only sets
        // up for type 0.
        if(type==0){
            mScoreList1?.forEach {
                if (it.title2.isNullOrEmpty()) {
                    mSlowTitleList.add("")
                } else {
                    mSlowTitleList.add(it.title2!!)
                }
                mSlowScoreList.add(it.score)
                mSlowTotalScore.add(it.total_score)
            }
            mScoreList2?.forEach {
                if (it.title2.isNullOrEmpty()) {
                    mTrembleTitleList.add("")
                } else {
                    mTrembleTitleList.add(it.title2!!)
                }
                mTrembleScoreList.add(it.score)
                mTrembleTotalScore.add(it.total_score)
            }
        }
        // Runs last so the radars read fully built lists.
        initView()
    }

    /**
     * Type 0 shows the plain title and the third card. Type 1, and through else any other type,
     * shows the alternative header and sets module and moduleName.
     */
    private fun initTitle() {
        when(type){
            0->{
                mTitleTv.text="视频评估评分"
                mCard3.visibility=View.VISIBLE
                mTitleNewRv.visibility=View.GONE
                mTitleTv.visibility=View.VISIBLE
                mTopContent.visibility=View.GONE
            }
            1->{
                mTitleNewTV.text="日常生活运动症状评分"
                mCard3.visibility=View.GONE
                mTitleNewRv.visibility=View.VISIBLE
                mTitleTv.visibility=View.GONE
                module=203
                moduleName="日常生活运动症状评分"
                mTopContent.visibility=View.VISIBLE
            }
            else->{
                mTitleNewTV.text="日常生活非运动症状评分"
                mCard3.visibility=View.GONE
                mTitleNewRv.visibility=View.VISIBLE
                mTitleTv.visibility=View.GONE
                module=211
                moduleName="日常生活非运动症状评分"
                mTopContent.visibility=View.VISIBLE
            }
        }
    }

    /**
     * Supplies the layout whose view ids this class reads through the synthetic import.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_evaluate_score
    }

}

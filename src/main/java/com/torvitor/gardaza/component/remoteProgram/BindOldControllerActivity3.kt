/*
 * Shows three selectable implant-position options and records which one the user picks before
 * moving on to BindOldControllerFinalActivity. build restores the last saved choice from SpTools
 * under "BindControllerActivity3.type" and draws it with one of the updateView methods. Each
 * updateView method makes at most one of chestCb, waistCb and chestAb visible, and that visibility
 * is the only selection state. The next button reads it to decide what to save, and the
 * companion's weak reference lets other screens close this one.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.app.Activity
import android.view.View

import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.activity_old_bind_controller_3.*

import java.lang.ref.WeakReference

class BindOldControllerActivity3 : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent in build; when false, the fail text and contact row are hidden.
     */
    private var mIsInBindingProcess = true
    /**
     * Saved choice: 1, 2 or 3 selects an option, and 0 or any other value shows none.
     */
    var mSelect = 0
    /**
     * Picks the description image; only 701, 702 and 802 set one.
     */
    var controllerType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_old_bind_controller_3
    }

    override fun build() {
        mSelect = SpTools.getInt("BindControllerActivity3.type", 0)
        // Set on every build, so finishActivity targets the most recently built instance.
        mActivityRef = WeakReference(this)
        title = "绑定患者控制设备"

        controllerType = intent.getIntExtra("controller_type", 0)
        mIsInBindingProcess = intent.getBooleanExtra("isInBindingProcess", true)

        if (!mIsInBindingProcess) {
            tvFail.visibility = View.GONE
            llContact.visibility = View.GONE
        }

        // Any stored value other than 1 to 3 falls through to the empty state.
        when (mSelect) {
            1 -> updateView1()
            2 -> updateView2()
            3 -> updateView3()
            else -> updateView0()
        }

        val onClickListener = this
        chestCb.setOnClickListener(onClickListener)
        chestTipImg.setOnClickListener(onClickListener)
        chestTipTv.setOnClickListener(onClickListener)
        waistCb.setOnClickListener(onClickListener)
        waistTipImg.setOnClickListener(onClickListener)
        waistTipTv.setOnClickListener(onClickListener)
        abdomenTipImg.setOnClickListener(onClickListener)
        abdomenTipTv.setOnClickListener(onClickListener)
        chestAb.setOnClickListener(onClickListener)
        // Saves an index derived from which marker is visible. For example, after tapping the
        // waist tile, only waistCb is visible, so 2 is saved.
        nextBt.setOnClickListener(View.OnClickListener { view ->
            if (chestCb.visibility != View.GONE || waistCb.visibility != View.GONE || chestAb.visibility != View.GONE) {
                // The update methods leave at most one marker visible, so the order of these
                // checks only matters if that rule is broken.
                if (chestCb.visibility == View.VISIBLE) SpTools.saveProp("BindControllerActivity3.type", 1)
                else if (waistCb.visibility == View.VISIBLE) SpTools.saveProp("BindControllerActivity3.type", 2)
                else SpTools.saveProp("BindControllerActivity3.type", 3)
                ComponentUtils.openActivity(context, BindOldControllerFinalActivity::class.java)
            } else {
                // Reached only in the updateView0 state, where all three markers are GONE; nothing
                // is saved and the screen stays open.
                AlertDialog.showDialog(context as Activity, "请选择植入体内设备的位置，我们将为您指导。")

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        })
    }

    /**
     * Hides every marker, which nextBt treats as "nothing chosen", and hides the description
     * panel.
     */
    private fun updateView0() {
        descriptionCl.visibility = View.GONE

        chestCb.visibility = View.GONE
        waistCb.visibility = View.GONE
        chestAb.visibility = View.GONE
    }

    /**
     * Each option method gives its own tile the stroke_8_3072f6 border, gives the other two
     * stroke_8_cdcdcd, and shows only its own marker.
     */
    private fun updateView1() {
        descriptionCl.visibility = View.VISIBLE
        chestTipImg.setImageResource(R.drawable.ic_chest_insert)
        waistTipImg.setImageResource(R.drawable.ic_waist_insert_no_select)
        abdomenTipImg.setImageResource(R.drawable.ic_abdomen_inser_no_select)
        chestTipCl.setBackgroundResource(R.drawable.stroke_8_3072f6)
        waistTipCl.setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        abdomenTipCL.setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        chestCb.visibility = View.VISIBLE
        waistCb.visibility = View.GONE
        chestAb.visibility = View.GONE
        description1Tv.text = "【 胸部植入 】"
        description2Tv.text = "一般脉冲发生器植入在胸部的左侧或右侧皮下。"

        // An unmatched controllerType leaves descriptionImg showing whatever it held before.
        when (controllerType) {
            702, 701 -> {
                descriptionImg.setImageResource(R.drawable.bind_c702_chest)
            }
            802 -> descriptionImg.setImageResource(R.drawable.ic_r802_chest)
        }

    }

    private fun updateView2() {
        descriptionCl.visibility = View.VISIBLE
        chestTipCl.setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        waistTipCl.setBackgroundResource(R.drawable.stroke_8_3072f6)
        abdomenTipCL.setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        chestTipImg.setImageResource(R.drawable.ic_chest_insert_no_select)
        waistTipImg.setImageResource(R.drawable.ic_waist_insert)
        abdomenTipImg.setImageResource(R.drawable.ic_abdomen_inser_no_select)
        waistCb.visibility = View.VISIBLE
        chestCb.visibility = View.GONE
        chestAb.visibility = View.GONE
        description1Tv.text = "【 腰部植入 】"
        description2Tv.text = "一般脉冲发生器植入在腰部的左侧或右侧皮下。"

        when (controllerType) {
            702, 701 -> descriptionImg.setImageResource(R.drawable.bind_c702_waist)
            802 -> descriptionImg.setImageResource(R.drawable.r802_waist)
        }
    }

    private fun updateView3() {
        descriptionCl.visibility = View.VISIBLE
        chestTipCl.setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        waistTipCl.setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        abdomenTipCL.setBackgroundResource(R.drawable.stroke_8_3072f6)
        chestTipImg.setImageResource(R.drawable.ic_chest_insert_no_select)
        waistTipImg.setImageResource(R.drawable.ic_waist_insert_no_select)
        abdomenTipImg.setImageResource(R.drawable.ic_abdomen_insert_select)
        waistCb.visibility = View.GONE
        chestCb.visibility = View.GONE
        chestAb.visibility = View.VISIBLE
        description1Tv.text = "【 腹部植入 】"
        description2Tv.text = "一般脉冲发生器植入在腹部的左侧或右侧皮下。"

        when (controllerType) {
            702, 701 -> {
                descriptionImg.setImageResource(R.drawable.bind_fail_2_1_c702_abdomen)
            }
            802 -> descriptionImg.setImageResource(R.drawable.bind_fail_2_1_r802_abdomen)
        }
    }

    /**
     * The marker, tip text and tip image of an option all select it. mSelect is not updated here;
     * the choice is persisted only when next is pressed.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.chestCb, R.id.chestTipTv, R.id.chestTipImg -> {
                updateView1()
            }
            R.id.waistCb, R.id.waistTipTv, R.id.waistTipImg -> {
                updateView2()
            }
            R.id.chestAb, R.id.abdomenTipTv, R.id.abdomenTipImg -> {
                updateView3()
            }
        }
        // Runs for every click, including ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    companion object {
        /**
         * Static, so it outlives the activity; being weak, it does not keep a finished activity in
         * memory.
         */
        private var mActivityRef: WeakReference<BindOldControllerActivity3>? = null

        fun finishActivity() {
            // Does nothing if build never ran or the activity has already been collected.
            mActivityRef?.get()?.finish()
        }
    }
}

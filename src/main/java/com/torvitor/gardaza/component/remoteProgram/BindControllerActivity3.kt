/*
 * Shows a screen where the user picks where the pulse generator sits (chest, waist or abdomen) and
 * saves that choice before opening BindControllerFinalActivity. The current choice is held only in
 * the visibility of three marks: each of updateView1 to updateView3 makes exactly one visible,
 * updateView0 hides all three, and the next button reads them back to decide what to save. On
 * build, the value last saved under the same SpTools key is read back, so the screen reopens on
 * the last saved location. controllerType from the intent only picks which illustration the
 * description area shows.
 */
package com.torvitor.gardaza.component.remoteProgram

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.base_common.utils.SpTools
import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.utils.ComponentUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.lang.ref.WeakReference

class BindControllerActivity3 : BaseActivity(), View.OnClickListener {

  companion object {

    /**
     * Holds the latest built instance weakly, so finishActivity can close it from elsewhere
     * without keeping a finished activity alive; build overwrites it each time.
     */
    private var mActivityRef: WeakReference<BindControllerActivity3>? = null
    /**
     * Does nothing when no instance has been built or the referenced one has already been
     * collected.
     */
    fun finishActivity() {
      // 获取 Activity 对象
      val activity = mActivityRef?.get()
      // 如果 Activity 仍存在，则结束它
      activity?.finish()
    }
  }

  /**
   * Device model from the controller_type extra; 701 and 702 share one set of images, 802 has its
   * own, and any other value leaves descriptionImg as it was.
   */
  var controllerType: Int = 0

  /**
   * When false, the pins number field and its title are hidden; defaults to true when the extra is
   * absent.
   */
  private var mIsInBindingProcess = true

  /**
   * Saved location read in build: 1 is chest, 2 waist, 3 abdomen, and anything else, including the
   * default 0, shows no selection. Later taps do not update it.
   */
  var mSelect = 0

  override fun build() {
    mSelect = SpTools.getInt("BindControllerActivity3.type", 0)
    // Registering here makes finishActivity target the most recently built screen.
    mActivityRef = WeakReference(this)
    title = "绑定患者控制设备"
    intent.getIntExtra("controller_type", 0).let {
      controllerType = it
    }
    intent.getBooleanExtra("isInBindingProcess", true)
      .let { mIsInBindingProcess = it }
    if (!mIsInBindingProcess) {
      findViewById<View>(R.id.pinsNumber).visibility = View.GONE
      findViewById<View>(R.id.pinsNumberTitleTv).visibility = View.GONE
    }
    // Example: a stored 2 calls updateView2, so the waist mark is visible and the waist card is
    // outlined.
    when (mSelect) {
      1 -> updateView1()
      2 -> updateView2()
      3 -> updateView3()
      else -> updateView0()
    }
    // Each location has a mark, a tip image and a tip text that all route to onClick; chestAb is
    // the abdomen mark.
    findViewById<ImageView>(R.id.chestCb).setOnClickListener(this)
    findViewById<ImageView>(R.id.chestTipImg).setOnClickListener(this)
    findViewById<TextView>(R.id.chestTipTv).setOnClickListener(this)
    findViewById<ImageView>(R.id.waistCb).setOnClickListener(this)
    findViewById<ImageView>(R.id.waistTipImg).setOnClickListener(this)
    findViewById<TextView>(R.id.waistTipTv).setOnClickListener(this)
    findViewById<ImageView>(R.id.abdomenTipImg).setOnClickListener(this)
    findViewById<TextView>(R.id.abdomenTipTv).setOnClickListener(this)
    findViewById<ImageView>(R.id.chestAb).setOnClickListener(this)
    findViewById<Button>(R.id.nextBt).setOnClickListener {
      // All three marks GONE is the state updateView0 leaves, meaning nothing is selected; the
      // dialog asks the user to choose and the handler returns without saving or navigating.
      if (findViewById<ImageView>(R.id.chestCb).visibility == View.GONE &&
        findViewById<ImageView>(R.id.waistCb).visibility == View.GONE &&
        findViewById<ImageView>(R.id.chestAb).visibility == View.GONE){
        AlertDialog.showDialog(context as Activity, "请选择植入体内设备的位置，我们将为您指导。")
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
        return@setOnClickListener
      }else if (findViewById<ImageView>(R.id.chestCb).visibility == View.VISIBLE){
        SpTools.saveProp("BindControllerActivity3.type",1)
      }else if (findViewById<ImageView>(R.id.waistCb).visibility == View.VISIBLE){
        SpTools.saveProp("BindControllerActivity3.type",2)
      }else {
        SpTools.saveProp("BindControllerActivity3.type",3)
      }
      // The value is saved before the next screen opens, so a later build of this screen restores
      // it.
      ComponentUtils.openActivity(context, BindControllerFinalActivity::class.java)
      SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
  }

  /**
   * No-selection state: hides the description area and all three marks, while card outlines and
   * tip images keep their current look.
   */
  private fun updateView0() {
    findViewById<ConstraintLayout>(R.id.descriptionCl).visibility = View.GONE
    findViewById<ImageView>(R.id.chestCb).visibility = View.GONE
    findViewById<ImageView>(R.id.waistCb).visibility = View.GONE
    findViewById<ImageView>(R.id.chestAb).visibility = View.GONE
  }

  /**
   * Chest selection: outlines the chest card, shows the selected chest image, greys the other two,
   * shows only the chest mark and fills in the chest description.
   */
  private fun updateView1() {
    findViewById<ConstraintLayout>(R.id.descriptionCl).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.chestTipImg).setImageResource(R.drawable.ic_chest_insert)
    findViewById<ImageView>(R.id.waistTipImg).setImageResource(R.drawable.ic_waist_insert_no_select)
    findViewById<ImageView>(R.id.abdomenTipImg).setImageResource(R.drawable.ic_abdomen_inser_no_select)
    findViewById<ConstraintLayout>(R.id.chestTipCl).setBackgroundResource(R.drawable.stroke_8_3072f6)
    findViewById<ConstraintLayout>(R.id.waistTipCl).setBackgroundResource(R.drawable.stroke_8_cdcdcd)
    findViewById<ConstraintLayout>(R.id.abdomenTipCL).setBackgroundResource(R.drawable.stroke_8_cdcdcd)
    findViewById<ImageView>(R.id.chestCb).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.waistCb).visibility = View.GONE
    findViewById<ImageView>(R.id.chestAb).visibility = View.GONE
    findViewById<TextView>(R.id.description1Tv).text = "【 胸部植入 】"
    findViewById<TextView>(R.id.description2Tv).text = "一般脉冲发生器植入在胸部的左侧或右侧皮下。"

    // With no branch for other types, descriptionImg keeps whatever it showed before.
    when (controllerType) {
      701, 702 ->
        findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.drawable.bind_c702_chest)

      802 ->
        findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.drawable.ic_r802_chest)
    }
  }

  /**
   * Waist counterpart of updateView1, showing only waistCb.
   */
  private fun updateView2() {
    findViewById<ConstraintLayout>(R.id.descriptionCl).visibility = View.VISIBLE
    findViewById<ConstraintLayout>(R.id.chestTipCl)
      .setBackgroundResource(R.drawable.stroke_8_cdcdcd)
    findViewById<ConstraintLayout>(R.id.waistTipCl)
      .setBackgroundResource(R.drawable.stroke_8_3072f6)
    findViewById<ConstraintLayout>(R.id.abdomenTipCL)
      .setBackgroundResource(R.drawable.stroke_8_cdcdcd)
    findViewById<ImageView>(R.id.chestTipImg)
      .setImageResource(R.drawable.ic_chest_insert_no_select)
    findViewById<ImageView>(R.id.waistTipImg)
      .setImageResource(R.drawable.ic_waist_insert)
    findViewById<ImageView>(R.id.abdomenTipImg)
      .setImageResource(R.drawable.ic_abdomen_inser_no_select)
    findViewById<ImageView>(R.id.waistCb).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.chestCb).visibility = View.GONE
    findViewById<ImageView>(R.id.chestAb).visibility = View.GONE
    findViewById<TextView>(R.id.description1Tv).text = "【 腰部植入 】"
    findViewById<TextView>(R.id.description2Tv).text = "一般脉冲发生器植入在腰部的左侧或右侧皮下。"
    when (controllerType) {
      701, 702 ->
        findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.drawable.bind_c702_waist)

      802 ->
        findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.drawable.r802_waist)
    }
  }

  /**
   * Abdomen counterpart, showing only chestAb, which serves as the abdomen mark.
   */
  private fun updateView3() {
    findViewById<ConstraintLayout>(R.id.descriptionCl).visibility = View.VISIBLE
    findViewById<ConstraintLayout>(R.id.chestTipCl)
      .setBackgroundResource(R.drawable.stroke_8_cdcdcd)
    findViewById<ConstraintLayout>(R.id.waistTipCl)
      .setBackgroundResource(R.drawable.stroke_8_cdcdcd)
    findViewById<ConstraintLayout>(R.id.abdomenTipCL)
      .setBackgroundResource(R.drawable.stroke_8_3072f6)
    findViewById<ImageView>(R.id.chestTipImg)
      .setImageResource(R.drawable.ic_chest_insert_no_select)
    findViewById<ImageView>(R.id.waistTipImg)
      .setImageResource(R.drawable.ic_waist_insert_no_select)
    findViewById<ImageView>(R.id.abdomenTipImg)
      .setImageResource(R.drawable.ic_abdomen_insert_select)
    findViewById<ImageView>(R.id.waistCb).visibility = View.GONE
    findViewById<ImageView>(R.id.chestCb).visibility = View.GONE
    findViewById<ImageView>(R.id.chestAb).visibility = View.VISIBLE
    findViewById<TextView>(R.id.description1Tv).text = "【 腹部植入 】"
    findViewById<TextView>(R.id.description2Tv).text = "一般脉冲发生器植入在腹部的左侧或右侧皮下。"

    when (controllerType) {
      701, 702 ->
        findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.drawable.bind_fail_2_1_c702_abdomen)

      802 ->
        findViewById<ImageView>(R.id.descriptionImg)
          .setImageResource(R.drawable.bind_fail_2_1_r802_abdomen)
    }
  }

  override fun onClick(v: View?) {
    // Tapping any view of a location selects it; tapping the one already selected just redraws the
    // same state. Nothing is saved here, only when the next button is pressed.
    when (v?.id) {
      R.id.chestCb, R.id.chestTipImg, R.id.chestTipTv -> {
        updateView1()
      }

      R.id.abdomenTipImg, R.id.abdomenTipTv, R.id.chestAb -> {
        updateView3()
      }

      R.id.waistCb, R.id.waistTipTv, R.id.waistTipImg -> {
        updateView2()
      }
    }
    // Reports every click to Sensors Data after the view update, including when v is null and no
    // branch ran.
    SensorsDataAutoTrackHelper.trackViewOnClick(v)
  }

  override fun getLayoutId() = R.layout.activity_bind_controller_3
}

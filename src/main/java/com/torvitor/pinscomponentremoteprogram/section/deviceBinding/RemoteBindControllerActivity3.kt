/*
 * Lets the user pick where the pulser is implanted (chest, waist or abdomen), shows a matching
 * description and picture for the controller model, saves the choice and opens
 * RemoteBindControllerFinalActivity. build restores the last saved choice from SpTools and applies
 * it through one of the updateView methods. Taps on the location views go through onClick to
 * updateView1, updateView2 or updateView3. The selection is held only in which check view
 * (chestCb, waistCb or chestAb) is visible, and the next button reads that back. A static weak
 * reference lets other screens close this one through finishActivity.
 */
package com.torvitor.pinscomponentremoteprogram.section.deviceBinding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.view.AlertDialog
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import com.torvitor.pinscomponentremoteprogram.pinsModuleContext.RemoteConfig
import com.torvitor.pinscomponentremoteprogram.utils.BluetoothUtils

import java.lang.ref.WeakReference

class RemoteBindControllerActivity3 : BaseNewActivity(), View.OnClickListener {
    private var mIsInBindingProcess = true
    /**
     * Read from the "controller_type" intent extra in build, with a default of 0. It chooses the
     * description picture in updateView1 to updateView3, and a value that no branch matches leaves
     * the picture unchanged.
     */
    var controllerType = 0
    /**
     * The saved location code: 1 chest, 2 waist, 3 abdomen, and any other value means no
     * selection. It is read only in build, so later taps do not update it.
     */
    var mSelect = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_controller_3
    }

    override fun build() {
        // Read before any view is updated, so the screen opens with the last saved choice. When
        // nothing is saved the default 0 leads to updateView0.
        mSelect = SpTools.getInt("BindControllerActivity3.type", 0)

        // Kept in the companion object so finishActivity can close this screen without holding it
        // in memory. Each call to build replaces it, so it points to the latest instance.
        mActivityRef = WeakReference<RemoteBindControllerActivity3>(this)
        setTitleTv(this.getString(R.string.processTip))
        controllerType = intent.getIntExtra("controller_type", 0)
        // When no device is bound the type falls back to PINS, so one of the two prompt texts is
        // always chosen.
        val bindDeviceType = PinsBLE.shared.bindDevice?.type ?: PinsBLEDeviceType.PINS
        if (bindDeviceType.isNewChargerOrProgrammer()) {
            findViewById<TextView>(R.id.processTv).text = getString(R.string.charge_close_to_ipg, BluetoothUtils.getDeviceName(this))
        } else {
            findViewById<TextView>(R.id.processTv).text = getString(R.string.alignment_pulser)
        }

        // For example, a saved 2 calls updateView2, which opens with the waist option highlighted
        // and its check view shown.
        when (mSelect) {
            1 -> updateView1()
            2-> updateView2()
            3-> updateView3()
            else -> updateView0()
        }

        // These views fall into three groups of three, one per location, and onClick sorts them.
        // chestAb is the check view for the abdomen option.
        findViewById<ImageView>(R.id.chestCb).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<ImageView>(R.id.chestTipImg).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<TextView>(R.id.chestTipTv).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<ImageView>(R.id.waistCb).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<ImageView>(R.id.waistTipImg).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<TextView>(R.id.waistTipTv).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<ImageView>(R.id.abdomenTipImg).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<TextView>(R.id.abdomenTipTv).setOnClickListener(this@RemoteBindControllerActivity3)
        findViewById<ImageView>(R.id.chestAb).setOnClickListener(this@RemoteBindControllerActivity3)


        // After updateView1, 2 or 3 exactly one check view is visible, and after updateView0 none
        // is. The handler relies on that to know what was picked.
        findViewById<Button>(R.id.nextBt).setOnClickListener {
            // No location is selected, so a prompt is shown and the user stays on this screen.
            if (findViewById<ImageView>(R.id.chestCb).visibility==View.GONE&&findViewById<ImageView>(R.id.waistCb).visibility==View.GONE&&findViewById<ImageView>(R.id.chestAb).visibility==View.GONE){
                AlertDialog.showDialog(context as Activity, getString(R.string.select_implant_location))
            }else {
                // The checks run chest, then waist, then abdomen, and the codes saved match those
                // in mSelect, so the next build restores the same choice. For example, a visible
                // waistCb saves 2.
                if (findViewById<ImageView>(R.id.chestCb).visibility==View.VISIBLE){
                    SpTools.saveProp("BindControllerActivity3.type",1)
                }else if (findViewById<ImageView>(R.id.waistCb).visibility==View.VISIBLE){
                    SpTools.saveProp("BindControllerActivity3.type",2)
                }else{
                    SpTools.saveProp("BindControllerActivity3.type",3)
                }
                // This screen is not finished here. It stays on the back stack until
                // finishActivity is called or the user leaves it.
                startActivity(Intent(context, RemoteBindControllerFinalActivity::class.java))
            }
        }
    }

    /**
     * The no-selection state hides the description panel and all three check views. Tile
     * backgrounds and tip images keep their layout defaults.
     */
    private fun updateView0(){
        findViewById<ConstraintLayout>(R.id.descriptionCl).visibility=View.GONE
        findViewById<ImageView>(R.id.chestCb).visibility=View.GONE
        findViewById<ImageView>(R.id.waistCb).visibility=View.GONE
        findViewById<ImageView>(R.id.chestAb).visibility=View.GONE
    }

    /**
     * Chest selected: the chest tile gets stroke_8_3072f6 and the selected chest icon, the other
     * two get stroke_8_cdcdcd and their unselected icons, and only chestCb is visible. Every view
     * is set each time, so it does not matter which option was shown before.
     */
    private fun updateView1(){
        findViewById<ConstraintLayout>(R.id.descriptionCl).visibility=View.VISIBLE

        findViewById<ImageView>(R.id.chestTipImg).setImageResource(R.drawable.ic_chest_insert)
        findViewById<ImageView>(R.id.waistTipImg).setImageResource(R.drawable.ic_waist_insert_no_select)
        findViewById<ImageView>(R.id.abdomenTipImg).setImageResource(R.drawable.ic_abdomen_inser_no_select)

        findViewById<ConstraintLayout>(R.id.chestTipCl).setBackgroundResource(R.drawable.stroke_8_3072f6)
        findViewById<ConstraintLayout>(R.id.waistTipCl).setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        findViewById<ConstraintLayout>(R.id.abdomenTipCL).setBackgroundResource(R.drawable.stroke_8_cdcdcd)

        findViewById<ImageView>(R.id.chestCb).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.waistCb).visibility=View.GONE
        findViewById<ImageView>(R.id.chestAb).visibility=View.GONE

        findViewById<TextView>(R.id.description1Tv).text=getString(R.string.breast_implants)
        findViewById<TextView>(R.id.description2Tv).text=getString(R.string.pulser_implanted_describe_1)

        // There is no else branch, so a controllerType outside these constants, such as the
        // default 0, keeps whatever picture the view already had.
        when(controllerType){
            RemoteConfig.CONTROLLER_702,RemoteConfig.CONTROLLER_701-> findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.bind_c702_chest)
            RemoteConfig.CONTROLLER_703 -> findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.ic_c703_chest)
            RemoteConfig.CONTROLLER_803->findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.ic_r803_chest)
            RemoteConfig.CONTROLLER_802->findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.ic_r802_chest)
        }
    }

    /**
     * The same layout as updateView1, but the waist tile, waist icon and waistCb are the selected
     * ones.
     */
    private fun updateView2(){
        findViewById<ConstraintLayout>(R.id.descriptionCl).visibility=View.VISIBLE

        findViewById<ConstraintLayout>(R.id.chestTipCl).setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        findViewById<ConstraintLayout>(R.id.waistTipCl).setBackgroundResource(R.drawable.stroke_8_3072f6)
        findViewById<ConstraintLayout>(R.id.abdomenTipCL).setBackgroundResource(R.drawable.stroke_8_cdcdcd)

        findViewById<ImageView>(R.id.chestTipImg).setImageResource(R.drawable.ic_chest_insert_no_select)
        findViewById<ImageView>(R.id.waistTipImg).setImageResource(R.drawable.ic_waist_insert)
        findViewById<ImageView>(R.id.abdomenTipImg).setImageResource(R.drawable.ic_abdomen_inser_no_select)

        findViewById<ImageView>(R.id.waistCb).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.chestCb).visibility=View.GONE
        findViewById<ImageView>(R.id.chestAb).visibility=View.GONE

        findViewById<TextView>(R.id.description1Tv).text=getString(R.string.waist_implant)
        findViewById<TextView>(R.id.description2Tv).text=getString(R.string.pulser_implanted_describe_2)

        // Controllers 701 and 702 share one picture here, as they do in the other two location
        // views.
        when(controllerType){
            RemoteConfig.CONTROLLER_702,RemoteConfig.CONTROLLER_701-> findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.bind_c702_waist)
            RemoteConfig.CONTROLLER_703 ->findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.c703_waist)
            RemoteConfig.CONTROLLER_803 ->findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.r803_waist)
            RemoteConfig.CONTROLLER_802 ->findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.r802_waist)
        }
    }

    /**
     * The same layout as updateView1, but the abdomen tile and icon are selected and chestAb is
     * the visible check view.
     */
    private fun updateView3(){
        findViewById<ConstraintLayout>(R.id.descriptionCl).visibility=View.VISIBLE

        findViewById<ConstraintLayout>(R.id.chestTipCl).setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        findViewById<ConstraintLayout>(R.id.waistTipCl).setBackgroundResource(R.drawable.stroke_8_cdcdcd)
        findViewById<ConstraintLayout>(R.id.abdomenTipCL).setBackgroundResource(R.drawable.stroke_8_3072f6)

        findViewById<ImageView>(R.id.chestTipImg).setImageResource(R.drawable.ic_chest_insert_no_select)
        findViewById<ImageView>(R.id.waistTipImg).setImageResource(R.drawable.ic_waist_insert_no_select)
        findViewById<ImageView>(R.id.abdomenTipImg).setImageResource(R.drawable.ic_abdomen_insert_select)

        findViewById<ImageView>(R.id.waistCb).visibility=View.GONE
        findViewById<ImageView>(R.id.chestCb).visibility=View.GONE
        findViewById<ImageView>(R.id.chestAb).visibility=View.VISIBLE

        findViewById<TextView>(R.id.description1Tv).text=getString(R.string.abdominal_implant)
        findViewById<TextView>(R.id.description2Tv).text=getString(R.string.pulser_implanted_describe_3)

        when(controllerType){
            RemoteConfig.CONTROLLER_702,RemoteConfig.CONTROLLER_701-> findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.bind_fail_2_1_c702_abdomen)
            RemoteConfig.CONTROLLER_703 -> findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.pic_abdoment_c703)
            RemoteConfig.CONTROLLER_803 -> findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.pic_abdoment_r803)
            RemoteConfig.CONTROLLER_802 -> findViewById<ImageView>(R.id.descriptionImg).setImageResource(R.mipmap.bind_fail_2_1_r802_abdomen)
        }
    }

    /**
     * A tap only redraws the view and does not save anything; the next button saves the choice. A
     * null view has a null id and matches no branch, so nothing happens. Tapping the option that
     * is already selected sets the same state again.
     */
    override fun onClick(v: View?) {
        if (v?.id== R.id.chestCb||v?.id== R.id.chestTipImg||v?.id== R.id.chestTipTv){
            updateView1()
        }else if (v?.id== R.id.waistCb||v?.id== R.id.waistTipImg||v?.id== R.id.waistTipTv){
            updateView2()
        }else if (v?.id== R.id.chestAb||v?.id== R.id.abdomenTipImg||v?.id== R.id.abdomenTipTv){
            updateView3()
        }
    }

    companion object {
        /**
         * Stored statically so callers without an instance can reach the activity. The weak
         * reference lets the activity be collected after it is destroyed.
         */
        private var mActivityRef: WeakReference<RemoteBindControllerActivity3>? = null

        /**
         * Does nothing if build has never run or the activity has already been collected.
         * Otherwise it finishes the most recent instance.
         */
        fun finishActivity() {
            if (mActivityRef != null) {
                val activity: RemoteBindControllerActivity3? = mActivityRef?.get()
                if (activity != null) {
                    activity.finish()
                }
            }
        }
    }
}

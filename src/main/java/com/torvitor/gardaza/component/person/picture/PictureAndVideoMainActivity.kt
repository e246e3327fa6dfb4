/*
 * Hosts a picture tab and a video tab, each a DoctorPictureOrVideoFragment in a ViewPager, and
 * controls leaving the screen while either tab is uploading. The pager adapter hands back the two
 * fragment fields, giving each a Bundle with the patient id and a MediaTypeCode. After recreation,
 * build() first points those fields at the fragments the manager restored, matching them by that
 * same TYPE argument. Activity results go only to the tab that is showing. onBackPressed checks
 * each fragment's isUploading and shows a dialog instead of finishing while one is true.
 */
package com.torvitor.gardaza.component.person.picture

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.torvitor.common.view.AlertDialog
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.person.picture.business.MediaTypeCode
import kotlinx.android.synthetic.main.activity_pciture_and_video_main.*

class PictureAndVideoMainActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_pciture_and_video_main
    // The array order sets the page indices: 0 is pictures and 1 is videos, which getItem and the
    // currentItem checks depend on.
    private val tabNames = arrayOf("图片","视频")
    var doctorPictureFragment: DoctorPictureOrVideoFragment = DoctorPictureOrVideoFragment()
    var doctorvideoFragmentDoctor = DoctorPictureOrVideoFragment()

    var patient_id:String=""

    override fun build() {
        // After recreation the pager reuses the restored fragments, so point the fields at them.
        supportFragmentManager.fragments.filterIsInstance<DoctorPictureOrVideoFragment>().forEach {
            // Restored fragments are told apart only by the TYPE argument that getItem put in
            // their Bundle.
            when (it.arguments?.getInt(MediaTypeCode.TYPE)) {
                MediaTypeCode.PICTURE -> doctorPictureFragment = it
                MediaTypeCode.VIDEO -> doctorvideoFragmentDoctor = it
            }
        }
        viewpager_content.adapter = adapter
        // A limit of 3 is more than the two pages, so neither tab's fragment is torn down while
        // offscreen.
        viewpager_content.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(viewpager_content)
        // A missing extra gives an empty id rather than null.
        patient_id = intent.getStringExtra("PATIENT_ID") ?: ""


        title = "影像资料"
        setTitleBack {
            onBackPressed()
        }
    }

    var adapter: FragmentPagerAdapter =
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return tabNames.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabNames[position]
            }

            // Each call builds a new Bundle and replaces the chosen fragment's arguments with it.
            override fun getItem(position: Int): Fragment {
                var fragment: Fragment
                val bundle = Bundle()
                bundle.putString("PATIENT_ID", patient_id)
                when (position) {
                    0 -> {
                        bundle.putInt(MediaTypeCode.TYPE, MediaTypeCode.PICTURE)
                        doctorPictureFragment.arguments = bundle
                        fragment = doctorPictureFragment
                    }
                    1 -> {
                        bundle.putInt(MediaTypeCode.TYPE, MediaTypeCode.VIDEO)
                        doctorvideoFragmentDoctor.arguments = bundle
                        fragment = doctorvideoFragmentDoctor
                    }
                    else -> {
                        // getCount caps positions at 2, so this empty Fragment is reached only for
                        // an index outside 0 and 1.
                        fragment = Fragment()
                    }
                }
                return fragment
            }

        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the tab on screen gets the result, so a result that arrives after a tab switch goes
        // to the other fragment.
        if (viewpager_content.currentItem == 1) {
            doctorvideoFragmentDoctor.onActivityResult(requestCode,resultCode,data)
        }

        if (viewpager_content.currentItem == 0) {
            doctorPictureFragment.onActivityResult(requestCode,resultCode,data)
        }
    }

    // The isInitialized check on a lateinit property has to be made from inside the class. This
    // accessor lets onBackPressed test dialog before reading it.
    fun dialogInitialized(): Boolean = ::dialog.isInitialized


    lateinit var dialog: AlertDialog

    override fun onBackPressed() {
        // While the upload dialog is open, a further back press does nothing.
        if (dialogInitialized() && dialog.isShowing) {
            return
        }
        if (doctorPictureFragment.isUploading || doctorvideoFragmentDoctor.isUploading) {
            // The OK ("wait") action reloads the current tab through initData, but only once that
            // tab's own upload has finished.
            dialog = AlertDialog.showDialog(this, "有正在上传的图片/视频，请等待上传完成。", {
                if (viewpager_content.currentItem == 1 && !doctorvideoFragmentDoctor.isUploading) {
                    doctorvideoFragmentDoctor.initData()
                }
                if (viewpager_content.currentItem == 0 && !doctorPictureFragment.isUploading) {
                    doctorPictureFragment.initData()
                }
                true
            }, true)
            dialog.setOkLabel("等待")
            dialog.setCancelBtnLabel("终止上传并返回")
            // The cancel button only calls finish() and does nothing to the uploads itself.
            dialog.setOnCancelListener(View.OnClickListener {
                finish()
            })
        } else {
            finish()
        }
    }
    var database_id:Int=0

}

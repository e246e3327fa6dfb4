// What the kotlinx.android.synthetic compiler plugin would generate for layout activivty_reserve_detail: one property
// per view id, found on the activity by that id. The plugin is not available to this build.
package kotlinx.android.synthetic.main.activivty_reserve_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.PinsComponentRemoteProgram.R

val Activity.cl_doctor_info: ConstraintLayout get() = findViewById(R.id.cl_doctor_info)
val Activity.cl_reserve_info: LinearLayout get() = findViewById(R.id.cl_reserve_info)
val Activity.doctor_department: TextView get() = findViewById(R.id.doctor_department)
val Activity.doctor_image: ImageView get() = findViewById(R.id.doctor_image)
val Activity.doctor_position: TextView get() = findViewById(R.id.doctor_position)
val Activity.iv_order_status: ImageView get() = findViewById(R.id.iv_order_status)
val Activity.ll_reserve_time: LinearLayout get() = findViewById(R.id.ll_reserve_time)
val Activity.mButtonTv: TextView get() = findViewById(R.id.mButtonTv)
val Activity.note_1: TextView get() = findViewById(R.id.note_1)
val Activity.tv_cancel_cause: LinearLayout get() = findViewById(R.id.tv_cancel_cause)
val Activity.tv_chief_complaint: TextView get() = findViewById(R.id.tv_chief_complaint)
val Activity.tv_content_title: TextView get() = findViewById(R.id.tv_content_title)
val Activity.tv_createDate_content: TextView get() = findViewById(R.id.tv_createDate_content)
val Activity.tv_createDate_title: TextView get() = findViewById(R.id.tv_createDate_title)
val Activity.tv_doctor_hospital: TextView get() = findViewById(R.id.tv_doctor_hospital)
val Activity.tv_doctor_name: TextView get() = findViewById(R.id.tv_doctor_name)
val Activity.tv_doctor_title: TextView get() = findViewById(R.id.tv_doctor_title)
val Activity.tv_drug: TextView get() = findViewById(R.id.tv_drug)
val Activity.tv_drug_title: TextView get() = findViewById(R.id.tv_drug_title)
val Activity.tv_order_number: TextView get() = findViewById(R.id.tv_order_number)
val Activity.tv_reserve_content: TextView get() = findViewById(R.id.tv_reserve_content)
val Activity.tv_reserve_info_title: TextView get() = findViewById(R.id.tv_reserve_info_title)
val Activity.tv_status: TextView get() = findViewById(R.id.tv_status)

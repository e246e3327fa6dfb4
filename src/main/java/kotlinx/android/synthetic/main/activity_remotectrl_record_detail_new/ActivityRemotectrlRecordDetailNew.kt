// What the kotlinx.android.synthetic compiler plugin would generate for layout activity_remotectrl_record_detail_new: one property
// per view id, found on the activity by that id. The plugin is not available to this build.
package kotlinx.android.synthetic.main.activity_remotectrl_record_detail_new

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.view.WaterMarkView
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.PulserDetailView

val Activity.adjust_medicine_recycler_view: RecyclerView get() = findViewById(R.id.adjust_medicine_recycler_view)
val Activity.adjust_medicine_title: TextView get() = findViewById(R.id.adjust_medicine_title)
val Activity.disease_history: TextView get() = findViewById(R.id.disease_history)
val Activity.doctor_name: TextView get() = findViewById(R.id.doctor_name)
val Activity.hospital_name: TextView get() = findViewById(R.id.hospital_name)
val Activity.mContent: TextView get() = findViewById(R.id.mContent)
val Activity.mDiseaseHistory: TextView get() = findViewById(R.id.mDiseaseHistory)
val Activity.mDoctorAdvice: TextView get() = findViewById(R.id.mDoctorAdvice)
val Activity.mDoctorSign: ImageView get() = findViewById(R.id.mDoctorSign)
val Activity.mSignCl: ConstraintLayout get() = findViewById(R.id.mSignCl)
val Activity.mSignTitle: TextView get() = findViewById(R.id.mSignTitle)
val Activity.mView: View get() = findViewById(R.id.mView)
val Activity.mView1: View get() = findViewById(R.id.mView1)
val Activity.medicine_title: TextView get() = findViewById(R.id.medicine_title)
val Activity.messageActivityLayout: WaterMarkView get() = findViewById(R.id.messageActivityLayout)
val Activity.param_info: LinearLayout get() = findViewById(R.id.param_info)
val Activity.patient_base_info: TextView get() = findViewById(R.id.patient_base_info)
val Activity.pulser_detail: PulserDetailView get() = findViewById(R.id.pulser_detail)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.remotectrl_date: TextView get() = findViewById(R.id.remotectrl_date)
val Activity.yizhu: TextView get() = findViewById(R.id.yizhu)
val Activity.zhusu: TextView get() = findViewById(R.id.zhusu)

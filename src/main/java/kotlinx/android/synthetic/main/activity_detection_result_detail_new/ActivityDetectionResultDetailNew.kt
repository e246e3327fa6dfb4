// What the kotlinx.android.synthetic compiler plugin would generate for layout activity_detection_result_detail_new: one property
// per view id, found on the activity by that id. The plugin is not available to this build.
package kotlinx.android.synthetic.main.activity_detection_result_detail_new

import android.app.Activity
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.PulserDetailView2

val Activity.group_act_info: TextView get() = findViewById(R.id.group_act_info)
val Activity.pulser_detail: PulserDetailView2 get() = findViewById(R.id.pulser_detail)
val Activity.tv_date: TextView get() = findViewById(R.id.tv_date)
val Activity.tv_score: TextView get() = findViewById(R.id.tv_score)
val Activity.tv_tip_score: TextView get() = findViewById(R.id.tv_tip_score)
val Activity.tv_topic: TextView get() = findViewById(R.id.tv_topic)

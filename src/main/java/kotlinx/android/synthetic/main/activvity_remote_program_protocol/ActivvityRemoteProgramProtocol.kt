// What the kotlinx.android.synthetic compiler plugin would generate for layout activvity_remote_program_protocol: one property
// per view id, found on the activity by that id. The plugin is not available to this build.
package kotlinx.android.synthetic.main.activvity_remote_program_protocol

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.torvitor.PinsComponentRemoteProgram.R

val Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)
val Activity.cardview: CardView get() = findViewById(R.id.cardview)
val Activity.cb_agree: CheckBox get() = findViewById(R.id.cb_agree)
val Activity.doctor_hospital: TextView get() = findViewById(R.id.doctor_hospital)
val Activity.doctor_image: ImageView get() = findViewById(R.id.doctor_image)
val Activity.doctor_name: TextView get() = findViewById(R.id.doctor_name)
val Activity.doctor_position: TextView get() = findViewById(R.id.doctor_position)
val Activity.icon_official_certification: ImageView get() = findViewById(R.id.icon_official_certification)
val Activity.privacy: TextView get() = findViewById(R.id.privacy)

// What the kotlinx.android.synthetic compiler plugin would generate for layout activity_remote_protocol_new: one property
// per view id, found on the activity by that id. The plugin is not available to this build.
package kotlinx.android.synthetic.main.activity_remote_protocol_new

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.torvitor.PinsComponentRemoteProgram.R

val Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)
val Activity.cb_agree: ImageView get() = findViewById(R.id.cb_agree)
val Activity.doctor_hospital: TextView get() = findViewById(R.id.doctor_hospital)
val Activity.doctor_image: ImageView get() = findViewById(R.id.doctor_image)
val Activity.doctor_name: TextView get() = findViewById(R.id.doctor_name)
val Activity.doctor_position: TextView get() = findViewById(R.id.doctor_position)
val Activity.preferential_price: TextView get() = findViewById(R.id.preferential_price)
val Activity.price: TextView get() = findViewById(R.id.price)
val Activity.privacy: TextView get() = findViewById(R.id.privacy)
val Activity.protocol: TextView get() = findViewById(R.id.protocol)

// What the kotlinx.android.synthetic compiler plugin would generate for layout activity_detection_module_result: one property
// per view id, found on the activity by that id. The plugin is not available to this build.
package kotlinx.android.synthetic.main.activity_detection_module_result

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.PinsComponentRemoteProgram.R

val Activity.button: Button get() = findViewById(R.id.button)
val Activity.container: ConstraintLayout get() = findViewById(R.id.container)
val Activity.ll_problem: LinearLayout get() = findViewById(R.id.ll_problem)
val Activity.scoreTv: TextView get() = findViewById(R.id.scoreTv)
val Activity.text: TextView get() = findViewById(R.id.text)

// What the kotlinx.android.synthetic compiler plugin would generate for layout activity_module_bind_fail_new: one property
// per view id, found on the activity by that id. The plugin is not available to this build.
package kotlinx.android.synthetic.main.activity_module_bind_fail_new

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView

val Activity.alearTv: TextView get() = findViewById(R.id.alearTv)
val Activity.containerLl: LinearLayout get() = findViewById(R.id.containerLl)
val Activity.failTv: TextView get() = findViewById(R.id.failTv)
val Activity.gapImg: ImageView get() = findViewById(R.id.gapImg)
val Activity.imageView4: ImageView get() = findViewById(R.id.imageView4)
val Activity.mBottomCl: ConstraintLayout get() = findViewById(R.id.mBottomCl)
val Activity.mToPayVideo: ChangeTextView get() = findViewById(R.id.mToPayVideo)
val Activity.mTopCl: ConstraintLayout get() = findViewById(R.id.mTopCl)
val Activity.retryBt: TextView get() = findViewById(R.id.retryBt)

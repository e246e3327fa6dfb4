/*
 * Shows one image in a full-screen, portrait-locked viewer, with the image path given by an intent
 * extra. The context is wrapped by RemoteLanguage before creation. onCreate then reads the path,
 * position and editable extras and inflates the layout. It shows or hides the right icon according
 * to editable, loads the image into the pinch view through ImageUtils, and makes the left button
 * close the screen.
 */
package com.torvitor.pinscomponentremoteprogram.section.order

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.glide.ImageUtils
import com.torvitor.pinscomponentremoteprogram.utils.RemoteLanguage
import com.torvitor.pinscomponentremoteprogram.utils.hide
import com.torvitor.pinscomponentremoteprogram.utils.show
import com.torvitor.pinscomponentremoteprogram.view.RemotePinchImageView

class RemoteModulePictureActivity : AppCompatActivity() {
    /**
     * Intent extra keys that callers must use when starting this screen.
     */
    companion object {
        const val P_PATH = "path"
        const val P_POSITION = "position"
        const val P_EDITABLE = "editable"
    }

    var path: String? = null

    /**
     * Starts at 0, which is also the fallback when the position extra is missing.
     */
    var position :Int = 0;

    var editable: Boolean = false

    /**
     * This runs before onCreate, so the wrapped context applies to every later resource lookup,
     * including the layout.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(RemoteLanguage.wrapContext(newBase));
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        path = intent.getStringExtra(P_PATH)
        position = intent.getIntExtra(P_POSITION, position);
        editable = intent.getBooleanExtra(P_EDITABLE, false);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_picture_module)
        // A missing editable extra reads as false, which keeps the right icon hidden.
        if (editable) {
            findViewById<ImageView>(R.id.icon_right).run { show() }
        } else {
            findViewById<ImageView>(R.id.icon_right).run { hide() }
        }
        ImageUtils.displayNoScaleType(findViewById<RemotePinchImageView>(R.id.imageView), path)
        findViewById<ImageView>(R.id.left_btn).setOnClickListener {
            finish()
        }
    }

}

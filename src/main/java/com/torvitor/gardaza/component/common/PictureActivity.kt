package com.torvitor.gardaza.component.common

import android.graphics.Bitmap
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.createLables

/**
 * Full-screen viewer for the image at "path" (a URL or a local file). With "add_water_mark" the
 * image is stamped with the user id before it shows, as the prescription page does.
 */
class PictureActivity : AppCompatActivity() {
    companion object {
        const val P_PATH = "path"
        const val P_ADD_WATER_MARK = "add_water_mark"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_common_picture)
        val path = intent.getStringExtra(P_PATH)
        val imageView = findViewById<ImageView>(R.id.imageView)
        if (intent.getBooleanExtra(P_ADD_WATER_MARK, false)) {
            Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    imageView.setImageBitmap(createLables(resource, UserUtils.getUserId()))
                }

                override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {
                    imageView.setImageDrawable(placeholder)
                }
            })
        } else {
            ImageUtils.displayNoScaleType(imageView, path)
        }
        imageView.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.left_btn).setOnClickListener { finish() }
    }
}

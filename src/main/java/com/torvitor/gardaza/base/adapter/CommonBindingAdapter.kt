/*
 * Binds the "url" and "defaultDrawable" layout attributes to Glide, which shows the drawable in
 * the ImageView until the image at url loads.
 */
package com.torvitor.gardaza.base.adapter

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.torvitor.gardaza.MainApplication

@BindingAdapter(value = ["url", "defaultDrawable"], requireAll = false)
fun loadImage(imageView: ImageView, url: String?, defaultDrawable: Int) {
    Glide.with(MainApplication.INSTANCE).load(url).placeholder(defaultDrawable)
        .into(imageView)
}

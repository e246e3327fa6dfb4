/*
 * Sets up a shared screen shell for subclasses. It loads a base layout and leaves orientation
 * unspecified. It then inflates the subclass layout into the content container and calls build, so
 * subclasses wire views that already exist.
 */
package com.torvitor.compontent.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.torvitor.pinsble.R

abstract class BasePinsBLEActivity: AppCompatActivity(){
    lateinit var context: BasePinsBLEActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_base_pinsble)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        val contentLayout = findViewById<ViewGroup>(R.id.content_layout)
        // A layout id of zero skips inflation and leaves the container empty.
        if (getLayoutId() != 0) {
            LayoutInflater.from(this).inflate(getLayoutId(), contentLayout)
        }
        build()
    }

    abstract fun build()
    abstract fun getLayoutId(): Int


}

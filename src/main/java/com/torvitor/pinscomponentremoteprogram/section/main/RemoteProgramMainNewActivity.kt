/*
 * Hosts a screen whose running activity can be closed from other code through a static helper.
 * onCreate stores the new instance in a weak reference on the companion, then makes the status bar
 * transparent so the content can draw beneath it.
 */
package com.torvitor.pinscomponentremoteprogram.section.main

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity
import java.lang.ref.WeakReference

class RemoteProgramMainNewActivity : BaseNewActivity() {
    companion object {
        /**
         * The reference is weak so the companion does not keep a destroyed activity alive. It
         * holds only the most recently created instance.
         */
        private var mActivityRef: WeakReference<RemoteProgramMainNewActivity>? = null

        fun finishRemoteProgramMainNewActivity() {
            // Returns without doing anything when no instance has been created yet or the stored
            // instance has been collected.
            if (mActivityRef == null || mActivityRef!!.get() == null) return
            (mActivityRef!!.get() as RemoteProgramMainNewActivity).finish()
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_remote_test

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivityRef = WeakReference(this)
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    override fun build() {
        context.hideToolbar()
    }


}

/*
 * Shows the result screen after a device update. The button, the title-bar back action and the
 * system back key all go through toDetail, which opens PlusDetailActivity and closes this screen.
 */
package com.torvitor.gardaza.component.lifeClock

import android.content.Context
import android.content.Intent
import android.widget.Button

import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.remoteDataECG.PlusDetailActivity

class IPGLifeClockResultActivity : BaseActivity() {

    companion object {

        /**
         * result 更新是否成功
         */
        fun startActivity(context: Context, result: Boolean) {
            val intent = Intent(context, IPGLifeClockResultActivity::class.java)
            intent.putExtra("update_result", result)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ipg_life_clock_result
    }

    override fun build() {
        setTitle("设备更新")
        findViewById<Button>(R.id.mBackDetailBt).setOnClickListener {
            toDetail()
        }

        setTitleBack {
            toDetail()
        }
    }

    private fun toDetail() {
        // Starts the detail screen and then finishes this one, so going back from the detail
        // screen does not land here again.
        startActivity(Intent(context, PlusDetailActivity::class.java))
        finish()
    }

    /**
     * Overridden so the system back key takes the same route as the button instead of only popping
     * this screen.
     */
    override fun onBackPressed() {
        toDetail()
    }

}

package com.torvitor.gardaza.component.ipgUpdate

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.torvitor.gardaza.component.lifeClock.IPGLifeClockCheckActivity
import com.torvitor.gardaza.component.remoteDataECG.business.IpgUpDateType

/**
 * The entry of the pulser updates. UPDATE_TYPE picks the check: ipgUpdateLifeClock opens the
 * life-clock check, any other value the version update check. The launch extras (serial_id,
 * DEVICE_MODE, IPG_UPDATE_DATA) are handed on as they came.
 */
class IPGUpdateDetectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val target = if (intent.getStringExtra("UPDATE_TYPE") == IpgUpDateType.ipgUpdateLifeClock)
            IPGLifeClockCheckActivity::class.java else IPGUpdateCheckActivity::class.java
        startActivity(Intent(this, target).putExtras(intent))
        finish()
    }
}

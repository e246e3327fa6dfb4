package com.torvitor.pinscomponentremoteprogram.section.remoteSp

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.pinscomponentremoteprogram.dataDb.GreenDaoManager
import com.torvitor.pinscomponentremoteprogram.dataDb.model.ParamBackup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/**
 * Restoring parameters from a local backup: the list shows the backups the session runner stored,
 * newest first; the chosen one is confirmed and restored, which fails without a bound controller.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteParamRecoveryTest {
    @Test
    fun theChosenBackupIsRestoredAndFailsWithoutABoundController() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.setUp()
        val patient = RemoteTestSupport.signIn(host)
        RemoteModuleUtils.toRemoteModule(host)
        RemoteTestSupport.started()
        val dao = GreenDaoManager.getSession().paramBackupDao
        dao.deleteAll()
        dao.insert(ParamBackup(Date(1_000_000), byteArrayOf(1, 2), 1, patient.patient_id, "IPG-OLD", "", "", false))
        dao.insert(ParamBackup(Date(2_000_000), byteArrayOf(3, 4), 1, patient.patient_id, "IPG-NEW", "", "", false))

        val list = Robolectric.buildActivity(RemoteParamRecoveryListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.mParamRv)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertEquals("IPG-NEW", rows.getChildAt(0).findViewById<TextView>(R.id.device_sn).text.toString())
        rows.getChildAt(0).performClick()
        list.findViewById<TextView>(R.id.mConfirmTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.torvitor.base_common.R.id.btn_ok).performClick()

        val failed = list.getString(R.string.param_reset_failed)
        RemoteTestSupport.await("restore result") { list.paramPopupWindow.mTitleTv.text.toString() == failed }
    }
}

package com.torvitor.gardaza.view.dialog

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Account
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonInputTest {

    /** A field of the screen, set up for CommonInput as a caller does when it builds its screen. */
    private fun field(activity: FragmentActivity) = TextView(activity).apply {
        id = R.id.tv_name
        activity.setContentView(this)
        CommonInput.setEditEvent(activity, this, 20) { text = it }
    }

    /** The input dialog that the system restores when the phone turns hands its text to the field on the screen. */
    @Test
    fun restoredDialogWritesToTheShownField() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        field(screen.get()).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()
        val shown = field(screen.get())
        val dialog = screen.get().supportFragmentManager.findFragmentByTag("CommonInput") as CommonInput
        dialog.requireView().findViewById<EditText>(R.id.editText).setText("每日两次")
        Account.clicksOpen()
        dialog.requireView().findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("每日两次", shown.text.toString())
    }
}

package com.torvitor.gardaza.component.medicine

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MedicineEvaluateTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /** J19's last step: both scores are needed; a rated order's comment is sent and the form closes. */
    @Test
    fun bothScoresAreNeededBeforeTheCommentIsSent() {
        Shop.signIn()
        // as the order list's "去评价" opens it
        val rate = Shop.open(MedicineEvaluateActivity::class.java, Intent().putExtra("com.gardaza.orderSn", "SN1"))
        val submit = rate.findViewById<View>(R.id.button)
        rate.findViewById<RatingBar>(R.id.rb_effect_rate).rating = 5f
        submit.performClick()
        assertEquals("还有未评分项", ShadowToast.getTextOfLatestToast())
        assertFalse(rate.isFinishing)
        rate.findViewById<RatingBar>(R.id.rb_smooth_rate).rating = 4f
        submit.performClick()
        Shop.waitFor("the comment to be sent") { rate.isFinishing }
    }
}

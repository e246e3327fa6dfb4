package com.torvitor.gardaza.component.diary

import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.component.diary.snm.AddDiarySnmDrinkingActivity
import com.torvitor.gardaza.component.diary.snm.DiarySnmPeeTotalActivity
import com.torvitor.gardaza.component.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The SNM diary's rules: the day's totals, and an entry without an amount. */
@RunWith(RobolectricTestRunner::class)
class DiaryRulesTest {

    /** Night voids are those after the sleep time; the average truncates. */
    @Test
    fun peeTotals() {
        RecordsKit.signIn()
        val day = """{"dayinfo":{"sleep_time":"2026-12-14T22:00:00.000Z"},
            "drinking":[{"amount":500}],
            "pee":[{"amount":200,"time":"2026-12-14T21:00:00.000Z"},
                   {"amount":301,"seep_amount":10,"time":"2026-12-14T23:30:00.000Z"}]}"""
        val a = Robolectric.buildActivity(DiarySnmPeeTotalActivity::class.java,
            started { DiarySnmPeeTotalActivity.startActivity(it, day) }).setup().get()
        val text = RecordsKit.text(a)
        assertTrue(text, text.contains("500mL|501mL|2次|1次|1次|0次|0mL|250mL|"))
    }

    /** Saving a drink without an amount asks for it and stores nothing. */
    @Test
    fun drinkWithoutAmount() {
        RecordsKit.signIn()
        val add = Robolectric.buildActivity(AddDiarySnmDrinkingActivity::class.java,
            started { AddDiarySnmDrinkingActivity.startActivity(it, Date()) }).setup().get()
        add.findViewById<TextView>(R.id.title_right).performClick()
        RecordsKit.idle()
        assertEquals("请完善饮水信息", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        val day = RecordsKit.post("api3/v1/diary/getSnmDiaryList", "{}").getAsJsonObject("data")
        assertEquals(0, day.getAsJsonArray("drinking").size())
    }
}

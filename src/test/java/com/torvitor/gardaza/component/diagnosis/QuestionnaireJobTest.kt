package com.torvitor.gardaza.component.diagnosis

import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.component.started
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J27 and the questionnaire's scoring rule. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireJobTest {

    /** Answers the module's three seeded questions with the given choices and submits; the shown score. */
    private fun answer(module: Int, vararg choices: String): QuestionnaireMainActivity {
        RecordsKit.signIn()
        val a = Robolectric.buildActivity(QuestionnaireMainActivity::class.java,
            started { QuestionnaireMainActivity.startActivity(it, module) }).setup().get()
        RecordsKit.until("the questions") { RecordsKit.text(a).contains("行走") }
        for (choice in choices) {
            RecordsKit.tap(a, choice)
            Thread.sleep(600)
            a.findViewById<TextView>(R.id.tvNext2).performClick()
            RecordsKit.idle()
        }
        RecordsKit.okDialog()
        RecordsKit.until("the result") { a.findViewById<TextView>(R.id.allScore).text.isNotEmpty() }
        return a
    }

    @Test
    fun submitsThePdQuestionnaire() {
        // module 201, as the home questionnaire dialog opens DiagnosisPreInfoActivity and it this screen
        val a = answer(201, "明显困难", "一般", "偶尔")
        assertEquals("4", a.findViewById<TextView>(R.id.allScore).text.toString())
    }

    /** Module 205 scales the raw total by 1.25, rounded: 2+2+1 = 5 shows 6. */
    @Test
    fun module205ScalesItsTotal() {
        val a = answer(205, "明显困难", "较差", "偶尔")
        assertEquals("6", a.findViewById<TextView>(R.id.allScore).text.toString())
    }
}

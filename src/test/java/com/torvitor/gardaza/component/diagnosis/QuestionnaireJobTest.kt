package com.torvitor.gardaza.component.diagnosis

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.RecordsKit
import com.torvitor.gardaza.component.started
import com.torvitor.gardaza.view.QuestionSingleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Taking a questionnaire, and the questionnaire's scoring rule. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireJobTest {

    /** Answers the module's three seeded questions with the given choices and submits; the shown score. */
    private fun answer(module: Int, vararg choices: String): QuestionnaireMainActivity {
        RecordsKit.signIn()
        val a = Robolectric.buildActivity(QuestionnaireMainActivity::class.java,
            started { QuestionnaireMainActivity.startActivity(it, module) }).setup().get()
        RecordsKit.until("the questions") { RecordsKit.text(a).contains("行走") }
        for ((i, choice) in choices.withIndex()) {
            RecordsKit.tap(a, choice)
            Thread.sleep(600)
            // the question's own button, shown once a choice is made, then the page's button
            val question = a.findViewById<QuestionSingleView>(R.id.view_question)
            (if (i == 0) question.findViewById<TextView>(R.id.tv_next) else a.findViewById(R.id.tv_next_2)).performClick()
            RecordsKit.idle()
        }
        RecordsKit.okDialog()
        RecordsKit.until("the result") { a.findViewById<TextView>(R.id.all_score).text.isNotEmpty() }
        return a
    }

    /** The questionnaire's start: the explanation page's button stays off until its page has loaded, then opens the module's questionnaire. */
    @Test
    fun preInfoOpensTheQuestionnaireOnceItsPageHasLoaded() {
        val pre = Robolectric.buildActivity(DiagnosisPreInfoActivity::class.java,
            started { DiagnosisPreInfoActivity.startActivity(it, 201) }).setup().get()
        val button = pre.findViewById<Button>(R.id.button)
        assertFalse(button.isEnabled)
        val web = (pre.findViewById<ViewGroup>(R.id.mAgent).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        shadowOf(web).webChromeClient.onProgressChanged(web, 100) // the page has loaded, as a phone's WebView tells
        assertTrue(button.isEnabled)
        button.performClick()
        val next = shadowOf(pre).nextStartedActivity
        assertEquals(QuestionnaireMainActivity::class.java.name, next.component!!.className)
        assertEquals(201, next.getIntExtra("module", 0))
    }

    @Test
    fun submitsThePdQuestionnaire() {
        // module 201, as the home questionnaire dialog opens DiagnosisPreInfoActivity and it this screen
        val a = answer(201, "明显困难", "一般", "偶尔")
        assertEquals("4", a.findViewById<TextView>(R.id.all_score).text.toString())
    }

    /** Module 205 scales the raw total by 1.25, rounded: 2+2+1 = 5 shows 6. */
    @Test
    fun module205ScalesItsTotal() {
        val a = answer(205, "明显困难", "较差", "偶尔")
        assertEquals("6", a.findViewById<TextView>(R.id.all_score).text.toString())
    }
}

/*
 * Shows a full-screen popup with a seven-column grid of questions, and GridAdapter highlights the
 * current index. Construction inflates the layout and builds the adapter straight away, so
 * setQuestionListWhitAnswer can later swap in a new list and index and redraw the grid. Tapping
 * the rl container dismisses the popup, and showPopupWindow anchors it to the top of the parent at
 * a given vertical offset.
 */
package com.torvitor.gardaza.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.diagnosis.business.QuestionBean

class TopSelectQuestionIndexPopWindow(private val context: Activity,
                                      questionList: MutableList<QuestionBean>,
                                      currentIndex: Int) :
    PopupWindow() {

    var mQuestionList: MutableList<QuestionBean> = questionList

    private var mCurrentIndex: Int = currentIndex

    private var popView: View? = null

    /**
     * Runs after the three properties above are set; moving it earlier would build the adapter
     * from an unassigned list and index.
     */
    init {
        initPopupWindow()
    }

    fun setQuestionListWhitAnswer(questionList: MutableList<QuestionBean>,
                                  currentIndex: Int) {
        mQuestionList = questionList
        mCurrentIndex = currentIndex
        if (this::adapter.isInitialized) {
            adapter.QuestionList = mQuestionList
            adapter.setIndex(mCurrentIndex)
            adapter.notifyDataSetChanged()
        }
    }

    private fun initPopupWindow() {
        popView = (context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.window_top_select_question_index, null)
        val rvIndex = popView?.findViewById<RecyclerView>(R.id.rv_index)
        rvIndex?.layoutManager = GridLayoutManager(context, 7)
        adapter = GridAdapter(context, mQuestionList)
        adapter.setIndex(mCurrentIndex)
        rvIndex?.adapter = adapter
        popView?.findViewById<RelativeLayout>(R.id.rl)?.setOnClickListener { dismiss() }
        contentView = popView
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.MATCH_PARENT
        // Focusable lets the popup take touch and key input, so the back key can dismiss it.
        isFocusable = true
    }

    override fun setContentView(contentView: View?) {
        super.setContentView(contentView)
    }

    fun showPopupWindow(parent: View, y: Int) {
        showAtLocation(parent, Gravity.TOP, 0, y)
        update()
    }

    lateinit var adapter: GridAdapter

}

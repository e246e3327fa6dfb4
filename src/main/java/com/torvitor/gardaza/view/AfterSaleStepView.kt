/*
 * Draws an eight-step after-sale progress bar from two constructor values: a flow `type` and a
 * current `step` code. The init block first inflates the layout and sets the colour of the middle
 * connector. It then sizes every step's left and right connector from the screen width, hides four
 * end connectors and calls initStepItem. initStepItem picks one routine per type, and that routine
 * maps the step code to a fixed pattern of calls to the setL…M…R… helpers. Each helper finds one
 * step container by id, sets its two connectors to C_3072F6 or C_E1E2E6, and styles its circle and
 * label using getIndexString and getDesString. Everything is read and drawn once, during
 * construction.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.cameralibrary.util.ScreenUtils
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.dpToPx

/**
 * The inflated layout must contain view_mid and containers step_1 to step_8, each holding
 * view_left, view_right, tv_state and tv_des. The field lookups below run during construction, so
 * a missing container makes the chained findViewById call throw there. `type` is a var, but only
 * the init block reads it, so assigning it later does not restyle anything.
 */
class AfterSaleStepView(context: Context, private val step: Int, var type: Int) : FrameLayout(context) {
    /**
     * Passing `this` as the root attaches the layout as a child. This must stay the first
     * property, because Kotlin initializes properties in declaration order and every lookup below
     * depends on it.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_after_sale_step_view, this)
    private val step_1 = findViewById<ConstraintLayout>(R.id.step_1)
    /**
     * view_mid is looked up from the root and only has its background colour set, once, in the
     * init block.
     */
    private val view_mid = findViewById<View>(R.id.view_mid)
    /**
     * Every step container reuses the same child ids, so each connector is looked up inside its
     * own container; a lookup from the root would reach only one of the matching views.
     */
    private val view_left_1 = step_1.findViewById<View>(R.id.view_left)
    private val view_right_1 = step_1.findViewById<View>(R.id.view_right)
    private val step_2 = findViewById<ConstraintLayout>(R.id.step_2)
    private val view_left_2 = step_2.findViewById<View>(R.id.view_left)
    private val view_right_2 = step_2.findViewById<View>(R.id.view_right)
    private val step_3 = findViewById<ConstraintLayout>(R.id.step_3)
    private val view_left_3 = step_3.findViewById<View>(R.id.view_left)
    private val view_right_3 = step_3.findViewById<View>(R.id.view_right)
    private val step_4 = findViewById<ConstraintLayout>(R.id.step_4)
    private val view_left_4 = step_4.findViewById<View>(R.id.view_left)
    private val view_right_4 = step_4.findViewById<View>(R.id.view_right)
    private val step_5 = findViewById<ConstraintLayout>(R.id.step_5)
    private val view_left_5 = step_5.findViewById<View>(R.id.view_left)
    private val view_right_5 = step_5.findViewById<View>(R.id.view_right)
    private val step_6 = findViewById<ConstraintLayout>(R.id.step_6)
    private val view_left_6 = step_6.findViewById<View>(R.id.view_left)
    private val view_right_6 = step_6.findViewById<View>(R.id.view_right)
    private val step_7 = findViewById<ConstraintLayout>(R.id.step_7)
    private val view_left_7 = step_7.findViewById<View>(R.id.view_left)
    private val view_right_7 = step_7.findViewById<View>(R.id.view_right)
    private val step_8 = findViewById<ConstraintLayout>(R.id.step_8)
    private val view_left_8 = step_8.findViewById<View>(R.id.view_left)
    private val view_right_8 = step_8.findViewById<View>(R.id.view_right)
    /**
     * Order matters here: widths and visibility are set before initStepItem, which afterwards
     * changes only colours, text and backgrounds.
     */
    init {
        // 中间连线颜色取决于类型和当前步骤
        when (type) {
            // For types 101 and 102 the middle connector switches to C_3072F6 from step 106 on;
            // for example, step 105 leaves it C_E1E2E6 and step 106 turns it C_3072F6.
            101, 102 -> {
                if (step >= 106) {
                    view_mid.setBackgroundResource(R.color.C_3072F6)
                } else {
                    view_mid.setBackgroundResource(R.color.C_E1E2E6)
                }
            }
            // Types 103 and 104 switch it from step 103 on. Any other type matches neither branch
            // and keeps the colour set by the layout.
            103, 104 -> {
                if (step >= 103) {
                    view_mid.setBackgroundResource(R.color.C_3072F6)
                } else {
                    view_mid.setBackgroundResource(R.color.C_E1E2E6)
                }
            }
        }
        // 动态调整步骤
        val iconWidth = step_1.findViewById<TextView>(R.id.tv_state).layoutParams.width
        // iconWidth is read from step 1's tv_state layout params, so the layout must give that
        // view a fixed pixel width; WRAP_CONTENT or MATCH_PARENT are negative constants and would
        // add width here instead of removing it. The remainder after four icons, 2 × 8 dp and 8 ×
        // 7 dp is what the connectors share. Example: a 1080 px screen, 72 px icons, dpToPx(8) =
        // 24 and dpToPx(7) = 21 give 1080 − 288 − 48 − 168 = 576.
        val allViewWidth = ScreenUtils.getScreenWidth(context) - iconWidth * 4 - dpToPx(8) * 2 - dpToPx(7) * 8
        // Continuing the example, 576 / 8 = 72 px per connector. Integer division drops any
        // remainder, so up to 7 px stays unassigned.
        val viewWidth  = allViewWidth / 8
        // The params object is changed and then assigned back, because assigning layoutParams is
        // what makes the view request a new layout.
        val left_layoutParams = view_left_1.layoutParams as ConstraintLayout.LayoutParams
        val right_layoutParams = view_right_1.layoutParams as ConstraintLayout.LayoutParams
        left_layoutParams.width = viewWidth
        right_layoutParams.width = viewWidth
        view_left_1.layoutParams = left_layoutParams
        view_right_1.layoutParams = right_layoutParams
        // Step 8's connectors receive the very same params objects as step 1's, not copies, so
        // later edits to these objects reach both steps.
        view_left_8.layoutParams = left_layoutParams
        view_right_8.layoutParams = right_layoutParams
   ////////////////////////////分割线/////////////////////////////////////////
        val left_layoutParams_2 = view_left_2.layoutParams as ConstraintLayout.LayoutParams
        val right_layoutParams_2 = view_right_2.layoutParams as ConstraintLayout.LayoutParams
        left_layoutParams_2.width = viewWidth
        right_layoutParams_2.width = viewWidth
        view_left_2.layoutParams = left_layoutParams_2
        view_right_2.layoutParams = right_layoutParams_2
        // Steps 3, 7 and 6 reuse step 2's params objects, so steps 2, 3, 6 and 7 all read their
        // widths from one left object and one right object.
        view_left_3.layoutParams = left_layoutParams_2
        view_right_3.layoutParams = right_layoutParams_2
        view_left_7.layoutParams = left_layoutParams_2
        view_right_7.layoutParams = right_layoutParams_2
        view_left_6.layoutParams = left_layoutParams_2
        view_right_6.layoutParams = right_layoutParams_2
  ////////////////////////////分割线/////////////////////////////////////////
        val left_layoutParams_4 = view_left_4.layoutParams as ConstraintLayout.LayoutParams
        val right_layoutParams_4 = view_right_4.layoutParams as ConstraintLayout.LayoutParams
        left_layoutParams_4.width = viewWidth
        right_layoutParams_4.width = viewWidth
        view_left_4.layoutParams = left_layoutParams_4
        view_right_4.layoutParams = right_layoutParams_4
        // Step 5 reuses step 4's params objects in the same way.
        view_left_5.layoutParams = left_layoutParams_4
        view_right_5.layoutParams = right_layoutParams_4
        // 隐藏起始和结尾的连线
        view_left_1.visibility = View.INVISIBLE
        view_right_4.visibility = View.INVISIBLE
        view_right_5.visibility = View.INVISIBLE
        view_left_8.visibility = View.INVISIBLE
        // 初始化步骤
        initStepItem()
    }
    /**
     * A type other than 101 to 104 falls back to the 101 flow, while its middle connector keeps
     * the layout's default colour.
     */
    private fun initStepItem() {
        when(type){
            101->{
                init101()
            }
            102->{
                init102()
            }
            103->{
                init103()
            }
            104->{
                init104()
            }
            else->{
                init101()
            }
        }
    }
    /**
     * Steps before the current one are drawn done, with the ic_after_sale_done image. The current
     * step is a numbered corner_circle_3072f6. The next step gets only a C_3072F6 left connector,
     * and all later steps are drawn unreached. Example: step 104 draws steps 1 and 2 done, step 3
     * current and step 4 with a C_3072F6 left connector. Any code outside 101 to 114, below 101
     * included, is drawn like 101.
     */
    private fun init101() {
        when (step) {
            101, 102 -> {
                // Passing false shows the number instead of the done image, which marks step 1 as
                // current.
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            103 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, false)
                setL1M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            104, 105 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, false)
                setL1M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            106, 107 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, false)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            108 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, false)
                // From code 108 on, the step after the current one gets a C_3072F6 right connector
                // instead of a left one.
                setL0M0R1(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            109, 110 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL1M1R1(step_6.id, false)
                setL0M0R1(step_7.id)
                setL0M0R0(step_8.id)
            }
            111, 112 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL1M1R1(step_6.id, true)
                setL1M1R1(step_7.id, false)
                setL0M0R1(step_8.id)
            }
            // Code 113 makes step 8 current, and 114 draws all eight steps done.
            113 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL1M1R1(step_6.id, true)
                setL1M1R1(step_7.id, true)
                setL1M1R1(step_8.id, false)
            }
            114 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL1M1R1(step_6.id, true)
                setL1M1R1(step_7.id, true)
                setL1M1R1(step_8.id, true)
            }
            else -> {
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
        }
    }
    /**
     * Matches init101 for codes 101 to 112. At 113 it draws a different pattern, and it has no 114
     * case, so 114 falls to the else branch and shows the first-step state.
     */
    private fun init102() {
        when (step) {
            101, 102 -> {
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            103 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, false)
                setL1M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            104, 105 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, false)
                setL1M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            106, 107 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, false)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            108 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, false)
                setL0M0R1(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            109, 110 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL1M1R1(step_6.id, false)
                setL0M0R1(step_7.id)
                setL0M0R0(step_8.id)
            }
            111, 112 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL1M1R1(step_6.id, true)
                setL1M1R1(step_7.id, false)
                setL0M0R1(step_8.id)
            }
            113 -> {
                setL1M1R1(step_1.id, true)
                setL1M1R1(step_2.id, true)
                setL1M1R1(step_3.id, true)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL1M1R1(step_6.id, true)
                // At 113 step 7 is drawn done with a C_E1E2E6 left connector, and step 8 is drawn
                // unreached.
                setL0M1R1(step_7.id, true)
                setL0M0R0(step_8.id)
            }
            else -> {
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
        }
    }
    /**
     * After code 102, steps 2 and 3 keep their unreached circles but get C_3072F6 connectors on
     * both sides, so the highlight runs from step 1 straight to step 4. Codes 104 to 106 and
     * anything above 111 have no case and fall to the first-step state. Steps 7 and 8 are drawn
     * unreached in every branch.
     */
    private fun init103() {
        when (step){
            101,102->{
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            103->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M1R0(step_4.id, false)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            // Code 107 draws exactly the same pattern as 103.
            107->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M1R0(step_4.id, false)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            108->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, false)
                setL0M0R1(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            109,110->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                // Step 6 is drawn highlighted with a C_E1E2E6 left connector. At 109 or 110 it is
                // current; at 111 it is done.
                setL0M1R1(step_6.id, false)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            111->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M1R1(step_4.id, true)
                setL1M1R1(step_5.id, true)
                setL0M1R1(step_6.id, true)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            else->{
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
        }
    }
    /**
     * Works like init103, but steps 2, 3 and 4 are all passed over. Step 5 is current for codes
     * 103, 107 and 108 alike, and step 6 becomes current at 109 or 110 and done at 111. Codes 104
     * to 106 and anything above 111 fall to the first-step state.
     */
    private fun init104() {
        when (step){
            101,102->{
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            103->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M0R1(step_4.id)
                setL1M1R1(step_5.id, false)
                setL0M0R1(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            107->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M0R1(step_4.id)
                setL1M1R1(step_5.id, false)
                setL0M0R1(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            108->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M0R1(step_4.id)
                setL1M1R1(step_5.id, false)
                setL0M0R1(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            109,110->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M0R1(step_4.id)
                setL1M1R1(step_5.id, true)
                setL0M1R1(step_6.id, false)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            111->{
                setL1M1R1(step_1.id, true)
                setL1M0R1(step_2.id)
                setL1M0R1(step_3.id)
                setL1M0R1(step_4.id)
                setL1M1R1(step_5.id, true)
                setL0M1R1(step_6.id, true)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
            else->{
                setL1M1R1(step_1.id, false)
                setL1M0R0(step_2.id)
                setL0M0R0(step_3.id)
                setL0M0R0(step_4.id)
                setL0M0R0(step_5.id)
                setL0M0R0(step_6.id)
                setL0M0R0(step_7.id)
                setL0M0R0(step_8.id)
            }
        }
    }
    /**
     * Draws an unreached step: both connectors C_E1E2E6, the number in C_939599 text on a
     * stroke_circle_939599 outline, and the label in C_939599.
     */
    private fun setL0M0R0(resourceID:Int){
        // resourceID is a container id such as step_1.id. It finds the container and also keys the
        // number and label lookups, so the containers must keep the R.id.step_N ids.
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val view_right = step.findViewById<View>(R.id.view_right)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        view_left.setBackgroundResource(R.color.C_E1E2E6)
        stateTV.text = getIndexString(resourceID)
        desTV.text = getDesString(resourceID)
        stateTV.setTextColor(context.resources.getColor(R.color.C_939599))
        stateTV.setBackgroundResource(R.drawable.stroke_circle_939599)
        desTV.setTextColor(context.resources.getColor(R.color.C_939599))
        view_right.setBackgroundResource(R.color.C_E1E2E6)
    }
    /**
     * Same unreached circle and label as setL0M0R0, but the right connector is C_3072F6.
     */
    private fun setL0M0R1(resourceID:Int){
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        val view_right = step.findViewById<View>(R.id.view_right)
        view_left.setBackgroundResource(R.color.C_E1E2E6)
        stateTV.text = getIndexString(resourceID)
        desTV.text = getDesString(resourceID)
        stateTV.setTextColor(context.resources.getColor(R.color.C_939599))
        stateTV.setBackgroundResource(R.drawable.stroke_circle_939599)
        desTV.setTextColor(context.resources.getColor(R.color.C_939599))
        view_right.setBackgroundResource(R.color.C_3072F6)
    }
    /**
     * Circle and label go through initTextBlueState; the left connector is C_E1E2E6 and the right
     * one C_3072F6. The number is set inside initTextBlueState rather than here.
     */
    private fun setL0M1R1(resourceID:Int, isDone:Boolean){
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val view_right = step.findViewById<View>(R.id.view_right)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        view_left.setBackgroundResource(R.color.C_E1E2E6)
        desTV.text = getDesString(resourceID)
        initTextBlueState(isDone, stateTV, resourceID, desTV)
        view_right.setBackgroundResource(R.color.C_3072F6)
    }
    /**
     * Highlighted circle and label with both connectors C_E1E2E6.
     */
    private fun setL0M1R0(resourceID:Int, isDone:Boolean){
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val view_right = step.findViewById<View>(R.id.view_right)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        view_left.setBackgroundResource(R.color.C_E1E2E6)
        desTV.text = getDesString(resourceID)
        initTextBlueState(isDone, stateTV, resourceID, desTV)
        view_right.setBackgroundResource(R.color.C_E1E2E6)
    }
    /**
     * Unreached circle and label with only the left connector set to C_3072F6; the routines use it
     * for the step right after the current one.
     */
    private fun setL1M0R0(resourceID: Int){
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        val view_right = step.findViewById<View>(R.id.view_right)
        view_left.setBackgroundResource(R.color.C_3072F6)
        stateTV.text = getIndexString(resourceID)
        desTV.text = getDesString(resourceID)
        stateTV.setTextColor(context.resources.getColor(R.color.C_939599))
        stateTV.setBackgroundResource(R.drawable.stroke_circle_939599)
        desTV.setTextColor(context.resources.getColor(R.color.C_939599))
        view_right.setBackgroundResource(R.color.C_E1E2E6)
    }
    /**
     * Unreached circle and label with both connectors C_3072F6; the type 103 and 104 routines use
     * it for the steps they pass over.
     */
    private fun setL1M0R1(resourceID: Int){
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val view_right = step.findViewById<View>(R.id.view_right)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        view_left.setBackgroundResource(R.color.C_3072F6)
        stateTV.text = getIndexString(resourceID)
        desTV.text = getDesString(resourceID)
        stateTV.setTextColor(context.resources.getColor(R.color.C_939599))
        stateTV.setBackgroundResource(R.drawable.stroke_circle_939599)
        desTV.setTextColor(context.resources.getColor(R.color.C_939599))
        view_right.setBackgroundResource(R.color.C_3072F6)
    }
    /**
     * Highlighted circle and label, C_3072F6 left connector, C_E1E2E6 right connector.
     */
    private fun setL1M1R0(resourceID: Int, isDone:Boolean){
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        val view_right = step.findViewById<View>(R.id.view_right)
        view_left.setBackgroundResource(R.color.C_3072F6)
        desTV.text = getDesString(resourceID)
        initTextBlueState(isDone, stateTV, resourceID, desTV)
        view_right.setBackgroundResource(R.color.C_E1E2E6)
    }
    /**
     * Highlighted circle and label with both connectors C_3072F6. isDone picks the done image
     * instead of the numbered circle.
     */
    private fun setL1M1R1(resourceID: Int, isDone:Boolean){
        val step = findViewById<View>(resourceID)
        val view_left = step.findViewById<View>(R.id.view_left)
        val view_right = step.findViewById<View>(R.id.view_right)
        val stateTV = step.findViewById<TextView>(R.id.tv_state)
        val desTV = step.findViewById<TextView>(R.id.tv_des)
        view_left.setBackgroundResource(R.color.C_3072F6)
        desTV.text = getDesString(resourceID)
        initTextBlueState(isDone, stateTV, resourceID, desTV)
        view_right.setBackgroundResource(R.color.C_3072F6)
    }
    /**
     * When isDone is true, the number text is cleared and ic_after_sale_done becomes the whole
     * circle background. Otherwise the number is shown in C_ffffff text on corner_circle_3072f6.
     * In both cases the label text turns C_3072F6.
     */
    private fun initTextBlueState(isDone:Boolean, tv_state:TextView, resourceID:Int, tv_des:TextView){
        if (isDone){
            tv_state.text = ""
            // Replacing the background discards any circle drawable the layout gave tv_state. The
            // text colour is left unchanged because the text is now empty.
            tv_state.background = resources.getDrawable(R.mipmap.ic_after_sale_done)
        }else{
            tv_state.text = getIndexString(resourceID)
            tv_state.setTextColor(context.resources.getColor(R.color.C_ffffff))
            tv_state.setBackgroundResource(R.drawable.corner_circle_3072f6)
        }
        tv_des.setTextColor(context.resources.getColor(R.color.C_3072F6))
    }
    /**
     * Maps a step container id to its fixed label. Any id other than step_1 to step_7, step_8
     * included, gets the last label.
     */
    private fun getDesString(resourceID: Int):String{
        when(resourceID){
            R.id.step_1 -> return "提交申请"
            R.id.step_2 -> return "支付押金"
            R.id.step_3 -> return "收备品"
            R.id.step_4 -> return "寄问题产品"
            R.id.step_5 -> return "支付维修费"
            R.id.step_6 -> return "收维修产品"
            R.id.step_7 -> return "寄备品"
            else -> return "押金退回"
        }
    }
    /**
     * Maps a container id to the number shown in its circle in the same way; any id other than
     * step_1 to step_7 yields "8".
     */
    private fun getIndexString(resourceID: Int):String{
        when(resourceID){
            R.id.step_1 -> return "1"
            R.id.step_2 -> return "2"
            R.id.step_3 -> return "3"
            R.id.step_4 -> return "4"
            R.id.step_5 -> return "5"
            R.id.step_6 -> return "6"
            R.id.step_7 -> return "7"
            else -> return "8"
        }
    }
}

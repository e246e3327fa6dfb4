/*
 * Builds a panel of therapy parameter rows, plus an optional section of range rows, inside a
 * layout that is inflated and attached to the given parent at construction. Callers bind through
 * bindParams or bindParamsWithRange. Each bind clears both row containers, builds one horizontal
 * title/value row per item in code, shows or hides the range section, and tints the panel
 * background from the style. The row builders and dp2px all take their Context from the inflated
 * container.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils

class TherapyParameterViewHolder(parent: ViewGroup) {

    /**
     * Root of the inflated layout. Its background holds the style color, and its context is used
     * for every view built later.
     */
    private val container: LinearLayout
    private val paramsContainer: LinearLayout
    private val rangeContainer: LinearLayout

    /**
     * Inflates with attachToRoot false and then adds the view to parent itself, so each new holder
     * appends one more copy of the layout to parent.
     */
    init {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_therapy_parameter, parent, false)

        container = view.findViewById(R.id.therapy_param_container)
        paramsContainer = view.findViewById(R.id.therapy_params_layout)
        rangeContainer = view.findViewById(R.id.therapy_range_layout)

        parent.addView(view)
    }

    /**
     * 支持范围参数的绑定方法
     *
     * @param params 参数列表
     * @param ranges 范围值列表（可为空）
     * @param style 颜色风格
     */
    fun bindParamsWithRange(
        params: List<TherapyParameterItem>,
        ranges: List<TherapyRangeItem>? = null,
        style: ColorStyle
    ) {
        // 清空现有视图
        paramsContainer.removeAllViews()
        // Clearing both containers first makes a rebind replace the earlier rows instead of
        // appending to them.
        rangeContainer.removeAllViews()

        // 创建参数行
        params.forEach { item ->
            val rowView = createParamRowView(
                title = item.title,
                value = item.value,
                colorType = item.onOffColor
            )
            paramsContainer.addView(rowView)
        }

        // 如果有范围参数，显示范围布局
        if (!ranges.isNullOrEmpty()) {
            rangeContainer.visibility = View.VISIBLE
            ranges.forEach { item ->
                val rowView = createRangeRowView(
                    title = item.title,
                    rangeValue = item.rangeValue
                )
                rangeContainer.addView(rowView)
            }
        } else {
            // A null or empty ranges list hides the range section with GONE, so it takes no space
            // in the layout.
            rangeContainer.visibility = View.GONE
        }

        // 颜色风格
        when (style) {
            // Only blue, green and yellow set a background. Any other style leaves it unchanged,
            // so the color from the layout or from an earlier bind stays.
            ColorStyle.blue -> container.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF))
            ColorStyle.green -> container.setBackgroundColor(Color.parseColor("#ECF6E2"))
            ColorStyle.yellow -> container.setBackgroundColor(Color.parseColor("#FFFAE5"))
            else -> {}
        }
    }

    /**
     * 创建参数行View
     *
     * @param title 标题
     * @param value 值
     * @param colorType 颜色类型
     */
    private fun createParamRowView(
        title: String,
        value: String,
        colorType: String,
    ): View {
        val context = container.context
        
        // 创建水平布局容器
        val rowLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Each row gets a 2 dp bottom margin, converted to pixels for the current screen
                // density.
                bottomMargin = dp2px(2)
            }
        }

        // 标题文本
        val titleTextView = TextView(context).apply {
            text = title
            textSize = 15f
            setTextColor(Color.parseColor("#FF757575"))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // 值文本（加粗）
        val valueTextView = TextView(context).apply {
            text = value
            textSize = 17f
            setTypeface(Typeface.DEFAULT_BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp2px(5)
            }

            // An empty colorType skips setTextColor, so the value keeps the TextView default
            // color. "2" selects R.color.green2, and any other non-empty value selects a fixed
            // parsed color.
            if (colorType.isNotEmpty()) {
                if (colorType == "2") {
                    setTextColor(ChickenRibsUtils.getColor(R.color.green2))
                } else {
                    setTextColor(Color.parseColor("#FF212121"))
                }
            }
        }

        rowLayout.addView(titleTextView)
        rowLayout.addView(valueTextView)

        return rowLayout
    }

    /**
     * 创建范围行View
     *
     * @param title 标题
     * @param rangeValue 范围值
     */
    private fun createRangeRowView(
        title: String,
        rangeValue: String
    ): View {
        // Builds the same row shape as createParamRowView, but both texts are 13 sp and share one
        // color, only the value is bold, and there is no color override.
        val context = container.context
        
        // 创建水平布局容器
        val rowLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = dp2px(2)
            }
        }

        // 标题文本（小字）
        val rangeTitleTextView = TextView(context).apply {
            text = title
            textSize = 13f
            setTextColor(Color.parseColor("#ff757575"))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // 范围值文本（加粗）
        val rangeValueTextView = TextView(context).apply {
            text = rangeValue
            textSize = 13f
            setTextColor(Color.parseColor("#ff757575"))
            setTypeface(Typeface.DEFAULT_BOLD)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp2px(5)
            }
        }

        rowLayout.addView(rangeTitleTextView)
        rowLayout.addView(rangeValueTextView)

        return rowLayout
    }

    /**
     * Each pair becomes a TherapyParameterItem with the default empty onOffColor, and ranges is
     * null. Values therefore keep the default text color and the range section is hidden.
     */
    fun bindParams(params: List<Pair<String, String>>, style: ColorStyle) {
        bindParamsWithRange(params.map { TherapyParameterItem(it.first, it.second) }, null, style)
    }

    /**
     * Multiplies dp by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel. For example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    private fun dp2px(dp: Int): Int {
        return (dp * container.context.resources.displayMetrics.density + 0.5f).toInt()
    }
}

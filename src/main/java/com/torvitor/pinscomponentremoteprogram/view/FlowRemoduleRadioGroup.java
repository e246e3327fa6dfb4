/*
 * RadioGroup that lays its children out in wrapping rows, left to right, instead of a single line.
 * onMeasure replays the row breaking to find the widest row and the sum of the row heights.
 * onLayout repeats the same break rule against the actual width and places each child at the top
 * of its row. Both read each child's MarginLayoutParams, which RadioGroup's own layout params
 * extend.
 */
package com.torvitor.pinscomponentremoteprogram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class FlowRemoduleRadioGroup extends RadioGroup {
    public FlowRemoduleRadioGroup(Context context) {
        super(context);
    }

    public FlowRemoduleRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获取FlowRadioGroup的最大宽度
        int widhtModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //获取FlowRadioGroup的是模式还是精确值
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //计算所有子View的宽度总和和高度总和
        //先测量所有子View
        measureChildren(widthMeasureSpec, heightMeasureSpec);//此处不用我们手动测量，RadioGroup属于ViewGroup，它里面有测量子View的方法

        int childCount = getChildCount();//获取子View的总数
        int defHeight = 0;//默认高度 FlowRadioGroup
        int defWidth = 0;//默认宽度
        int lineWidth = 0;//临时的累加行宽
        int lineHeight = 0;//临时的累积行高

        // Example with width 300, no padding or margins and three children 120 wide: the row grows
        // to 120, then 240, and 360 exceeds 300, so the third child opens a new row; the result is
        // width 240 and the two row heights added together.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);//临时View
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int childWidth = view.getMeasuredWidth();//子View的宽度
            int childHeight = view.getMeasuredHeight();
            //判断换行条件：view超出最大宽度
            if (childWidth + lineWidth + params.leftMargin + params.rightMargin + getPaddingLeft() + getPaddingRight() > widthSize) {
                //到达行宽，将宽度记录，加获取到的最大宽赋值给默认宽度（如果是最大宽，将当前行宽，换到下一行，仍然是这个值）
                defWidth = Math.max(lineWidth, defWidth);
                // The child that overflowed starts the new row, so its width is the row's first
                // entry; a child wider than the whole group still gets a row of its own.
                lineWidth = childWidth + params.leftMargin + params.rightMargin;//记录换行
                //累加行高
                defHeight += lineHeight;
                lineHeight = childHeight + params.topMargin + params.bottomMargin;
            } else {
                //记录行宽
                lineWidth += childWidth + params.leftMargin + params.rightMargin;
                //记录行高
                lineHeight = Math.max(lineHeight, childHeight + params.topMargin + params.bottomMargin);
            }
            //最后一个子View，计入最后一行
            if (i == childCount - 1) {
                // A break never closes the last row, so it is added here; with no children the
                // loop never runs and the size is the padding only.
                defWidth = Math.max(lineWidth, defWidth);
                defHeight += lineHeight;
            }
        }
        int modelWidth = widthSize;
        int modelHeight = heightSize;
        //FlowRadioGroup 设置了精确的值，那么我们通过onMeasure（）得出的值没有任何意义，直接测量出来的结果就是FlowRadioGroup 实际大小
        //wrap_content 的时候，才对defWidth  defHeight赋值
        modelWidth = widhtModel == MeasureSpec.EXACTLY ? modelWidth : defWidth + getPaddingLeft() + getPaddingRight();
        // Outside EXACTLY (wrap_content or AT_MOST) the computed content size plus padding is
        // used, without clamping it to the spec size.
        modelHeight = heightModel == MeasureSpec.EXACTLY ? modelHeight : defHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(modelWidth, modelHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();//获取子View的总数
        int lineWidth = getPaddingLeft();//累加行宽
        int lineHeight = 0;//累积行高
        int modelHeight = getPaddingTop();

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int childWidth = view.getMeasuredWidth();//子View的宽度
            int childHeight = view.getMeasuredHeight();
            // Same break test as in onMeasure, but lineWidth already starts at the left padding
            // and the limit is the laid-out width r - l.
            if (lineWidth + params.leftMargin + childWidth + params.rightMargin + getPaddingRight() > (r - l)) {
                //需要换行
                lineWidth = getPaddingLeft();//重新从左内边距计算
                modelHeight += lineHeight;//需要换行了，所以累加行高度

                lineHeight = getChildAt(i).getMeasuredHeight() + params.topMargin + params.bottomMargin;

            } else {
                //不需要换行，取最大行高
                lineHeight = Math.max(lineHeight, childHeight + params.topMargin + params.bottomMargin);

            }

            // top is the sum of the completed row heights plus the top padding; children in a row
            // share that top and are not centred vertically within the row.
            int left = lineWidth + params.leftMargin;
            int top = modelHeight + params.topMargin;
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            view.layout(left, top, right, bottom);
            //因为View的宽度不一样，所以需要计算下一个View离左侧距离
            lineWidth += params.leftMargin + view.getMeasuredWidth() + params.rightMargin;

        }

    }
}

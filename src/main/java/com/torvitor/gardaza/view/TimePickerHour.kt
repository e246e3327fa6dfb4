/*
 * Wraps a single non-cyclic WheelView that shows three rows of hour strings from mHours and
 * reports the selected text and index through mListener. Callers load the list with one of the
 * setData overloads, which copy the strings, move the wheel and refresh the adapter. A positive
 * layoutPosition locks the wheel: any change shows a toast and snaps back to item 0 instead of
 * reaching the listener.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.wheel.OnWheelChangedListener
import com.torvitor.gardaza.view.wheel.WheelView
import com.torvitor.gardaza.view.wheel.adapter.AbstractWheelTextAdapter

class TimePickerHour  : ConstraintLayout {

    var mHours: MutableList<String> = arrayListOf()
    var mIndex = 0
    lateinit var wheelView:WheelView
    var layoutPosition = -1
    /**
     * Reads mHours on every call, so setData only has to refresh the adapter after replacing the
     * list contents.
     */
    var adapter: AbstractWheelTextAdapter =
        object : AbstractWheelTextAdapter(context, R.layout.adapter_wheel_black_text) {
            override fun getItemsCount(): Int = mHours.size
            override fun getItemText(index: Int): CharSequence {
                return mHours[index]
            }
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_hour_wheel_view, this, true)
        wheelView = view.findViewById(R.id.mWheelHour)
        wheelView.viewAdapter = adapter
        wheelView.isCyclic = false
        wheelView.visibleItems = 3
        iniData()
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttrs: Int) : super(context, attr, defStyleAttrs)

    private fun iniData(){
        adapter.setTextColor(Color.parseColor("#313233"))
        wheelView.addChangingListener(object :OnWheelChangedListener{
            override fun onChanged(wheel: WheelView?, oldValue: Int, newValue: Int) {
                // Only positive values lock the wheel; the default -1 and 0 let changes through to
                // mListener.
                if (layoutPosition>0){
                    UiUtils.showToast(context,"当前数值不能大于100")
                    wheelView.currentItem = 0
                }else{
                    val index = wheel?.currentItem
                    mListener?.let { it(mHours[index!!],index) }
                }


            }

        })

    }

    fun setPosition(position: Int) {
        wheelView.currentItem = position
    }

    fun setData(hour: MutableList<String>, index: Int) {
        mHours.clear()
        mHours.addAll(hour)
        mIndex = index
        // Resets to -1 so a wheel locked by the three-argument overload is unlocked again.
        layoutPosition = -1
        setPosition(index)
        adapter.notifyDataInvalidatedEvent()
    }
    fun setData(hour: MutableList<String>, index: Int,layoutPosition:Int) {
        mHours.clear()
        mHours.addAll(hour)
        mIndex = index
        // Moves the wheel before layoutPosition is assigned, so any change event this raises is
        // judged by the previous lock state.
        setPosition(index)
        this.layoutPosition = layoutPosition
        adapter.notifyDataInvalidatedEvent()
    }
    var mListener: ((String, Int) -> Unit)? = null

}

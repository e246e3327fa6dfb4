/*
 * A counter widget that steps a number between a minimum and a maximum with plus and minus image
 * buttons. The number is shown in a text view, and each button turns blue while a step that way is
 * allowed and gray at its limit. A tap that changes the count reports the new value and its
 * direction through the change listener. A tap at a limit only calls the matching limit listener.
 * Setting count from code updates the icons and the text but reports nothing. The limits both
 * start at 0, so the host should call setMaximum and setMinimum before the buttons can move the
 * count.
 */
package com.torvitor.gardaza.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torvitor.gardaza.R

class PlusMinusView : ConstraintLayout {
    private lateinit var  plusImg : ImageView
    private lateinit var  minusImg : ImageView
    private lateinit var  sizeTv : TextView
    private var maximum =0
    private var minimum = 0
    private var countValue = 0

    /**
     * The setter changes the icons from the new value alone. For example, with minimum 0, maximum
     * 5 and count 5, the minus button turns blue and the plus button turns gray. The value is not
     * clamped to the limits.
     */
    var count :Int
      get() {
          return countValue
      }
      set(count) {
          if(count >minimum){
              minusImg.setImageResource(R.drawable.minus_bt_blue)
          }else{
              minusImg.setImageResource(R.drawable.minus_bt_gray)
          }
          if(count < maximum){
              plusImg.setImageResource(R.drawable.plus_bt_blue)
          }else{
              plusImg.setImageResource(R.drawable.plus_bt_gray)
          }
          this.countValue = count
          sizeTv.text = countValue.toString()
      }

    /*该方法返回两个参数  返回一个Int类型的值
    和一个布尔值  用于判断是否改变了  true表示+ false表示-*/
    private var countChangeListener : ((count :Int,isPlus :Boolean)->Unit) ?= null
    private var maxClickListener : (()->Unit) ?= null
    private var minClickListener : (()->Unit) ?= null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    /* 初始化view */
    private fun initView( context: Context){
        // The layout is inflated with this view as its root, so the three lookups below find
        // children of this widget.
        inflate(context, R.layout.view_plus_minus, this)
        minusImg = findViewById(R.id.minusImg)
        plusImg = findViewById(R.id.plusImg)
        sizeTv = findViewById(R.id.sizeTv)
        minusImg.setOnClickListener {
            // At or below the minimum the count is left as it is. The icon is forced gray and the
            // host hears about the blocked tap instead of a change.
            if(count <=minimum){
                minusImg.setImageResource(R.drawable.minus_bt_gray)
                minClickListener?.invoke()
                return@setOnClickListener
            }
            this.countValue = countValue - 1
            //如果当前为最大
            if(countValue>=maximum){
                plusImg.setImageResource(R.drawable.plus_bt_gray)
            }else{
                plusImg.setImageResource(R.drawable.plus_bt_blue)
            }
            // Example: with minimum 1, going from 2 to 1 turns minus gray, so the next tap takes
            // the limit branch above.
            if(countValue == minimum){
                minusImg.setImageResource(R.drawable.minus_bt_gray)
            }
            // The listener fires before the text is refreshed, with false meaning a decrement.
            countChangeListener?.invoke(countValue,false)
            sizeTv.text = countValue.toString()

        }
        plusImg.setOnClickListener {
            // This mirrors the minus handler: at or above the maximum, only maxClickListener runs.
            if(count >=maximum){
                plusImg.setImageResource(R.drawable.plus_bt_gray)
                maxClickListener?.invoke()
                return@setOnClickListener
            }
            this.countValue = countValue + 1
            if(countValue<=minimum){
                minusImg.setImageResource(R.drawable.minus_bt_gray)
            }else{
                minusImg.setImageResource(R.drawable.minus_bt_blue)
            }
            if(countValue == maximum){
                plusImg.setImageResource(R.drawable.plus_bt_gray)
            }
            // true marks an increment. With maximum 3, going from 2 to 3 reports (3, true) and
            // grays the plus button.
            countChangeListener?.invoke(countValue,true)
            sizeTv.text = countValue.toString()
        }
        // Shows the starting value, 0, before any setter runs.
        sizeTv.text = count.toString()
    }

    /**
     * Only the stored limit changes here. The icons keep their colours until the next tap or count
     * assignment.
     */
    fun setMaximum(num: Int){
        this.maximum = num
    }
    fun setMinimum(num: Int){
        this.minimum = num
    }

    fun setCountChangeListener( listener: ((count :Int,isPlus :Boolean)->Unit)){
        this.countChangeListener = listener
    }
    fun setMaxClickListener( listener: (()->Unit)){
        this.maxClickListener = listener
    }
    fun setMinClickListener( listener: (()->Unit)){
        this.minClickListener = listener
    }

}

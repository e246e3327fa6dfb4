/*
 * Shows a four-page image walkthrough before an update, in a ViewPager2 whose swiping is turned
 * off. The pager's current page is the only state, and every control reads it. The left and right
 * arrows, the bottom button and back each move it by one page. The page-change callback then sets
 * arrow visibility and the button label. On the last page the button opens UpdatePrepare4Activity.
 */
package com.torvitor.gardaza.component.remoteUpdate

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import androidx.viewpager2.widget.ViewPager2

/**
 * 更新准备2
 */
class UpdatePrepare2Activity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_update_prepare_2

    /**
     * Each value is a page index. Adding a page needs a matching branch in convert,
     * onPageSelected, onBackPressed and the button handler.
     */
    val alertIntList = listOf<Int>(0,1,2,3)
    val mAdapter = object :BaseQuickAdapter<Int,BaseViewHolder>(R.layout.item_full_img){
        // Binds one image per index. A value outside 0..3 sets nothing, so a reused holder would
        // keep its previous drawable.
        override fun convert(holder: BaseViewHolder, item: Int) {
            val view = holder.itemView.findViewById<ImageView>(R.id.fullImg)
            when (item) {
                0 -> {
                    view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_1))
                }
                1 -> {
                    view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_2))
                }
                2 -> {
                    view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_3))
                }
                3 -> {
                    view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_4))
                }
            }
        }
    }





    /**
     * Back moves one page back and closes the screen only from page 0. For example, on page 2 it
     * shows page 1.
     */
    override fun onBackPressed() {
        when(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem){
            0->{
                finish()
            }
            1,2,3->{
                findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem - 1)
            }
        }
    }

    override fun build() {
        setTitle("更新前准备")
        // The title bar's back action goes through onBackPressed, so it follows the same
        // page-stepping rule.
        setTitleBack {
            this@UpdatePrepare2Activity.onBackPressed()
        }
        findViewById<ViewPager2>(R.id.mUpdateVp).adapter = mAdapter
        mAdapter.setList(alertIntList)
        // With swiping off, the page changes only through the arrows, the button and back.
        findViewById<ViewPager2>(R.id.mUpdateVp).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.mUpdateVp).registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            // Hides whichever arrow would move past either end: the left one on page 0 and the
            // right one on page 3. Page 3 also gets a different button label.
            override fun onPageSelected(position: Int) {
                when(position){
                    0->{
                        findViewById<ImageView>(R.id.bindLeftImg).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.bindRightImg).visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.tv_next).text = "继续"

                    }
                    1,2->{
                        findViewById<ImageView>(R.id.bindLeftImg).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.bindRightImg).visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.tv_next).text = "继续"
                    }

                    3->{

                        findViewById<ImageView>(R.id.bindLeftImg).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.bindRightImg).visibility = View.INVISIBLE
                        findViewById<MaterialButton>(R.id.tv_next).text = "下一步"
                    }

                }

                super.onPageSelected(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {

                super.onPageScrollStateChanged(state)
            }
        })
        // An INVISIBLE view gets no clicks, so hiding this arrow on page 0 keeps the index from
        // going below 0.
        findViewById<ImageView>(R.id.bindLeftImg).setOnClickListener{
                    findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem - 1)


        }
        // Hidden on page 3, so the index cannot go past the last page, 3.
        findViewById<ImageView>(R.id.bindRightImg).setOnClickListener{
                    findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem + 1)

        }

        // Pages 0 to 2 move forward. Page 3 starts the next activity without calling finish, so
        // returning lands back on page 3.
        findViewById<MaterialButton>(R.id.tv_next).setOnClickListener{
            when(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem){
                0,1,2->{
                    findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem + 1)
                }
                3->{
                    startActivity(Intent(context,UpdatePrepare4Activity::class.java))
                }
            }

        }
    }

}

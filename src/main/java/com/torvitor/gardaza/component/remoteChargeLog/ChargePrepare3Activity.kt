/*
 * Walks the user through step 3 of a four-step preparation by showing four full-screen images in a
 * ViewPager2 that cannot be swiped. The left and right arrow images, the next button, the toolbar
 * back and the back key each read the pager's currentItem and move it one page. onPageSelected
 * keeps the arrows and the button label in step with the page. From the last page the next button
 * opens ChargePrepare4Activity.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.button.MaterialButton
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

import androidx.viewpager2.widget.ViewPager2

class ChargePrepare3Activity : BaseActivity() {
    /**
     * Each value is a page key that convert maps to one drawable; the four entries fix the page
     * count, and every when-branch in this class assumes indices 0 to 3.
     */
    val alertIntList = listOf(0, 1, 2, 3)
    /**
     * Created with no data; build fills it through setList after attaching it to the pager.
     */
    val mAdapter: BaseQuickAdapter<Int, BaseViewHolder> =
        object : BaseQuickAdapter<Int, BaseViewHolder>(
            R.layout.item_full_img, null
        ) {
            // The item value, not the holder position, picks the drawable, so reordering
            // alertIntList reorders the images; a value outside 0..3 leaves the ImageView as it
            // is.
            override fun convert(holder: BaseViewHolder, item: Int) {
                val view = holder.itemView.findViewById<ImageView>(R.id.fullImg)
                when (item) {
                    0 -> view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_1))
                    1 -> view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_2))
                    2 -> view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_3))
                    3 -> view.setImageDrawable(resources.getDrawable(R.mipmap.icon_bind2_r802_4))
                }
            }
        }

    /**
     * Back steps one page backwards instead of leaving, and only page 0 closes the screen; for
     * example, back on page 2 shows page 1.
     */
    override fun onBackPressed() {
        when (findViewById<ViewPager2>(R.id.mUpdateVp).currentItem) {
            0 -> {
                finish()
            }

            1, 2, 3 -> {
                findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(
                    findViewById<ViewPager2>(R.id.mUpdateVp).currentItem - 1
                )
            }
        }
    }

    /**
     * The layout must contain mUpdateVp, processTv, bindLeftImg, bindRightImg and tv_next, which
     * build looks up by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_update_prepare_2
    }

    override fun build() {
        setTitle("准备事项")
        findViewById<TextView>(R.id.processTv).text = "3/4 请将设备设置为远程程控模式"
        // The toolbar back goes through onBackPressed, so it pages backwards the same way as the
        // back key.
        setTitleBack {
            onBackPressed()
        }
        findViewById<ViewPager2>(R.id.mUpdateVp).adapter = mAdapter
        mAdapter.setList(alertIntList)
        // With swiping off, pages change only through the arrows, the next button and back, all of
        // which move one page at a time.
        findViewById<ViewPager2>(R.id.mUpdateVp).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.mUpdateVp).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // The left arrow is hidden on page 0 and the right arrow on page 3, so neither arrow
            // moves the pager past either end.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<ImageView>(R.id.bindLeftImg).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.bindRightImg).visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.tv_next).text = "继续"
                    }

                    1 -> {
                        findViewById<ImageView>(R.id.bindLeftImg).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.bindRightImg).visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.tv_next).text = "继续"
                    }

                    2 -> {
                        findViewById<ImageView>(R.id.bindLeftImg).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.bindRightImg).visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.tv_next).text = "继续"
                    }

                    // The label changes on the last page because the next button here opens the
                    // next activity rather than paging.
                    3 -> {
                        findViewById<ImageView>(R.id.bindLeftImg).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.bindRightImg).visibility = View.INVISIBLE
                        findViewById<MaterialButton>(R.id.tv_next).text = "下一步"
                    }
                }
                super.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }
        })
        findViewById<ImageView>(R.id.bindLeftImg).setOnClickListener {
            findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem - 1)
        }
        findViewById<ImageView>(R.id.bindRightImg).setOnClickListener {
            findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(findViewById<ViewPager2>(R.id.mUpdateVp).currentItem + 1)
        }

        // On pages 0 to 2 the button advances one page; on page 3 it starts ChargePrepare4Activity
        // without finishing, so returning from it shows page 3 again.
        findViewById<MaterialButton>(R.id.tv_next).setOnClickListener {
            when (findViewById<ViewPager2>(R.id.mUpdateVp).currentItem) {
                0, 1, 2 -> {
                    findViewById<ViewPager2>(R.id.mUpdateVp).setCurrentItem(
                        findViewById<ViewPager2>(R.id.mUpdateVp).currentItem + 1
                    )
                }

                3 -> {
                    startActivity(Intent(context, ChargePrepare4Activity::class.java))
                }
            }

        }
    }

}

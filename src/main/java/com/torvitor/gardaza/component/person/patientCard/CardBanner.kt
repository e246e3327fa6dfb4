/*
 * Shows a patient's card details as swipeable pager pages. Each page inflates the same layout
 * holding six card views, leaves exactly one visible and fills it from bannerData. The page count
 * and the cards used depend on whether isMRI equals CardMRI.haveMRI: then four pages use cards 3
 * to 6, otherwise two pages use cards 1 and 2. Any page's tap is passed to mListener, and pages
 * are added to and removed from the container by hand.
 */
package com.torvitor.gardaza.component.person.patientCard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.person.business.PatientCardInfo
import com.torvitor.gardaza.view.PatientCardView
import com.torvitor.gardaza.view.PatientCardView2
import com.torvitor.gardaza.view.PatientCardView3
import com.torvitor.gardaza.view.PatientCardView4
import com.torvitor.gardaza.view.PatientCardView5
import com.torvitor.gardaza.view.PatientCardView6
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class CardBanner(
    val context: Context,
    val bannerData: PatientCardInfo,
    private val isMRI:Int
):PagerAdapter() {
    //页面数量：有核磁时4页，否则2页
    override fun getCount(): Int {
        // Any value other than haveMRI, such as noCard or noMRI, gives two pages.
        return if(isMRI == CardMRI.haveMRI){
            4
        }else{
            2
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the inflated page view itself as its key, so an identity check
        // is enough.
        return view === obj
    }

    /**
     * The click lambda reads this at tap time, so a listener set after pages exist still applies
     * to them.
     */
    var mListener: ((View) -> Unit)? = null
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_card_info, container, false)
        val mCard1 = view.findViewById<PatientCardView>(R.id.mCard1)
        val mCard2 = view.findViewById<PatientCardView2>(R.id.mCard2)
        val mCard3 = view.findViewById<PatientCardView3>(R.id.mCard3)
        val mCard4 = view.findViewById<PatientCardView4>(R.id.mCard4)
        val mCard5 = view.findViewById<PatientCardView5>(R.id.mCard5)
        val mCard6 = view.findViewById<PatientCardView6>(R.id.mCard6)


        // The order here defines the indexes given to show: for example, show(2) makes mCard3 the
        // visible card.
        val mList = arrayListOf<ConstraintLayout>(mCard1,mCard2,mCard3,mCard4,mCard5,mCard6)
        if(isMRI == CardMRI.haveMRI){
            // Page n uses list index n+2, so position 0 shows mCard3 and position 3 shows mCard6.
            // Any other position falls back to page 0's card.
            when (position) {
                0 -> {
                    show(2,mList)
                    mCard3.setPatientInfo(bannerData.user_name,bannerData.user_telephone,bannerData.user_resaddr)
                }
                1 -> {
                    show(3,mList)
                    mCard4.setPatientInfo(bannerData)

                }
                2 -> {
                    show(4,mList)
                    mCard5.setPatientInfo(bannerData)
                }
                3 -> {
                    show(5,mList)
                    mCard6.setPatientInfo(bannerData)
                }
                else -> {
                    show(2,mList)
                    mCard3.setPatientInfo(bannerData.user_name,bannerData.user_telephone,bannerData.user_resaddr)
                }
            }
        }else{
            // Page n uses list index n, so position 0 shows mCard1 and position 1 shows mCard2.
            when (position) {
                0 -> {
                    show(0,mList)
                    mCard1.setPatientInfo(bannerData.user_name,bannerData.user_telephone,bannerData.user_resaddr)
                }
                1 -> {
                    show(1,mList)
                    mCard2.setPatientInfo(bannerData)
                }
                else -> {
                    show(0,mList)
                    mCard1.setPatientInfo(bannerData.user_name,bannerData.user_telephone,bannerData.user_resaddr)
                }
            }
        }

        container.addView(view)
        // The listener runs first, then the tap is reported to SensorsData auto-tracking.
        view.setOnClickListener {
            mListener?.invoke(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)

        }
        return view
    }

    /**
     * Only the card at the given index becomes VISIBLE. The others become GONE so they take no
     * space, and an index outside 0..5 hides all six.
     */
    private fun show(position:Int,viewList:ArrayList<ConstraintLayout>){
        viewList.forEachIndexed { index, view ->

            if(position == index){
                view.visibility = View.VISIBLE
            }else{
                view.visibility = View.GONE
            }

        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // This relies on obj being the View that instantiateItem returned.
        container.removeView(obj as View)
    }
}

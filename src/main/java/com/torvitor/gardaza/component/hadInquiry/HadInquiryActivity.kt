/*
 * Shows a pull-to-refresh list of the doctors the current patient has consulted before, each with
 * a tap-through to the doctor's detail screen. `onResume` and the refresh gesture both call
 * `loadData`, which fetches the list for `userId` and drops the doctor whose id matches
 * `RemoteSettingUtils.getMedicineDoctorID()`. It then copies the rest into `mDataList` and
 * switches between the list and the empty view. `mDoctorAdapter` reads `mDataList` by position and
 * binds avatar, name, position, office, skill, hospital, a followed marker and up to three service
 * prices. The services that are switched on fill three price slots in the order pic, video,
 * remote, so a service does not always land in the slot named after it.
 */
package com.torvitor.gardaza.component.hadInquiry

import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.sdk.android.ams.common.util.StringUtil
import com.torvitor.network.Callback
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorInfoBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.util.ArrayList

/**
 * `build` must run before the first `onResume` load, because `loadData` and the adapter use the
 * views and adapter it wires up.
 */
class HadInquiryActivity : BaseActivity() {
    /**
     * Shared by `loadData` (writer) and `mDoctorAdapter` (reader). It is cleared and refilled as a
     * whole on each successful load, then the adapter is notified.
     */
    val mDataList = ArrayList<DoctorInfoBean>()

    /**
     * Sets the title, hooks the refresh gesture to `loadData`, and attaches a vertical layout
     * manager and `mDoctorAdapter` to the list. It does not load data itself.
     */
    override fun build() {
        setTitle("问诊过的医生")
        findViewById<SmartRefreshLayout>(R.id.mHadInquirySl).setOnRefreshListener {
            loadData()
        }
        findViewById<RecyclerView>(R.id.mHadInquiryRv).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mHadInquiryRv).adapter = mDoctorAdapter
    }

    /**
     * Reloads every time the screen returns to the foreground, so the list also refreshes after
     * coming back from a doctor's detail page.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Sends `patient_id` through `ant.run`. Only the callback below changes `mDataList` and the
     * UI, so nothing on screen changes until a response arrives.
     */
    private fun loadData() {
        ant.run(
            apiService.getHadInquiryDoctorList(
                newParam()
                    .addParam("patient_id", userId)
            ), object :
                Callback<List<DoctorInfoBean>>() {
                // Runs the filter, copy, notify and empty-state steps in that order, so the empty
                // check sees the already filtered count.
                override fun onSuccess(list: List<DoctorInfoBean>) {
                    (list.listIterator() as MutableListIterator<DoctorInfoBean>).apply {
                        // Removes entries in place from the received list through its iterator.
                        // This relies on that list supporting `remove()`; the cast above exists
                        // only to reach `remove()`.
                        while (hasNext()) {
                            // Compares as `Long` on both sides. A list whose only entry is that
                            // doctor therefore ends up empty and shows the empty view.
                            if (next().doctor_id.toLong() == RemoteSettingUtils.getMedicineDoctorID()) {
                                remove()
                            }
                        }
                    }
                    // Clearing before adding means a second load replaces the entries rather than
                    // adding duplicates.
                    mDataList.clear()
                    mDataList.addAll(list)
                    // A full-data-set notify rebinds every row, which fits because the whole list
                    // was replaced.
                    mDoctorAdapter.notifyDataSetChanged()

                    // An empty result hides the refresh layout and shows `mEmptyCl`. A non-empty
                    // result reverses both, so whichever one was hidden earlier comes back.
                    if (mDataList.size == 0) {
                        findViewById<ConstraintLayout>(R.id.mEmptyCl).visibility = View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.mHadInquirySl).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.mEmptyCl).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.mHadInquirySl).visibility = View.VISIBLE
                    }
                }

                // Stops the refresh animation started by the listener in `build`.
                override fun onComplete() {
                    findViewById<SmartRefreshLayout>(R.id.mHadInquirySl).finishRefresh()
                }

            })
    }

    /**
     * Binds rows from `mDataList`. The three `init*Price` helpers write one service's label and
     * price into whatever TextView pair they are given.
     */
    var mDoctorAdapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        // Inflates without attaching to `parent` because `RecyclerView` adds the row itself.
        // Strike-through on the three "old price" views marks them as the original price next to a
        // discounted one.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_inquiry_my_doctor, parent, false)

            itemView.findViewById<TextView>(R.id.old_graphic_price).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            itemView.findViewById<TextView>(R.id.old_video_price).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            itemView.findViewById<TextView>(R.id.old_remote_price).paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            return ViewHolder(itemView)
        }

        // Each position gets its own view type, and `RecyclerView` pools holders per type. A
        // holder is therefore only rebound to the same position.
        override fun getItemViewType(position: Int): Int {
            return position
        }

        // Every visibility and text set here is set on both branches of each case, so a rebound
        // holder does not keep values from its previous bind.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            //价格之间的虚线
            val line = holder.get<View>(R.id.line)
            val line_job = holder.get<View>(R.id.line_job)
            val iv_icon = holder.get(R.id.iv_icon) as ImageView
            val tv_doctor_title = holder.get(R.id.tv_doctor_title) as TextView
            val tv_job_title = holder.get(R.id.tv_job_title) as TextView
            val tv_job_office = holder.get(R.id.tv_job_office) as TextView
            val tv_major_in = holder.get(R.id.tv_major_in) as TextView
            val tv_hos_name = holder.get(R.id.tv_hos_name) as TextView
            //图文视频医疗
            val price_graphic = holder.get(R.id.price_graphic) as TextView
            val old_graphic_price = holder.get(R.id.old_graphic_price) as TextView
            val price_video = holder.get(R.id.price_video) as TextView
            val old_video_price = holder.get(R.id.old_video_price) as TextView
            val price_remote = holder.get(R.id.price_remote) as TextView
            val old_remote_price = holder.get(R.id.old_remote_price) as TextView
            val mHadFocusImg = holder.get(R.id.mHadFocusImg) as TextView

            // Sets the strike-through flags again on each bind, in addition to the ones set in
            // `onCreateViewHolder`.
            old_graphic_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            old_video_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            old_remote_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)

            // `position` indexes `mDataList` directly. This stays in range because `getItemCount`
            // returns the same list's size.
            val bean = mDataList[position]
            ImageUtils.displayRound15(
                iv_icon,
                bean.face_url, R.mipmap.icon_default_doctor
            )
            tv_doctor_title.text = bean.doctor_name
            // Any non-zero `attention_id` shows the followed marker. `INVISIBLE` keeps its space
            // in the row layout.
            mHadFocusImg.visibility =
                if (bean.attention_id != 0) View.VISIBLE else View.INVISIBLE
            // A blank position or a blank office hides the job separator. Bind shows it again
            // when both are present.
            UiUtils.show(line_job)
            // Blank fields set the text to empty instead of skipping it, so a reused row cannot
            // keep an older doctor's title or office.
            if (!StringUtil.isBlank(bean.position)) {
                tv_job_title.text = bean.position
            } else {
                tv_job_title.text = ""
                UiUtils.hide(line_job)
            }
            if (!StringUtil.isBlank(bean.office)) {
                tv_job_office.text = bean.office
            } else {
                tv_job_office.text = ""
                UiUtils.hide(line_job)
            }
            // The skill text goes through `FormatUtils.getMajorIn` before display, not raw from
            // the bean.
            tv_major_in.text = FormatUtils.getMajorIn(bean.skill)
            tv_hos_name.text = bean.hospital_name

            // Captures this bind's `bean`, so each row opens its own doctor. The id is narrowed
            // with `toInt()` for the start call.
            holder.itemView.setOnClickListener {
                DoctorInfoNewActivity.startActivity(context, bean.doctor_id.toInt())
            }

            // The order of the adds decides the slot order. For example, `inquiry_open = 0`,
            // `video_open = 1`, `remotectrl_open = 1` gives `["video", "remote"]`.
            var listPrice = mutableListOf<String>()
            if (bean.inquiry_open != 0) {
                listPrice.add("pic")
            }
            if (bean.video_open != 0) {
                listPrice.add("video")
            }
            if (bean.remotectrl_open != 0) {
                listPrice.add("remote")
            }
            // The count of open services decides how many slot pairs are visible. The first slot
            // pair is the graphic views, then video, then remote.
            when (listPrice.size) {
                // With no open services, all six price views and the divider `line` are hidden.
                0 -> {
                    UiUtils.hide(price_graphic)
                    UiUtils.hide(old_graphic_price)
                    UiUtils.hide(price_video)
                    UiUtils.hide(old_video_price)
                    UiUtils.hide(price_remote)
                    UiUtils.hide(old_remote_price)
                    UiUtils.hide(line)

                    UiUtils.hide(price_graphic)
                    UiUtils.hide(old_graphic_price)
                    UiUtils.hide(price_video)
                    UiUtils.hide(old_video_price)
                    UiUtils.hide(price_remote)
                    UiUtils.hide(old_remote_price)
                    UiUtils.hide(line)

                    if (listPrice.contains("pic")) {
                        initPicPrice(price_graphic, old_graphic_price, bean)
                    }
                    if (listPrice.contains("video")) {
                        initVideoPrice(price_graphic, old_graphic_price, bean)
                    }
                    if (listPrice.contains("remote")) {
                        initRemotePrice(price_graphic, old_graphic_price, bean)
                    }
                }
                // One open service always goes into the graphic slot. For example, if only remote
                // is open, `initRemotePrice` fills `price_graphic` and `old_graphic_price`.
                1 -> {
                    UiUtils.show(price_graphic)
                    UiUtils.show(old_graphic_price)
                    UiUtils.hide(price_video)
                    UiUtils.hide(old_video_price)
                    UiUtils.hide(price_remote)
                    UiUtils.hide(old_remote_price)
                    UiUtils.hide(line)

                    if (listPrice.contains("pic")) {
                        initPicPrice(price_graphic, old_graphic_price, bean)
                    }
                    if (listPrice.contains("video")) {
                        initVideoPrice(price_graphic, old_graphic_price, bean)
                    }
                    if (listPrice.contains("remote")) {
                        initRemotePrice(price_graphic, old_graphic_price, bean)
                    }
                }
                // Two services use the graphic and video slots with the divider shown. The remote
                // slot stays hidden.
                2 -> {
                    UiUtils.show(price_graphic)
                    UiUtils.show(old_graphic_price)
                    UiUtils.show(price_video)
                    UiUtils.show(old_video_price)
                    UiUtils.hide(price_remote)
                    UiUtils.hide(old_remote_price)
                    UiUtils.show(line)
                    // The index picks the slot. For `["video", "remote"]`, video goes to the
                    // graphic pair and remote to the video pair.
                    for ((index, data) in listPrice.withIndex()) {
                        when (index) {
                            0 -> {
                                if (TextUtils.equals("pic", data)) {
                                    initPicPrice(price_graphic, old_graphic_price, bean)
                                }
                                if (TextUtils.equals("video", data)) {
                                    initVideoPrice(price_graphic, old_graphic_price, bean)
                                }
                                if (TextUtils.equals("remote", data)) {
                                    initRemotePrice(price_graphic, old_graphic_price, bean)
                                }
                            }
                            1 -> {
                                if (TextUtils.equals("pic", data)) {
                                    initPicPrice(price_video, old_video_price, bean)
                                }
                                if (TextUtils.equals("video", data)) {
                                    initVideoPrice(price_video, old_video_price, bean)
                                }
                                if (TextUtils.equals("remote", data)) {
                                    initRemotePrice(price_video, old_video_price, bean)
                                }
                            }
                        }
                    }
                }
                // Only with all three open does each service sit in the slot that shares its name.
                3 -> {
                    UiUtils.show(price_graphic)
                    UiUtils.show(old_graphic_price)
                    UiUtils.show(price_video)
                    UiUtils.show(old_video_price)
                    UiUtils.show(price_remote)
                    UiUtils.show(old_remote_price)
                    UiUtils.show(line)

                    initPicPrice(price_graphic, old_graphic_price, bean)
                    initVideoPrice(price_video, old_video_price, bean)
                    initRemotePrice(price_remote, old_remote_price, bean)
                }
            }
        }

        override fun getItemCount(): Int {
            return mDataList.size
        }

        // Builds the label as the formatted abbreviated name plus two spaces, then the
        // money-formatted price. Only the label is tinted `C_19191A`; the price keeps the
        // TextView's own colour.
        fun initPicPrice(
            price_graphic: TextView,
            old_graphic_price: TextView,
            bean: DoctorInfoBean
        ) {
            val text: String = UiUtils.FormatGoodsName(bean.inquiry_abbr_name) + "  "
            // A closed service hides the main price view instead of showing a label.
            if (bean.inquiry_open == 0) {
                UiUtils.hide(price_graphic)
            } else {
                val spannableString = SpannableString(
                    text + FormatUtils.getMoneyFormatNewSymbol(bean.inquiry_price)
                )
                // `SPAN_EXCLUSIVE_EXCLUSIVE` over `0..text.length` colours just the label. For a
                // three-character label like "AB  ", indices 0–3 are tinted and the price after
                // them is not.
                spannableString.setSpan(
                    ForegroundColorSpan(getResources().getColor(R.color.C_19191A)),
                    0,
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                price_graphic.text = spannableString
            }

            // With the discount flag on, the struck-through view shows the regular price. The main
            // view is rewritten with the discounted price, replacing the text set above. Otherwise
            // the old-price view is `GONE`, so it takes no space.
            if (bean.inquiry_display_discount == 1 && bean.inquiry_open != 0) {
                old_graphic_price.visibility = View.VISIBLE
                old_graphic_price.text =
                    FormatUtils.getMoneyFormatNewSymbol(bean.inquiry_price)
                val spannableString = SpannableString(
                    text + FormatUtils.getMoneyFormatNewSymbol(bean.inquiry_discount_price)
                )
                spannableString.setSpan(
                    ForegroundColorSpan(getResources().getColor(R.color.C_19191A)),
                    0, text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                price_graphic.text = spannableString
            } else {
                old_graphic_price.visibility = View.GONE
            }
        }

        // Follows the same label, price and discount pattern as `initPicPrice`. A closed service
        // instead shows the label followed by a fixed status text, and the view stays visible.
        fun initVideoPrice(
            price_video: TextView,
            old_video_price: TextView,
            bean: DoctorInfoBean
        ) {
            val text: String = UiUtils.FormatGoodsName(bean.video_abbr_name) + "  "
            if (bean.video_open == 0) {
                price_video.text = text + "未开通"
            } else {
                val spannableString = SpannableString(
                    text + FormatUtils.getMoneyFormatNewSymbol(bean.video_price)
                )
                spannableString.setSpan(
                    ForegroundColorSpan(getResources().getColor(R.color.C_19191A)),
                    0,
                    text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                price_video.text = spannableString
            }
            // Same discount rule as the pic service: the regular price goes struck-through in the
            // old view and the discounted price in the main view, else the old view collapses to
            // `GONE`.
            if (bean.video_display_discount == 1 && bean.video_open != 0) {
                old_video_price.visibility = View.VISIBLE
                old_video_price.text =
                    FormatUtils.getMoneyFormatNewSymbol(bean.video_price)
                val spannableString = SpannableString(
                    text + FormatUtils.getMoneyFormatNewSymbol(bean.video_discount_price)
                )
                spannableString.setSpan(
                    ForegroundColorSpan(getResources().getColor(R.color.C_19191A)),
                    0,
                    text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                price_video.text = spannableString
            } else {
                old_video_price.visibility = View.GONE
            }
        }

        // Unlike the other two helpers, the old-price view is hidden with `INVISIBLE`, which keeps
        // its space. It only becomes visible on the discount branch.
        fun initRemotePrice(
            price_remote: TextView,
            old_remote_price: TextView,
            bean: DoctorInfoBean
        ) {

            val text: String = UiUtils.FormatGoodsName(bean.remotectrl_abbr_name) + "  "
            // Closed remote service hides the main view and keeps the old-price view invisible.
            if (bean.remotectrl_open == 0) {
                UiUtils.hide(price_remote)
                old_remote_price.visibility = View.INVISIBLE
            } else {
                // The old-price view starts invisible on this branch, so the sold-out case below
                // shows no original price.
                old_remote_price.visibility = View.INVISIBLE
                //无号时不展示原价，有号时根据配置展示
                if (bean.available_count == 0) {
                    val spannableString =
                        SpannableString(text + "无号")
                    spannableString.setSpan(
                        ForegroundColorSpan(getResources().getColor(R.color.C_19191A)),
                        0,
                        text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    price_remote.text = spannableString
                } else if (bean.remotectrl_display_discount == 1) {
                    old_remote_price.visibility = View.VISIBLE
                    val spannableString = SpannableString(
                        text + FormatUtils.getMoneyFormatNewSymbol(bean.remotectrl_discount_price)
                    )
                    old_remote_price.text =
                        FormatUtils.getMoneyFormatNewSymbol(bean.remotectrl_price)
                    spannableString.setSpan(
                        ForegroundColorSpan(getResources().getColor(R.color.C_19191A)),
                        0,
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    price_remote.text = spannableString
                } else {
                    old_remote_price.visibility = View.INVISIBLE
                    val spannableString = SpannableString(
                        text + FormatUtils.getMoneyFormatNewSymbol(bean.remotectrl_price)
                    )
                    spannableString.setSpan(
                        ForegroundColorSpan(getResources().getColor(R.color.C_19191A)),
                        0,
                        text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    price_remote.text = spannableString
                }
            }
        }
    }

    /**
     * Tells `BaseActivity` which layout to use; that layout must contain every view id that
     * `build` and `loadData` look up.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_had_inquiry
    }

}

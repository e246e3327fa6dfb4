/*
 * Shows a full-width popup that lists doctors for the patient to pick, filled from one of three
 * requests chosen by the RemoteShowDoctorType passed in. Construction sends the request through
 * initData, inflates the layout, binds the views, attaches the adapter and registers with
 * EventBus, and dismiss unregisters it. Each successful response refills dataSource (remote type)
 * or inquiryDataSource (inquiry and video types), resizes the panel through setPopHeight and
 * refreshes the adapter. An empty or failed result shows a message with a tappable phone number
 * instead. A row's button hands the chosen bean to onDoctorSelectedListener.
 */
package com.torvitor.gardaza.component.person.SCSPackage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.inquiry.model.MyDoctorListBean
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.gardaza.view.recycleView.ViewHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * patient_real_id is sent only with the remote-type request. The type picks the request, the
 * backing list, the title and how rows are bound. autoDismiss decides whether a row click also
 * closes the popup.
 */
class SCSPackageDoctorListPopupWindow(
    val context: Activity,
    val patient_id: String,
    val patient_real_id: Int,
    val type: RemoteShowDoctorType,
    val autoDismiss: Boolean = true,
    val onDoctorSelectedListener: OnDoctorSelectedListener,
) : PopupWindow() {

    /**
     * Builds the calls that initData hands to Ant.flyForWholeResponse.
     */
    val apiService = RetrofitTools.createApi(ApiService::class.java)

    private val patient = UserUtils.getUserDetail()

    /**
     * These views are assigned in init; setPopHeight, updateErrorView and the response callbacks
     * write to them.
     */
    lateinit var mPopCl: ConstraintLayout
    lateinit var mListRv: RecyclerView
    lateinit var mNothingCl: ConstraintLayout
    lateinit var mNothingTv: TextView
    lateinit var mTitleTv: TextView
    var ant = Ant.build(context)
    /**
     * Holds the rows for PACKAGE_SUBSCRIBE_REMOTE_TYPE only, and each response clears and refills
     * it.
     */
    var dataSource = mutableListOf<RemoteReserveDoctorBean>()
    /**
     * Shared by the inquiry and video types; a given popup reads only one of the two lists.
     */
    var inquiryDataSource = mutableListOf<MyDoctorListBean>()

    enum class RemoteShowDoctorType(val raw: Int) {
        PACKAGE_SUBSCRIBE_INQYIRY_TYPE(0), PACKAGE_SUBSCRIBE_VIDEO_TYPE(1), PACKAGE_SUBSCRIBE_REMOTE_TYPE(2)
    }


    /**
     * Reads from whichever list matches type, so getItemCount, onBindViewHolder and the click
     * handler must all make the same type split.
     */
    val adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_scs_package_doctor, parent, false)
            )
        }

        override fun getItemCount(): Int {

            return if (type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_INQYIRY_TYPE || type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_VIDEO_TYPE) {
                inquiryDataSource.size
            } else {
                dataSource.size
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val mOnlineTv = holder.get(R.id.mOnlineTv) as TextView
            val mRemoteRl = holder.get(R.id.mRemoteRl) as RelativeLayout
            val mRemoteTv = holder.get(R.id.mRemoteTv) as TextView
            val mNumberTv = holder.get(R.id.mNumberTv) as TextView
            val mNameTv = holder.get(R.id.mNameTv) as TextView
            val mHospitalTv = holder.get(R.id.mHospitalTv) as TextView
            val mPositionTv = holder.get(R.id.mPositionTv) as TextView
            val mView = holder.get(R.id.mView) as View
            val mOffice = holder.get(R.id.mOffice) as TextView

            // Holders are recycled, so mOffice is cleared first; otherwise a row whose doctor
            // takes a branch below that does not set mOffice would keep the office text of an
            // earlier doctor.
            mOnlineTv.visibility = View.GONE
            mOffice.text = ""
            if (type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_INQYIRY_TYPE || type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_VIDEO_TYPE) {
                val doctor = inquiryDataSource[position]
                ImageUtils.displayRound25(
                    holder.get(R.id.mIconImg) as ImageView, doctor.face_url, R.drawable.icon_default_doctor
                )
                mNameTv.text = doctor.name
                mHospitalTv.text = doctor.hospital_name
                // With both fields present, the position goes in mPositionTv and the office goes
                // in mOffice, with the separator shown. With position "A" and no office, the third
                // branch shows "A" alone. If both are empty, the second branch runs and puts the
                // empty office into mPositionTv.
                if (!doctor.position.isNullOrEmpty() && !doctor.office.isNullOrEmpty()) {
                    mPositionTv.text = doctor.position
                    mView.visibility = View.VISIBLE
                    mOffice.text = doctor.office
                } else if (doctor.position.isNullOrEmpty()) {
                    mPositionTv.text = doctor.office
                    mView.visibility = View.GONE
                } else if (doctor.office.isNullOrEmpty()) {
                    mPositionTv.text = doctor.position
                    mView.visibility = View.GONE
                }
                // Inquiry and video rows always show the button, with no availability check.
                mRemoteRl.visibility = View.VISIBLE
                mNumberTv.visibility = View.GONE
            } else {
                val doctor = dataSource[position]
                ImageUtils.displayRound25(
                    holder.get(R.id.mIconImg) as ImageView, doctor.face_url, R.drawable.icon_default_doctor
                )
                mNameTv.text = doctor.doctor_name
                mHospitalTv.text = doctor.hospital_name
                if (!doctor.position.isNullOrEmpty() && !doctor.office.isNullOrEmpty()) {
                    mPositionTv.text = doctor.position
                    mView.visibility = View.VISIBLE
                    mOffice.text = doctor.office
                } else if (doctor.position.isNullOrEmpty()) {
                    mPositionTv.text = doctor.office
                    mView.visibility = View.GONE
                } else if (doctor.office.isNullOrEmpty()) {
                    mPositionTv.text = doctor.position
                    mView.visibility = View.GONE
                }
                // A bookable doctor shows the button only while available_count is above 0. At 0
                // the count label shows the fully-booked text. Without appointment_arrange, it
                // shows the no-slots text.
                if (doctor.appointment_arrange) {
                    if (doctor.available_count > 0) {
                        mRemoteRl.visibility = View.VISIBLE
                        mNumberTv.visibility = View.GONE
                        mRemoteTv.text = "问诊"
                    } else {
                        mRemoteRl.visibility = View.GONE
                        mNumberTv.visibility = View.VISIBLE
                        mNumberTv.text = "约满"
                    }

                } else {
                    mRemoteRl.visibility = View.GONE
                    mNumberTv.visibility = View.VISIBLE
                    mNumberTv.text = "无号"
                }
            }

            // The listener is set again on every bind, so the captured position always refers to
            // the row now shown. The bean for the current type is passed, and the other argument
            // is null.
            mRemoteTv.setOnClickListener {
                if (type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_INQYIRY_TYPE || type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_VIDEO_TYPE) {
                    onDoctorSelectedListener.onDoctorSelected(null, inquiryDataSource[position], this@SCSPackageDoctorListPopupWindow.type)
                } else {
                    onDoctorSelectedListener.onDoctorSelected(dataSource[position], null, this@SCSPackageDoctorListPopupWindow.type)
                }
                // This goes through the overridden dismiss, so the EventBus registration is also
                // removed.
                if (autoDismiss) dismiss()
            }


        }


    }

    init {

        // The request goes out before the views below are looked up. Its callbacks write to
        // mPopCl, mListRv and the other views, so they depend on the response arriving after init
        // finishes.
        initData()
        //通过布局填充器，将自定义布局填充到弹窗视图里
        val mLayoutInflater = LayoutInflater.from(context)
        val mContentView = mLayoutInflater.inflate(R.layout.popupwind_scs_package_doctor_list, null)
        contentView = mContentView
        // The panel's real height is set later on mPopCl by setPopHeight, not on the window.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The popup is focusable, so it takes key input; touches outside it do not close it.
        isFocusable = true
        isOutsideTouchable = false
        isTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        mPopCl = mContentView.findViewById(R.id.mPopCl)
        mListRv = mContentView.findViewById(R.id.mListRv)
        mListRv.layoutManager = LinearLayoutManager(context)
        mNothingCl = mContentView.findViewById(R.id.mNothingCl)
        mNothingTv = mContentView.findViewById(R.id.mNothingTv)
        mTitleTv = mContentView.findViewById(R.id.mTitleTv)
        // Uses the same type split as the adapter: inquiry and video share one title, and the
        // remote type has its own.
        if (type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_INQYIRY_TYPE || type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_VIDEO_TYPE) {
            mTitleTv.text = "请选择问诊医生"
        } else {
            mTitleTv.text = "请选择远程程控医生"
        }

        // Both close controls go through the overridden dismiss, so each close path unregisters
        // from EventBus.
        mContentView.findViewById<ConstraintLayout>(R.id.mBack).setOnClickListener {
            dismiss()
        }

        mContentView.findViewById<ImageView>(R.id.mCancelImg).setOnClickListener {
            dismiss()
        }

        mListRv.layoutManager = LinearLayoutManager(context)
        mListRv.addItemDecoration(RecycleViewDivider(context))
        mListRv.adapter = adapter

        // Pairs with the unregister in dismiss.
        EventBus.getDefault().register(this@SCSPackageDoctorListPopupWindow)

    }

    /**
     * Closes the popup only when the posted order creation succeeded. A failed creation leaves the
     * list open.
     */
    @Subscribe
    fun onEvent(event: SCSPackageOrderCreateEvent) {
        if (event.createSuccess) {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this@SCSPackageDoctorListPopupWindow)
    }

    /**
     * Sends one request per type. Inquiry and video call the same endpoint with different
     * arguments, and both fill inquiryDataSource. Only onSuccess is overridden here, so anything
     * else is left to Callback's own handling.
     */
    private fun initData() {
        if (type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_REMOTE_TYPE) {
            Ant.flyForWholeResponse(apiService.getReserveList(patient_real_id), object :
                Callback<HttpResponse<List<RemoteReserveDoctorBean>>>() {
                override fun onSuccess(response: HttpResponse<List<RemoteReserveDoctorBean>>?) {
                    // The container is made visible on every response, whether it shows rows or
                    // the empty-state message.
                    mPopCl.visibility = View.VISIBLE
                    dataSource.clear()
                    if (response?.success!!) {
                        // A successful but empty response still goes through updateError, so the
                        // message depends on the error_code that comes back with it, for example 0
                        // versus 101.
                        if (response.data == null || response.data.isEmpty()) {
                            dataSource.clear()
                            mListRv.visibility = View.GONE
                            mNothingCl.visibility = View.VISIBLE
                            setPopHeight(0)
                            updateError(response.error_code)
                            return
                        }

                        dataSource.addAll(response.data)
                        mListRv.visibility = View.VISIBLE
                        mNothingCl.visibility = View.GONE
                        // The height is set from the row count before the adapter is told about
                        // the new data.
                        setPopHeight(response.data.size)
                        adapter.notifyDataSetChanged()
                    } else {
                        mListRv.visibility = View.GONE
                        mNothingCl.visibility = View.VISIBLE
                        setPopHeight(0)
                        updateError(response.error_code)
                    }
                }
            })
        } else if (type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_INQYIRY_TYPE) {
            // Follows the same flow as the remote branch, but fills inquiryDataSource and leaves
            // dataSource alone.
            Ant.flyForWholeResponse(apiService.getAllDoctorList(501), object : Callback<HttpResponse<List<MyDoctorListBean>>>() {
                override fun onSuccess(response: HttpResponse<List<MyDoctorListBean>>?) {
                    mPopCl.visibility = View.VISIBLE
                    inquiryDataSource.clear()
                    if (response?.success!!) {
                        if (response.data == null || response.data.isEmpty()) {
                            mListRv.visibility = View.GONE
                            mNothingCl.visibility = View.VISIBLE
                            setPopHeight(0)
                            updateError(response.error_code)
                            return
                        }

                        inquiryDataSource.addAll(response.data)
                        mListRv.visibility = View.VISIBLE
                        mNothingCl.visibility = View.GONE
                        setPopHeight(response.data.size)
                        adapter.notifyDataSetChanged()
                    } else {
                        mListRv.visibility = View.GONE
                        mNothingCl.visibility = View.VISIBLE
                        setPopHeight(0)
                        updateError(response.error_code)
                    }
                }
            })
        } else if (type == RemoteShowDoctorType.PACKAGE_SUBSCRIBE_VIDEO_TYPE) {
            // Differs from the inquiry branch only in the argument passed to getAllDoctorList.
            Ant.flyForWholeResponse(apiService.getAllDoctorList(502), object : Callback<HttpResponse<List<MyDoctorListBean>>>() {
                override fun onSuccess(response: HttpResponse<List<MyDoctorListBean>>?) {
                    mPopCl.visibility = View.VISIBLE
                    inquiryDataSource.clear()
                    if (response?.success!!) {
                        if (response.data == null || response.data.isEmpty()) {
                            mListRv.visibility = View.GONE
                            mNothingCl.visibility = View.VISIBLE
                            setPopHeight(0)
                            updateError(response.error_code)
                            return
                        }

                        inquiryDataSource.addAll(response.data)
                        mListRv.visibility = View.VISIBLE
                        mNothingCl.visibility = View.GONE
                        setPopHeight(response.data.size)
                        adapter.notifyDataSetChanged()
                    } else {
                        mListRv.visibility = View.GONE
                        mNothingCl.visibility = View.VISIBLE
                        setPopHeight(0)
                        updateError(response.error_code)
                    }
                }
            })
        }
    }

    /**
     * The panel height is 104 dp per row plus 136 dp, capped at 572/811 of the screen height. At
     * density 3 with a 2433 px screen, the cap is 1716 px. With 3 rows the panel is 448 dp, or
     * 1344 px, which stays under the cap. With 10 rows it is 1176 dp, or 3528 px, so it is clamped
     * to 1716 px.
     */
    private fun setPopHeight(size: Int) {

        val mItemHeight = UiUtils.dip2px(context, 104 * size + 32 + 104)

        val mScreenHeight: Int = context.applicationContext.resources.displayMetrics.heightPixels

        val mLp = mPopCl.layoutParams
        mLp.width = ViewGroup.LayoutParams.MATCH_PARENT

        // Zero rows means the empty-state message is showing, and it gets a fixed 346 dp.
        if (size == 0) {
            mLp.height = 346.dpToPx()
        } else {
            // The multiply happens before the integer divide, so the fraction is not truncated to
            // zero.
            if (mItemHeight > mScreenHeight * 572 / 811) {
                mLp.height = mScreenHeight * 572 / 811
            } else {
                mLp.height = (104 * size + 32 + 104).dpToPx()
            }
        }
        mPopCl.layoutParams = mLp

    }

    /**
     * Maps error code 0, error code 101, and every other code to three different messages, each
     * followed by the same number.
     */
    private fun updateError(errorCode: Int) {
        when (errorCode) {
            0 -> updateErrorView(
                "暂无远程程控医生，如需远程程控，请联系客服为您关联程控医生：",
                "400-000-0000"
            )

            101 -> updateErrorView(
                "暂无可预约的远程程控医生，如需预约，请联系客服为您关联程控医生：",
                "400-000-0000"
            )

            else -> updateErrorView(
                "暂无可预约的远程程控医生，如需预约，请咨询客服：",
                "400-000-0000"
            )
        }
    }


    /**
     * Appends the phone number to the message as one span that is both clickable and coloured.
     */
    private fun updateErrorView(content: String, phone: String) {
        val stringBuilder = SpannableStringBuilder(content)
        val spannableString = SpannableString(phone)
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed. If no app can handle it, the catch shows a toast.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        UiUtils.showToast(context, "无法拨打电话")
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // Keeps the link colour from the span below but removes the default link
                    // underline.
                    ds.isUnderlineText = false
                }
            }, 0, spannableString.length, 0
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#3072F6")),
            0,
            spannableString.length,
            0
        )
        stringBuilder.append(spannableString)

        mNothingTv.text = stringBuilder
        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        mNothingTv.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops the link from flashing a background colour when pressed.
        mNothingTv.setHighlightColor(ContextCompat.getColor(context, R.color.C_transparent))
    }
}

/*
 * Lists the patient's package orders with order_status 204, each row holding a nested list of that
 * package's services. build attaches the shared adapter to the RecyclerView, and onResume fetches
 * the list again each time the screen resumes. A non-empty result replaces dataSource and notifies
 * the adapter, while an empty one only switches to the empty view. Tapping a row, or any service
 * inside it, opens the detail screen for that order id.
 */
package com.torvitor.gardaza.component.person.SCSPackage

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.person.SCSPackage.business.PackageOrderDoctorListBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider
import com.torvitor.gardaza.view.recycleView.ViewHolder
import kotlinx.android.synthetic.main.activity_scs_package_list.*
import java.text.SimpleDateFormat

class SCSPackageListActivity : BaseActivity() {
    companion object {
        /**
         * Starts the screen with no extras, because loadData takes the patient from userId.
         */
        fun start(context: Context) {
            val starter = Intent(context, SCSPackageListActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Rows behind the outer adapter. Only a non-empty response replaces its contents, and the
     * adapter reads it by position.
     */
    var dataSource = mutableListOf<PackageOrderDoctorListBean>()

    override fun build() {
        title = getString(R.string.personal_doctor_package_title)
        package_list_rv.layoutManager = LinearLayoutManager(context)
        package_list_rv.addItemDecoration(RecycleViewDivider(context))
        package_list_rv.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in build refreshes the orders whenever the activity returns to
        // the foreground, for example after the detail screen closes.
        loadData()
    }

    private fun loadData() {
        // Asks for this patient's orders, filtered to status 204.
        val map = ParamMap()
            .addParam("patient_id", userId)
            .addParam("order_status",204)
        Ant.fly(context, apiService.getPackageOrderPatientList(map), object : Callback<List<PackageOrderDoctorListBean>>() {
            override fun onSuccess(data: List<PackageOrderDoctorListBean>) {
                // An empty list only swaps the visibility of the list and the empty view, and
                // leaves dataSource as it was.
                if (data.isNotEmpty()) {
                    package_list_rv.visibility = View.VISIBLE
                    empty_cl.visibility = View.GONE
                    dataSource.clear()
                    dataSource.addAll(data)
                    adapter.notifyDataSetChanged()
                } else {
                    package_list_rv.visibility = View.GONE
                    empty_cl.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scs_package_list
    }

    /**
     * Outer adapter with one row per order. Each bind builds a new inner adapter for that order's
     * pgoods_list.
     */
    val adapter: RecyclerView.Adapter<ViewHolder> = object : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_scs_package_list, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataSource.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val info = dataSource[position]
            // Captures this row's info, so the click opens the order that was bound to this
            // holder.
            holder.get<ConstraintLayout>(R.id.contain_cl).setOnClickListener {
                SCSPackageDetailActivity.start(context, info.id)
            }

            val orderSn = info.order_sn
            holder.get<TextView>(R.id.orderSn_tv).text = orderSn
            val thumbnail = info.goods_thumbnail
            Glide.with(context)
                .load(thumbnail)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(8)))
                    .into(holder.get(R.id.icon_iv) as ImageView)
            val goodsName = info.goods_name
            holder.get<TextView>(R.id.packageName_tv).text = goodsName
            val patientName = info.goods_provider
            holder.get<TextView>(R.id.patientName_tv).text = patientName
            val createDate = info.createdate
            // SimpleDateFormat.format takes a Date or a Number of milliseconds, so createdate must
            // be one of these, and the result is in the device time zone.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            holder.get<TextView>(R.id.createDate_tv).text = simpleDateFormat.format(createDate)
            val price = info.price
            // price is held in hundredths: 12345 * 0.01 = 123.45, which shows as 123.45 followed
            // by 元.
            holder.get<TextView>(R.id.price_tv).text = String.format("%.2f元", price * 0.01)
            val goodsList = info.pgoods_list
            // Created again on every bind. It captures this order's goodsList and info, so a
            // recycled row never shows another order's services.
            val serviceAdapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    val view = LayoutInflater.from(context).inflate(R.layout.item_scs_package_service_list, parent, false)
                    return ViewHolder(view)
                }

                override fun getItemCount(): Int {
                    return goodsList.size
                }

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val bean = goodsList[position]
                    // A service tap opens the same order detail as the outer row.
                    holder.get<ConstraintLayout>(R.id.item_scs_package_service_cl).setOnClickListener {
                        SCSPackageDetailActivity.start(context, info.id)
                    }
                    // gtype 104 hides the usable count and shows the total, 105 hides both counts,
                    // and any other type shows both. All three branches hide the consultation
                    // button.
                    if (bean.gtype == 104) {
                        holder.get<LinearLayout>(R.id.usable_ll).visibility = View.GONE
                        holder.get<LinearLayout>(R.id.total_ll).visibility = View.VISIBLE
                        holder.get<TextView>(R.id.consulation_button_tv).visibility = View.GONE
                    } else if (bean.gtype == 105) {
                        holder.get<LinearLayout>(R.id.usable_ll).visibility = View.GONE
                        holder.get<LinearLayout>(R.id.total_ll).visibility = View.GONE
                        holder.get<TextView>(R.id.consulation_button_tv).visibility = View.GONE
                    } else {
                        holder.get<LinearLayout>(R.id.usable_ll).visibility = View.VISIBLE
                        holder.get<LinearLayout>(R.id.total_ll).visibility = View.VISIBLE
                        holder.get<TextView>(R.id.consulation_button_tv).visibility = View.GONE
                    }
                    val serviceThumbnail = bean.gicon
                    Glide.with(context)
                        .load(serviceThumbnail)
                        .into(holder.get(R.id.service_thumbnail_iv) as ImageView)
                    val serviceName = bean.gname
                    holder.get<TextView>(R.id.serviceName_tv).text = serviceName
                    val total = bean.gcount
                    // gcount and gusable_count are turned into text with toString, which also
                    // keeps setText from reading an Int as a resource id.
                    holder.get<TextView>(R.id.total_count_tv).text = total.toString()
                    val usable = bean.gusable_count
                    holder.get<TextView>(R.id.usable_count_tv).text = usable.toString()
                }
            }
            (holder.get(R.id.package_service_rv) as RecyclerView).layoutManager = LinearLayoutManager(context)
            (holder.get(R.id.package_service_rv) as RecyclerView).let { if (it.itemDecorationCount == 0) it.addItemDecoration(RecycleViewDivider(context)) }
            (holder.get(R.id.package_service_rv) as RecyclerView).adapter = serviceAdapter
        }
    }
}

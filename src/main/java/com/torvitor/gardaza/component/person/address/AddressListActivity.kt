/*
 * Shows the user's saved addresses in a list and can return a chosen one to the screen that
 * started it. build reads the caller's flags and address id from the intent, onResume calls
 * loadData on every return to refetch the list, and buildAdapterView binds each row with its
 * click, long-press and edit handlers. Adding and editing both open AddressDetailActivity under
 * request code 1, and onActivityResult turns that result into this screen's own result. The flags
 * decide which extra key carries the returned address, and hasDeleted is reported back on exit.
 */
package com.torvitor.gardaza.component.person.address

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.common.view.AlertDialog
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseRecyclerViewActivity
import com.torvitor.gardaza.component.person.business.AddressBean
import com.torvitor.gardaza.view.recycleView.ViewHolder

import java.io.Serializable

import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils

import org.greenrobot.eventbus.EventBus

class AddressListActivity : BaseRecyclerViewActivity<AddressBean>() {

    companion object {
        /**
         * Extra key for the address returned to apply-card callers, both on row click and when a
         * detail-screen result is passed on.
         */
        const val P_ADDRESS = "com.gardaza.P_ADDRESS"
    }

    var hasDeleted: Boolean = false//是否有删除过地址
    /**
     * Set by build from the intent, 0 when the extra is absent, so it is never null after build.
     */
    var addressId: Long? = null
    /**
     * When set, tapping a row returns that address and closes the screen; it is also forwarded to
     * the detail screen.
     */
    var isFromOrder: Boolean = false
    /**
     * Read only together with isFromOrder, to choose P_ADDRESS over the plain addressBean key.
     */
    var isFromApplyCard: Boolean = false
    var changeApplyAddress: Boolean = false//是否更改了申请报卡地址
    var isFromAfterSale: Boolean = false//是否从售后详情
    var isFromAfterSaleSaveBack : Boolean = false//是否从售后地址编辑界面
    override fun build() {
        title = "收货地址"
        // A missing extra gives 0, which buildAdapterView treats as no selection and hides the
        // radio icons.
        addressId = intent.getLongExtra("com.gardaza.addressId", 0)
        isFromOrder = intent.getBooleanExtra("com.gardaza.isFromOrder", false)
        isFromApplyCard = intent.getBooleanExtra("com.gardaza.isFromApplyCard", false)
        isFromAfterSale = intent.getBooleanExtra("com.gardaza.isFromAfterSale", false)
        setTitleBack {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        setAdapter(findViewById(R.id.recycler_view))

        // Adding passes addAddress true with the three caller flags; the result comes back under
        // request code 1.
        findViewById<View>(R.id.button).setOnClickListener {
            val intent = Intent(context, AddressDetailActivity::class.java)
            intent.putExtra("com.gardaza.addAddress", true)
            intent.putExtra("com.gardaza.isFromOrder", isFromOrder)
            intent.putExtra("com.gardaza.isFromApplyCard", isFromApplyCard)
            intent.putExtra("com.gardaza.isFromAfterSale", isFromAfterSale)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * A result is set only when an address was deleted here or reported deleted by the detail
     * screen; otherwise the caller gets no data from a back press.
     */
    override fun onBackPressed() {
        if (hasDeleted) {
            val intent = Intent()
            intent.putExtra("com.gardaza.hasDeleted", hasDeleted)
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled child results go straight to the base handler and change no state here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            1 -> if (data != null) {
                // The OR keeps a deletion already made in this list from being cleared by a later
                // child result that reports none.
                hasDeleted = hasDeleted || data.getBooleanExtra("com.gardaza.hasDeleted", false)
                //在申请报卡界面选择了收获地址返回
                val addressBean : Serializable? = data.getSerializableExtra("com.gardaza.addressBean")
                changeApplyAddress = data.getBooleanExtra("changeApplyCardAddress", false)
                // Both the address and the change flag are needed; with either missing the list
                // stays open and the next onResume refetches it.
                if (addressBean != null && changeApplyAddress) {
                    val intent = Intent()
                    intent.putExtra(P_ADDRESS, addressBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                //在售后地址编辑界面修改了收件地址
                isFromAfterSaleSaveBack = data.getBooleanExtra("com.gardaza.isFromAfterSaleSaveBack", false)
                // If both flags come back set, this result replaces the P_ADDRESS one just set,
                // and the caller receives only "com.gardaza.addressBean".
                if (addressBean != null && isFromAfterSaleSaveBack) {
                    val intent = Intent()
                    intent.putExtra("com.gardaza.addressBean", addressBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume picks up additions, edits and default changes made on the
        // detail screen.
        loadData()
    }

    private fun loadData() {
        // The list is requested for the current user's id, sent as patient_id.
        val param = newParam().addParam("patient_id", userId)
        ant.run(apiService.getAddressList(param), object : Callback<List<AddressBean>>() {
            override fun onSuccess(beans: List<AddressBean>?) {
                // Null and empty responses both show the empty state; setDataList is not called
                // then, so the hidden list keeps its previous rows.
                if (beans == null || beans.isEmpty()) {
                    findViewById<View>(R.id.refresh_ll).visibility = View.GONE
                    findViewById<View>(R.id.empty_text).visibility = View.VISIBLE
                    findViewById<View>(R.id.image_nothing).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.refresh_ll).visibility = View.VISIBLE
                    findViewById<View>(R.id.empty_text).visibility = View.GONE
                    findViewById<View>(R.id.image_nothing).visibility = View.GONE
                    setDataList(beans)
                }
            }

            override fun onAppError(response: HttpResponse<List<AddressBean>>?): Boolean {
                // Server errors only show the response message; the views stay as they were.
                showToast(response?.message)
                return true
            }
        })
    }

    override fun buildAdapterView(holder : ViewHolder?, bean: AddressBean?, position: Int) {
        if(holder == null || bean == null){
            return
        }
        holder.setText(R.id.name_tv,"${bean.name}")
        holder.setText(R.id.tel_tv,bean.telephone)
        // Parts are joined with no separators, e.g. province A, city B, area C and address D show
        // as ABCD.
        val area = bean.province + bean.city + bean.area
        holder.setText(R.id.address_tv,area + bean.address)
        val isDefault: TextView = holder.get(R.id.default_tv) as TextView
        if (bean.is_default == 1) {
            isDefault.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the label's space, so rows line up whether or not they are default.
            isDefault.visibility = View.INVISIBLE
        }
        val selectedImg: ImageView = holder.get(R.id.selected_img) as ImageView
        // Since addressId is 0 when no id was passed, the icons appear only when the caller
        // supplied a nonzero id.
        if (addressId == null || addressId != 0L) {
            selectedImg.visibility = View.VISIBLE
        } else {
            selectedImg.visibility = View.GONE
        }
        // Only the row whose id equals addressId gets the on icon; with addressId 5, row 5 is on
        // and the rest are off.
        selectedImg.setImageResource(
            if (addressId == bean.id) R.drawable.icon_radio_on else R.drawable.icon_radio_off
        )
        // Order mode is checked first, so when both flags are set the after-sale branch is not
        // used.
        if (isFromOrder) {
            holder.itemView.setOnClickListener {
                val intent = Intent()
                // Apply-card callers read the address under P_ADDRESS, and other order callers
                // read "com.gardaza.addressBean".
                if (isFromApplyCard) {
                    intent.putExtra(
                        P_ADDRESS,
                        bean as Serializable
                    )
                } else {
                    intent.putExtra("com.gardaza.addressBean", bean as Serializable)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else if (isFromAfterSale) {
            holder.itemView.setOnClickListener {
                val intent = Intent()
                intent.putExtra("com.gardaza.addressBean", bean as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // The OK action asks a second confirmation before deleting; the neutral action makes this
        // row the default.
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val dialog = AlertDialog.showDialog(
                    (context as Activity?)!!, "您可以选择",
                    {
                        AlertDialog.showDialog((context as Activity?)!!,
                        "确定要删除该地址吗？", {
                            val param = newParam()
                                .addParam("patient_id", userId)
                                .addParam("id", bean.id)
                            ant.run(apiService.deleteAddress(param),
                                object : Callback<Any?>() {
                                    override fun onSuccess(o: Any?) {
                                        // After a delete the user detail is reloaded, hasDeleted
                                        // is set so a back press reports it, and the list is
                                        // refetched.
                                        UserUtils.loadUserDetail(context as Activity, null)
                                        hasDeleted = true
                                        UiUtils.showToast(context, "删除成功")
                                        loadData()
                                    }
                                })
                            true
                        })
                        true
                    },
                    {
                        // Setting the default sends the same ids with is_default 1, then refetches
                        // the list to move the default label.
                        val param = newParam()
                            .addParam("patient_id", userId)
                            .addParam("id", bean.id)
                            .addParam("is_default", 1)
                        ant.run(
                            apiService.modifyAddress(param),
                            object : Callback<Any?>() {
                                override fun onSuccess(o: Any?) {
                                    UserUtils.loadUserDetail(context as Activity, null)
                                    UiUtils.showToast(context, "设置成功")
                                    loadData()
                                }
                            })
                    }, true
                )
                dialog.setOkLabel("删除地址")
                // The neutral label is set only for rows that are not already default.
                if (bean.is_default == 0) {
                    dialog.setNeutralBtnLabel("设为默认")
                }
                return true
            }
        })
        // Editing passes the row's bean with addAddress false under the same request code 1, so
        // its result takes the same onActivityResult path as adding.
        val editBtn = holder.get(R.id.editAddressImg) as View
        editBtn.setOnClickListener {
            val intent = Intent(context, AddressDetailActivity::class.java)
            intent.putExtra("com.gardaza.addressBean", bean as Serializable)
            intent.putExtra("com.gardaza.addAddress", false)
            intent.putExtra("com.gardaza.isFromOrder", isFromOrder)
            intent.putExtra("com.gardaza.isFromApplyCard", isFromApplyCard)
            intent.putExtra("com.gardaza.isFromAfterSale", isFromAfterSale)
            startActivityForResult(intent, 1)
        }

    }

    override fun getAdapterLayout(): Int {
        return  R.layout.item_receive_address
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_patient_address_list
    }

}

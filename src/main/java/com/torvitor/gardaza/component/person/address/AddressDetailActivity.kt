/*
 * Lets the user create or edit a shipping address. It fills the form from an AddressBean passed in
 * the intent, checks the name, phone, region and detail fields, then sends an add or modify
 * request and either returns a result or opens the next screen, depending on the caller flags. The
 * region is picked in a full-screen popup. dataList1 holds the chosen province, city and district
 * in that order, and its size decides which list loadData fetches next into dataList. initData
 * rebinds both adapters after each fetch and wires their clicks; those clicks edit dataList1 and
 * call loadData again, until choosing a district dismisses the popup.
 */
package com.torvitor.gardaza.component.person.address

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torvitor.common.view.AlertDialog
import com.torvitor.common.view.address.City
import com.torvitor.common.view.address.County
import com.torvitor.common.view.address.Province
import com.torvitor.imageselector.utils.StringUtils
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.medicine.MedicineOrderConfirmActivity
import com.torvitor.gardaza.component.person.business.AddressAdapter
import com.torvitor.gardaza.component.person.business.AddressArea
import com.torvitor.gardaza.component.person.business.AddressBean
import com.torvitor.gardaza.component.person.business.AddressNewBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.ClearableEditText
import com.torvitor.gardaza.view.recycleView.RecycleViewDivider

class AddressDetailActivity : BaseActivity() {

    /**
     * True means create mode. False sets the edit title, adds the delete action and makes the save
     * button call modifyAddress instead of addAddress.
     */
    var addAddress = true
    /**
     * Address being edited, or null when the intent carries none. Its id is sent as "id" on save
     * and copied into the bean handed back to the caller.
     */
    var addressBean: AddressBean? = null
    var province: Province? = null
    var city: City? = null
    var county: County? = null
    var provinceList: List<Province>? = null

    /**
     * Caller flags read from the intent. They only decide where control goes after a successful
     * save; isFromOrder and isFromApplyCard also relabel the button.
     */
    var isFromOrder = false
    var isFromApplyCard = false
    var isFromAfterSale = false
    /**
     * Mirrors the radio image and is sent as is_default 1 or 0.
     */
    var isDefault: Boolean = false


    var provinceCode: String? = null
    var cityCode: String? = null
    var areaCode: String? = null
    var area: String? = null


    /**
     * adapter lists the candidates of the level being picked (dataList); adapterArea shows the
     * path already chosen (dataList1).
     */
    var adapter: AddressAdapter? = null
    var adapterArea: AddressArea? = null
    private var recycleArea: RecyclerView? = null
    private var selectAreaText: TextView? = null
    /**
     * Starts as an empty window so the field is non-null before showPop replaces it; each tap on
     * the region field builds a new window.
     */
    var popupWindow: PopupWindow = PopupWindow()
    private var recycleSelect: RecyclerView? = null
    private var view1: View? = null
    var manager: LinearLayoutManager? = null
    /**
     * Candidates for the current level. It is cleared and refilled on each fetch, and this same
     * instance is handed to AddressAdapter.
     */
    var dataList: ArrayList<AddressNewBean> = arrayListOf()
    /**
     * Chosen region path: index 0 province, 1 city, 2 district. Saving requires all three, and
     * loadData branches on its size.
     */
    var dataList1: ArrayList<AddressNewBean> = arrayListOf()

    override fun build() {
        // Pans the window instead of resizing it when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // A nullable cast, so a missing extra yields null rather than a cast failure.
        addressBean = intent.getSerializableExtra("com.gardaza.addressBean") as AddressBean?
        addAddress = intent.getBooleanExtra("com.gardaza.addAddress", true)
        isFromOrder = intent.getBooleanExtra("com.gardaza.isFromOrder", false)
        isFromApplyCard = intent.getBooleanExtra("com.gardaza.isFromApplyCard", false)
        isFromAfterSale = intent.getBooleanExtra("com.gardaza.isFromAfterSale", false)
        // Must run after the extras are read, because initView branches on addAddress and the
        // caller flags.
        initView()
    }

    private fun initView() {
        if (addAddress) {
            setTitle("新增收货地址")
        } else {
            setTitle("编辑收货地址")
            setTitleRight("删除")
            setTitleRight {
                // After the user confirms, it deletes by patient_id and the address id, refreshes
                // the user detail, and returns RESULT_OK with hasDeleted set to true.
                AlertDialog.showDialog(context as Activity, "确定要删除该地址吗？") {
                    ant.run(apiService.deleteAddress(newParam().addParam("patient_id", userId).addParam("id", addressBean?.id)), object : Callback<Any>() {
                        override fun onSuccess(`object`: Any?) {
                            UserUtils.loadUserDetail(context as Activity, null)
                            UiUtils.showToast(context, "删除成功")
                            val intent = Intent()
                                    .putExtra("com.gardaza.hasDeleted", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    })
                    return@showDialog true
                }
            }
        }

        // Both the order flow and the card-application flow relabel the button as save-and-use.
        if (isFromOrder || isFromApplyCard) {
            findViewById<Button>(R.id.button).text = "保存并使用"
        }

        addressBean?.let {
            findViewById<ClearableEditText>(R.id.name_et).setText(it.name)
            findViewById<ClearableEditText>(R.id.tel_et).setText(it.telephone)
            // Shows the saved names joined by single spaces; after the picker closes, its dismiss
            // listener rewrites this field with two-space separators.
            findViewById<TextInputEditText>(R.id.province_et).setText(it.province + " " + it.city + " " + it.area)

            // Rebuilds the region path from the saved codes so the user can save without opening
            // the picker. It stops at the first empty code: with a province and city code but no
            // area code, the size is 2, and saving will then ask for a region.
            if (!it.province_code.isNullOrEmpty()) {
                val addressNewBean = AddressNewBean()
                val addressNewBean1 = AddressNewBean()
                val addressNewBean2 = AddressNewBean()
                addressNewBean.name = it.province
                addressNewBean.code = it.province_code
                dataList1.add(addressNewBean)
                if (!it.city_code.isNullOrEmpty()) {
                    addressNewBean1.name = it.city
                    addressNewBean1.code = it.city_code
                    dataList1.add(addressNewBean1)
                    if (!it.area_code.isNullOrEmpty()){
                        addressNewBean2.name = it.area
                        addressNewBean2.code = it.area_code
                        dataList1.add(addressNewBean2)
                    }
                }
            }
            findViewById<ClearableEditText>(R.id.address_et).setText(it.address)
            if (it.is_default == 1) {
                isDefault = true
                findViewById<ImageView>(R.id.default_img).setImageResource(R.drawable.icon_radio_on)
            } else {
                isDefault = false
                findViewById<ImageView>(R.id.default_img).setImageResource(R.drawable.icon_radio_off)
            }
        }

        // Flips isDefault and the radio image together, so the value sent matches what is shown.
        findViewById<ImageView>(R.id.default_img).setOnClickListener {
            if (isDefault) {
                findViewById<ImageView>(R.id.default_img).setImageResource(R.drawable.icon_radio_off)
                isDefault = false
            } else {
                findViewById<ImageView>(R.id.default_img).setImageResource(R.drawable.icon_radio_on)
                isDefault = true
            }
        }

        // showPop must run before loadData, because initData binds adapters to the RecyclerViews
        // that showPop looks up. loadData fetches the level that follows the current path.
        findViewById<TextInputEditText>(R.id.province_et).setOnClickListener {
            UiUtils.hideInputMethod(context, findViewById<TextInputEditText>(R.id.province_et))
            showPop()
            loadData()
        }

        // Checks run in order. The first failure shows its error and returns without sending
        // anything; each passed check clears its own error.
        findViewById<Button>(R.id.button).setOnClickListener {
            val name = findViewById<ClearableEditText>(R.id.name_et).text.toString()
            if (StringUtils.isBlank(name)) {
                findViewById<TextInputLayout>(R.id.name).error = "请输入收件人姓名"
                return@setOnClickListener
            } else {
                findViewById<TextInputLayout>(R.id.name).isErrorEnabled = false
            }
            // Length bounds are inclusive: 1 character is rejected, while 2 and 10 characters
            // pass.
            if (name.length < 2 || name.length > 10) {
                findViewById<TextInputLayout>(R.id.name).error = "收件人姓名长度应在2到10之间"
                return@setOnClickListener
            } else {
                findViewById<TextInputLayout>(R.id.name).isErrorEnabled = false
            }

            val tel = findViewById<ClearableEditText>(R.id.tel_et).text.toString()
            if (StringUtils.isBlank(tel)) {
                findViewById<TextInputLayout>(R.id.tel).error = "请输入收件人电话"
                return@setOnClickListener
            } else {
                findViewById<TextInputLayout>(R.id.tel).isErrorEnabled = false
            }
            if (!FormatUtils.checkTelephoneNumber(tel)) {
                findViewById<TextInputLayout>(R.id.tel).error = "请输入正确的收件人电话"
                return@setOnClickListener
            } else {
                findViewById<TextInputLayout>(R.id.tel).isErrorEnabled = false
            }


            val textInputLayout = findViewById<TextInputLayout>(R.id.province)

            // The region counts as chosen only with all three levels present. The select_img
            // bottom margin is 15dp while the error shows and 5dp otherwise.
            if (dataList1.size < 3) {
                val imageViewParams = findViewById<ImageView>(R.id.select_img).layoutParams
                if (imageViewParams is ConstraintLayout.LayoutParams) {
                    imageViewParams.setMargins(0, 0, 0, UiUtils.dip2px(context, 15f))
                    findViewById<ImageView>(R.id.select_img).setLayoutParams(imageViewParams)
                }

                textInputLayout.error = "请选择您所在地区"
                AlertDialog.showDialog(context as Activity, "请选择您所在地区").setOkLabel("确认")
                return@setOnClickListener
            } else {
                val imageViewParams = findViewById<ImageView>(R.id.select_img).layoutParams
                if (imageViewParams is ConstraintLayout.LayoutParams) {
                    imageViewParams.setMargins(0, 0, 0, UiUtils.dip2px(context, 5f))
                    findViewById<ImageView>(R.id.select_img).setLayoutParams(imageViewParams)
                }

                textInputLayout.isErrorEnabled = false
            }


            val idDetail = findViewById<ClearableEditText>(R.id.address_et).text.toString()
            if (StringUtils.isBlank(idDetail)) {
                findViewById<TextInputLayout>(R.id.address).error = "请输入详细地址"
                return@setOnClickListener
            } else {
                findViewById<TextInputLayout>(R.id.address).isErrorEnabled = false
            }


            // The emoji checks run last, so they are reached only after every field has passed.
            // Only the name and detail address are checked, not the phone.
            val hasEmoji1 = UiUtils.containsEmoji(findViewById<ClearableEditText>(R.id.name_et).text.toString())
            if (hasEmoji1) {
                this@AddressDetailActivity.toast("暂不支持输入表情符号")
                return@setOnClickListener
            }

            val hasEmoji2 = UiUtils.containsEmoji(findViewById<ClearableEditText>(R.id.address_et).text.toString())
            if (hasEmoji2) {
                this@AddressDetailActivity.toast("暂不支持输入表情符号")
                return@setOnClickListener
            }

            // The size check above guarantees that indices 0 to 2 of dataList1 exist here.
            val params = newParam()
            params["patient_id"] = userId
            params["name"] = name
            params["telephone"] = tel
            params["province_code"] = dataList1[0].code
            params["province"] = dataList1[0].name
            params["city_code"] = dataList1[1].code
            params["city"] = dataList1[1].name
            params["area_code"] = dataList1[2].code
            params["area"] = dataList1[2].name
            params["address"] = idDetail

            // Only edit mode, where addressBean is set, sends an id.
            addressBean?.let {
                params["id"] = it.id
            }

            params["is_default"] = if (isDefault) 1 else 0
            // Mirrors the sent values so the caller gets the saved address back. Its id comes from
            // addressBean and is replaced by the server's id after an add.
            val bean = AddressBean(addressBean?.id, userId, name, tel, dataList1[0].code,dataList1[0].name,
                dataList1[1].code, dataList1[1].name,dataList1[2].code, dataList1[2].name, null,idDetail)
            // Returns after starting the add request, so a new address never also triggers
            // modifyAddress.
            if (addAddress) {
                ant.run(apiService.addAddress(params), object : Callback<String>() {
                    override fun onSuccess(`object`: String?) {
                        UserUtils.loadUserDetail(context as Activity, null)
                        // The add response carries the new id as a string, which is parsed to
                        // Long; a null response leaves the id null.
                        bean.id = `object`?.toLong()
                        // Order plus card application returns the bean with
                        // changeApplyCardAddress. Order alone opens MedicineOrderConfirmActivity
                        // and keeps this screen open. After-sale returns the bean with its own
                        // flag. Any other case just finishes.
                        if (isFromOrder) {
                            if (isFromApplyCard){
                                val intent = Intent().putExtra("com.gardaza.addressBean", bean)
                                intent.putExtra("changeApplyCardAddress", true)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }else {
                                val intent = Intent(context, MedicineOrderConfirmActivity::class.java)
                                        .putExtra("com.gardaza.addressBean", bean)
                                startActivity(intent)
                            }
                        } else if (isFromAfterSale){
                            val intent = Intent().putExtra("com.gardaza.addressBean", bean)
                            intent.putExtra("com.gardaza.isFromAfterSaleSaveBack",true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }else{
                            finish()
                        }
                    }

                    // Shows the server's message for an application error and returns true.
                    override fun onAppError(response: HttpResponse<String>?): Boolean {
                        showToast(response?.message)
                        return true
                    }
                })
                return@setOnClickListener
            }

            // Edit path. Unlike the add path it has no after-sale branch, so an after-sale edit
            // simply finishes without a result intent.
            ant.run(apiService.modifyAddress(params), object : Callback<Any>() {
                override fun onSuccess(`object`: Any?) {
                    UserUtils.loadUserDetail(context as Activity, null)
                    if (isFromOrder) {
                        if (isFromApplyCard){
                            val intent = Intent().putExtra("com.gardaza.addressBean", bean)
                            intent.putExtra("changeApplyCardAddress", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }else {
                            val intent = Intent(context, MedicineOrderConfirmActivity::class.java)
                                    .putExtra("com.gardaza.addressBean", bean)
                            startActivity(intent)
                        }
                    } else {
                        finish()
                    }
                }

                override fun onAppError(response: HttpResponse<Any>?): Boolean {
                    showToast(response?.message)
                    return true
                }
            })
        }
    }

    private fun showPop() {

        // This freshly inflated layout is only used as the anchor passed to showAtLocation.
        val mMenuView = LayoutInflater.from(context).inflate(R.layout.activity_patient_address_detail, null)

        val view = LayoutInflater.from(context).inflate(R.layout.popup_address_select, null)
        recycleArea = view.findViewById(R.id.recycleArea)
        recycleSelect = view.findViewById(R.id.recycleSelect)
        selectAreaText = view.findViewById(R.id.select_area_text)
        val iconCancel = view.findViewById<ImageView>(R.id.icon_cancel)
        val outside = view.findViewById<LinearLayout>(R.id.outside)
        view1 = view.findViewById(R.id.view1)

        // Darkens the status bar and clears the back button background while the popup is open;
        // the dismiss listener sets them back.
        setStatusBarBgColor(R.color.C_40000000)
        setTitleLeftBackground(R.color.C_transparent, 0)
        // On Android M and later, it also sets the window status bar to a solid grey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context?.window?.statusBarColor = ContextCompat.getColor(context, R.color.C_C1C1C1)//设置状态栏纯色
        }
        manager = LinearLayoutManager(context)

        // The path list gets its own layout manager, while the candidate list uses the manager
        // field.
        recycleArea?.layoutManager = LinearLayoutManager(context)
        recycleArea?.addItemDecoration(RecycleViewDivider(context,
            LinearLayoutManager.HORIZONTAL, R.color.C_ffffff))

        recycleSelect?.layoutManager = manager
        recycleSelect?.addItemDecoration(RecycleViewDivider(context,LinearLayoutManager.HORIZONTAL))

        // 设置弹出窗体的View
        popupWindow = PopupWindow(view)
        // 设置弹出窗体的宽
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置弹出窗体的高
        popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.contentView = view
        // Outside touches do not close the popup. It closes only through the cancel icon, the
        // outside view, or choosing a district.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.isTouchable = true
        popupWindow.showAtLocation(mMenuView, Gravity.BOTTOM, 0, 0)

        iconCancel.setOnClickListener { popupWindow.dismiss() }
        outside.setOnClickListener { popupWindow.dismiss() }
        // Runs on every dismissal, including after a partial pick. It joins the chosen names, each
        // followed by two spaces (for example "A  B  "), into the region field and restores the
        // bar colors.
        popupWindow.setOnDismissListener {
            var string = ""
            for (i in 0 until dataList1.size){
                string += dataList1[i].name + "  "
            }
            findViewById<TextInputEditText>(R.id.province_et).setText(string)
            setStatusBarBgColor(R.color.C_transparent)
            setToolbarBackground(R.color.C_transparent)
            setTitleLeftBackground(0, R.drawable.selector_click_white_lightgray)
        }

    }

    /**
     * Size 0 fetches provinces, size 1 fetches the cities of dataList1[0], and size 2 or 3 fetches
     * the districts of dataList1[1]. With a full path, the district list is reloaded so the
     * current district can be marked.
     */
    private fun loadData() {
        if (dataList1.isEmpty()) {
            ant.run(apiService.getProvinceList(newParam()), object : Callback<List<AddressNewBean>>() {
                override fun onSuccess(data: List<AddressNewBean>?) {
                    // A null result leaves the previous list and screen untouched.
                    if (data != null) {
                        dataList.clear()
                        dataList.addAll(data)
                        initData(dataList)
                    }
                }
            })

        } else if (dataList1.size == 1) {
            val params = ParamMap()
                    .addParam("province_code", dataList1[0].code)
            ant.run(apiService.getCityList(params), object : Callback<List<AddressNewBean>>() {
                override fun onSuccess(data: List<AddressNewBean>?) {
                    if (data != null) {
                        dataList.clear()
                        dataList.addAll(data)
                        initData(dataList)
                    }
                }
            })
        } else {
            val params = ParamMap()
                    .addParam("city_code", dataList1[1].code)
            ant.run(apiService.getAreaList(params), object : Callback<List<AddressNewBean>>() {
                override fun onSuccess(data: List<AddressNewBean>?) {
                    if (data != null) {
                        dataList.clear()
                        dataList.addAll(data)
                        initData(dataList)
                    }
                }
            })
        }
    }

    /**
     * The parameter shadows the field of the same name; every caller passes that field.
     */
    private fun initData(dataList: ArrayList<AddressNewBean>) {

        // With a full path, marks only the chosen district's item as selected; at shallower levels
        // the flags are left as they came.
        if (dataList1.size == 3){
            for (i in 0 until dataList.size) {
                if (dataList1[2].code == dataList[i].code){
                    dataList[i].selectCode = true

                }else{
                    dataList[i].selectCode = false
                }
            }
        }

        // New adapters are built on each load, so the click listeners below are registered again
        // every time.
        adapter = AddressAdapter(dataList)
        adapterArea = AddressArea(context, dataList1)
        recycleSelect?.adapter = adapter
        recycleArea?.adapter = adapterArea

        // The header text and the visibility of the path row follow the depth of the path:
        // province, city, district, or none once complete.
        when {
            dataList1.isEmpty() -> {
                selectAreaText?.text = "选择省份/地区"

                recycleArea?.visibility = View.GONE
                view1?.visibility = View.GONE

                recycleSelect?.scrollToPosition(0)
            }
            dataList1.size == 1 -> {
                selectAreaText?.text = "选择城市"

                recycleArea?.visibility = View.VISIBLE
                view1?.visibility = View.VISIBLE

                recycleSelect?.scrollToPosition(0)
            }
            dataList1.size == 2 -> {
                selectAreaText?.text = "选择区/县"
                recycleArea?.visibility = View.VISIBLE
                view1?.visibility = View.VISIBLE

                recycleSelect?.scrollToPosition(0)
            }
            else -> {
                selectAreaText?.text = ""
                recycleArea?.visibility = View.VISIBLE
                view1?.visibility = View.VISIBLE

                // Scrolls to the chosen district's row; if no code matches, the list stays where
                // it is.
                for (i in 0 until dataList.size) {
                    if (dataList[i].code == dataList1[2].code) {
                        recycleSelect?.scrollToPosition(i)
                    }
                }
            }
        }

        // Tapping a path item cuts the path back to before that level: 0 clears it, 1 keeps only
        // the province, and any other position drops the district. For example, [P, C, D] tapped
        // at 1 becomes [P], and the city list is fetched.
        adapterArea?.setOnClick(object :AddressArea.OnClickListener{
            override fun onClick(position: Int) {
                when (position) {
                    0 -> {
                        dataList1.clear()
                    }
                    1 -> {
                        if (dataList1.size == 2){
                            dataList1.removeAt(1)
                        }else {
                            // Removes index 2 before index 1, so the second index is still valid.
                            dataList1.removeAt(2)
                            dataList1.removeAt(1)
                        }

                    }
                    else -> {
                        dataList1.removeAt(2)
                    }
                }
                loadData()
            }

        })
        adapter?.setOnClick(object :AddressAdapter.OnClickListener{
            override fun onClick(data: AddressNewBean) {

                // The level of the tapped item comes from its codes: no province_code means a
                // province, a province_code without a city_code means a city, and both mean a
                // district.
                if (data?.province_code.isNullOrEmpty()) {    // 第一次选择省份
                    // A new province discards any city and district chosen under the old one.
                    dataList1.clear()
                    data?.let { dataList1.add(it) }

                } else if (data?.city_code.isNullOrEmpty()) {  // 第二次选择城市
                    when {
                        dataList1.size == 1 -> data?.let { dataList1.add(it) }
                        // With a city already chosen, the new one replaces it. With a full path,
                        // the district is removed first so no district from the old city remains.
                        dataList1.size == 2 -> data?.let { dataList1.set(1,it) }
                        else -> {
                            dataList1.remove(dataList1[2])
                            data?.let {
                                dataList1.set(1, it)
                            }
                        }
                    }

                } else {   // 第三次选择区/县
                    // Appends or replaces the district, then dismisses the popup, which writes the
                    // full path into the form. The loadData call below still refetches districts
                    // for the closed popup.
                    if (dataList1.size == 2){
                        data?.let { dataList1.add(it) }
                    }else{
                        data?.let { dataList1.set(2,it) }
                    }
                    popupWindow.dismiss()
                }

                loadData()
            }
        })
    }

    /**
     * Supplies the layout that BaseActivity inflates for this screen.
     */
    override fun getLayoutId() = R.layout.activity_patient_address_detail

}

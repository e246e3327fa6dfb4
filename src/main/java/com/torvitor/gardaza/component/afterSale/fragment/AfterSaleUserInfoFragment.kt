/*
 * Collects an after-sale request for a device: patient name, phone, hospital, spare-part choice,
 * the chosen device, question types, a description and up to three photos or videos. Each edit is
 * copied into a draft read with getCatchAfterSale and written with saveCatchAfterSale under
 * "AFTER_SALE_CATCH" plus the patient id, and build() restores that draft into the views through
 * initCatch. The chosen device arrives either through onActivityResult with request 101 or through
 * SpTools keys read in onResume. On submit, checkInput validates the fields in a fixed order and
 * then startApply uploads local media to OSS on an io thread. It replaces the paths in imageList
 * with the returned URLs and sends the apply request only when every entry is an http URL; success
 * removes the draft and posts an AfterSaleEvent.
 */
package com.torvitor.gardaza.component.afterSale.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvitor.base_common.utils.CompressVideoUtils
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.common.view.AlertDialog
import com.torvitor.imageselector.utils.ImageSelector
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleDetailActivity
import com.torvitor.gardaza.component.afterSale.activity.AfterSaleProductSelectActivity
import com.torvitor.gardaza.component.afterSale.model.AfterSaleDetail
import com.torvitor.gardaza.component.afterSale.model.AfterSaleEvent
import com.torvitor.gardaza.component.afterSale.model.Questionlevel
import com.torvitor.gardaza.component.afterSale.model.getCatchAfterSale
import com.torvitor.gardaza.component.afterSale.model.saveCatchAfterSale
import com.torvitor.gardaza.component.afterSale.view.AfterSaleIntroduceDialog
import com.torvitor.gardaza.component.common.CameraActivity
import com.torvitor.gardaza.component.common.PictureActivity
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.FormatUtils
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.utils.toast
import com.torvitor.gardaza.view.MenuWindow
import com.torvitor.gardaza.view.flowlayout.StringTagAdapter
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout
import com.torvitor.gardaza.view.recycleView.ViewHolder
import com.torvitor.utils.JsonTools

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.TreeSet

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Handles clicks for the three views registered in build(): device row, submit button and
 * spare-part explanation.
 */
class AfterSaleUserInfoFragment : BaseFragment(), View.OnClickListener {
    /**
     * These four device fields keep their defaults until initCatch, onResume or
     * onActivityResult(101) fills them. product_id is only written to the draft; startApply does
     * not send it.
     */
    var product_code: String? = "0"
    var product_model: String? = "0"
    var product_id: Int? = 0
    var device_id: Int? = 0
    var question1_id: Int? = 0   //问题类型
    /**
     * Each entry is either a local file path or an http URL. startApply replaces local paths in
     * place with uploaded URLs, and the draft keeps the list as a JSON string through setImgList.
     */
    var imageList: MutableList<String> = ArrayList()
    private val questionTypeList = ArrayList<String>()
    var menuWindow: MenuWindow? = null
    /**
     * Request codes for onActivityResult; device selection uses the literal 101 instead of a named
     * field.
     */
    val REQUEST_CAMERA = 1
    val IMAGE_SELECT_REQUEST_CODE = 20
    /**
     * Read once when the fragment is created; its patient_id builds every draft key in this class.
     */
    val detail = UserUtils.getUserDetail()
    /**
     * Set only in checkInput from the radio buttons (radio_1 gives 1, otherwise 0) and then sent
     * as "is_base"; setRadio writes the draft, not this field.
     */
    var is_base = 0
    /**
     * Caps the media grid: the adapter hides the add tile at this count, and the album picker is
     * limited to the slots that remain.
     */
    private val MAX_SIZE = 3
    var pinsDevApiService = RetrofitTools.createApi(PinsDevApiService::class.java)
    override fun getLayoutId(): Int = R.layout.fragment_after_sale_user_info

    /**
     * Order matters here. initImageSelect creates menuWindow before the adapter's add tile can
     * show it. initCatch fills the EditTexts and radio buttons before the TextWatchers and the
     * radio listener are attached, so restoring the draft does not write it straight back.
     */
    override fun build() {
        initStepView()
        initImageSelect()
        requireView().findViewById<RelativeLayout>(R.id.rl_device).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_active).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_explain).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerImage).layoutManager =
            GridLayoutManager(context, 3)
        // getItemId returns the adapter position, so the stable ids are the cell positions.
        adapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerImage).adapter = adapter
        initCatch()

        requireView().findViewById<EditText>(R.id.et_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                // Every change to the text rewrites the whole draft through the matching set*
                // helper, so the draft always holds the latest typed value.
                setPatientName(s.toString())
            }
        })

        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setPatientTel(s.toString())
            }
        })

        requireView().findViewById<EditText>(R.id.et_hospital).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setHospital(s.toString())
            }
        })

        requireView().findViewById<EditText>(R.id.editText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                setDescribe(s.toString())


            }
        })

        // Only radio_1 maps to 1; any other checked id, in practice radio_2, is stored as 0.
        requireView().findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { _, checkedId ->
                //通过回调的第二个参数checkedId检查那个按钮被选中了
                if (checkedId == R.id.radio_1) {
                    setRadio(1)
                } else {
                    setRadio(0)
                }
            }

    }

    /**
     * A device choice can also be passed in through four SpTools keys. It is applied only when
     * both ids are non-zero and both strings are non-empty. The keys are then removed so the same
     * choice is not applied again on the next resume.
     */
    override fun onResume() {
        super.onResume()
        val saveMineID = SpTools.getInt("KEY_AFTERSALE_SAVE_MINE_ID", 0)
        val saveProductID = SpTools.getInt("KEY_AFTERSALE_SAVE_PRODUCT_ID", 0)
        val saveProductModel = SpTools.getString("KEY_AFTERSALE_SAVE_PRODUCT_MODEL", "")
        val saveProductCode = SpTools.getString("KEY_AFTERSALE_SAVE_PRODUCT_CODE", "")

        if (saveMineID != 0 && saveProductID != 0 && saveProductModel.isNotEmpty() && saveProductCode.isNotEmpty()) {
            // Writes the device into the draft first so that initCatch restores it if the fragment
            // is rebuilt.
            setProductInfo(saveProductCode, saveProductModel, saveProductID, saveMineID)
            device_id = saveMineID
            requireView().findViewById<TextView>(R.id.tv_device).text = saveProductModel
            product_code = saveProductCode
            product_id = saveProductID
            product_model = saveProductModel
            SpTools.remove("KEY_AFTERSALE_SAVE_MINE_ID")
            SpTools.remove("KEY_AFTERSALE_SAVE_PRODUCT_ID")
            SpTools.remove("KEY_AFTERSALE_SAVE_PRODUCT_MODEL")
            SpTools.remove("KEY_AFTERSALE_SAVE_PRODUCT_CODE")

        }
    }

    /**
     * Like the other set* helpers, this loads the latest saved draft, changes one field and saves
     * it back, so fields set by the other helpers are kept.
     */
    private fun setDescribe(text: String) {
        val key = "AFTER_SALE_CATCH" + detail.patient_id
        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.describe = text
        saveCatchAfterSale(key, catchUserInfo)
    }


    /**
     * The parameter shadows the is_base field; only the draft value changes here.
     */
    private fun setRadio(is_base: Int) {
        val key = "AFTER_SALE_CATCH" + detail.patient_id
        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.is_base = is_base
        saveCatchAfterSale(key, catchUserInfo)
    }

    private fun setHospital(text: String) {
        val key = "AFTER_SALE_CATCH" + detail.patient_id
        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.operation_hospital = text
        saveCatchAfterSale(key, catchUserInfo)
    }

    private fun setPatientTel(text: String) {
        val key = "AFTER_SALE_CATCH" + detail.patient_id

        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.telephone = text
        saveCatchAfterSale(key, catchUserInfo)

    }

    private fun setPatientName(text: String) {
        val key = "AFTER_SALE_CATCH" + detail.patient_id

        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.patient_name = text
        saveCatchAfterSale(key, catchUserInfo)
    }

    /**
     * Restores the draft into the form. Empty patient id, name and phone are first filled from the
     * user profile (patientId, patient_name, patient_tel) and saved back, so the draft is complete
     * before any view is filled.
     */
    private fun initCatch() {
        val key = "AFTER_SALE_CATCH" + detail.patient_id
        val localCatchUserInfo = getCatchAfterSale(key)
        // 缓存中为空的患者信息用当前用户资料补全
        if (localCatchUserInfo.patient_id.isEmpty()) {
            localCatchUserInfo.patient_id = detail.patientId ?: ""
        }
        if (localCatchUserInfo.patient_name.isEmpty()) {
            localCatchUserInfo.patient_name = detail.patient_name ?: ""
        }
        if (localCatchUserInfo.telephone.isEmpty()) {
            localCatchUserInfo.telephone = detail.patient_tel ?: ""
        }

        saveCatchAfterSale(key, localCatchUserInfo)
        if (localCatchUserInfo.patient_name.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.et_name)
                .setText(localCatchUserInfo.patient_name)

        }
        if (localCatchUserInfo.telephone.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.et_phone)
                .setText(localCatchUserInfo.telephone)
        }
        if (localCatchUserInfo.operation_hospital.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.et_hospital)
                .setText(localCatchUserInfo.operation_hospital)

        }
        // Only 0 and 1 check a button; any other stored value leaves both unchecked, which
        // checkInput then rejects.
        if (localCatchUserInfo.is_base == 0) {
            requireView().findViewById<RadioButton>(R.id.radio_2).isChecked = true
        }
        if (localCatchUserInfo.is_base == 1) {
            requireView().findViewById<RadioButton>(R.id.radio_1).isChecked = true
        }
        // The device is restored only when all four device values are present, which matches the
        // check in onResume.
        if (localCatchUserInfo.product_model.isNotEmpty() && localCatchUserInfo.product_code.isNotEmpty() && localCatchUserInfo.mine_id > 0 && localCatchUserInfo.product_id > 0) {
            requireView().findViewById<TextView>(R.id.tv_device).text =
                localCatchUserInfo.product_model
            product_id = localCatchUserInfo.product_id
            device_id = localCatchUserInfo.mine_id
            product_model = localCatchUserInfo.product_model
            product_code = localCatchUserInfo.product_code
        }
        if (localCatchUserInfo.describe.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.editText)
                .setText(localCatchUserInfo.describe)
        }
        // The JSON is appended to imageList before the RecyclerView lays out; if it cannot be
        // parsed, the error is swallowed and the grid starts empty.
        if (!localCatchUserInfo.imageList.isNullOrEmpty()) {
            try {
                imageList.addAll(
                    JsonTools.fromJsonToList(
                        localCatchUserInfo.imageList, String::class.java
                    )
                )
            } catch (_: Exception) {
            }
        }
        // Question types are loaded last because restoring their selection reads question_types
        // from the draft saved above.
        getQuestionType()
    }


    private fun initStepView() {
        requireView().findViewById<FrameLayout>(R.id.fl_step_view).removeAllViews()
        // The step view comes from the host activity, so this cast requires
        // AfterSaleDetailActivity as host; the container is cleared first so it holds only this
        // one view.
        requireView().findViewById<FrameLayout>(R.id.fl_step_view).addView((activity as AfterSaleDetailActivity).getStepView())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_device -> {
                val intent = Intent(activity, AfterSaleProductSelectActivity::class.java)
                // Started on the activity with code 101; the result extras DEVICEINFO_CODE,
                // DEVICEINFO_MODEL, PRODUCT_ID and DEVICE_ID are read in onActivityResult.
                activity?.startActivityForResult(intent, 101)
            }
            R.id.tv_active -> checkInput()
            R.id.ll_explain -> {
                AfterSaleIntroduceDialog(context, "是否需要备品说明").show()
            }
        }
    }

    /**
     * Fetches the question levels, shows their dc_displayname values as selectable tags, and
     * re-selects the tags whose names are in the draft's question_types. An empty or null response
     * leaves the tags untouched.
     */
    private fun getQuestionType() {
        ant.run(pinsDevApiService.afterSaleQuestion(),
            object : Callback<List<Questionlevel?>?>() {
                override fun onSuccess(value: List<Questionlevel?>?) {
                    if (value == null || value.isEmpty()) {
                        return
                    }
                    this@AfterSaleUserInfoFragment.questionTypeList.clear()
                    value.forEach {
                        this@AfterSaleUserInfoFragment.questionTypeList.add(it?.dc_displayname!!)
                    }
                    val key = "AFTER_SALE_CATCH" + detail.patient_id

                    // Saved selections are matched by display name, not by position. For example,
                    // a saved "B" with the list ["A","B","C"] selects index 1 even if the server
                    // order changed. TreeSet keeps the indexes sorted and unique.
                    val list = TreeSet<Int>()
                    getCatchAfterSale(key).question_types.forEach {
                        list.add(questionTypeList.indexOf(it))
                    }

                    requireView().findViewById<TagFlowLayout>(R.id.question_type).adapter =
                        StringTagAdapter(
                            questionTypeList,
                            true
                        )
                    requireView().findViewById<TagFlowLayout>(R.id.question_type).adapter?.setSelectedList(
                        list
                    )
                }
            })
        // Set at once, not inside onSuccess, so clicks are tracked even before the response
        // arrives; returning true marks the click as handled.
        requireView().findViewById<TagFlowLayout>(R.id.question_type)
            .setOnTagClickListener { _, _, _ ->
                setQuestion()
                true
            }
    }

    /**
     * Saves the current tag selection after every tag click, so the draft follows the selection.
     */
    private fun setQuestion() {
        val key = "AFTER_SALE_CATCH" + detail.patient_id

        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.question_types =
            requireView().findViewById<TagFlowLayout>(R.id.question_type).getSelectedList()
        saveCatchAfterSale(key, catchUserInfo)
    }

    /**
     * resetState clears earlier red marks, then the fields are checked in this order: name, phone
     * present, phone format, spare-part choice, device, at least one question type, no emoji in
     * the description. The first failure turns its label red, shows a toast and returns, so at
     * most one field is marked at a time. Hospital, description text and media are not required
     * here.
     */
    private fun checkInput() {
        resetState()
        val name = requireView().findViewById<EditText>(R.id.et_name).text.toString()
        if (name.isEmpty()) {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_name),
                requireView().findViewById(R.id.view_name),
                false
            )
            toast(this, "请完成必填项")
            return
        } else {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_name),
                requireView().findViewById(R.id.view_name),
                true
            )
        }

        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
        if (phone.isEmpty()) {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_phone),
                requireView().findViewById(R.id.view_phone),
                false
            )
            toast(this, "请完成必填项")
            return
        } else {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_phone),
                requireView().findViewById(R.id.view_phone),
                true
            )
        }
        // An empty phone is caught above, so this format check only runs on non-empty input.
        if (!FormatUtils.checkTelephoneNumber(
                requireView().findViewById<EditText>(R.id.et_phone).text.toString()
            )
        ) {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_phone),
                requireView().findViewById(R.id.view_phone),
                false
            )
            toast(this, "请填写正确的手机号")
            return
        } else {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_phone),
                requireView().findViewById(R.id.view_phone),
                true
            )
        }

        // is_base is taken from the radio buttons at submit time, not from the draft.
        if (!requireView().findViewById<RadioButton>(R.id.radio_1).isChecked && !requireView().findViewById<RadioButton>(
                R.id.radio_2
            ).isChecked
        ) {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_need_backup),
                null,
                false
            )
            toast(this, "请完成必填项")
            return
        } else if (requireView().findViewById<RadioButton>(R.id.radio_1).isChecked) {
            is_base = 1
        } else {
            is_base = 0
        }
        setInputState(
            requireView().findViewById<TextView>(R.id.tv_need_backup),
            null,
            true
        )

        // The device is judged by the text in tv_device, which initCatch, onResume and
        // onActivityResult set together with the product fields.
        val device = requireView().findViewById<TextView>(R.id.tv_device).text.toString()
        if (device.isEmpty()) {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_device_head),
                requireView().findViewById(R.id.view_device),
                false
            )

            toast(this, "请完成必填项")
            return
        } else {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_device_head),
                requireView().findViewById(R.id.view_device),
                true
            )
        }

        if (requireView().findViewById<TagFlowLayout>(R.id.question_type).getSelectedList<String>().isNullOrEmpty()) {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_question_type),
                null,
                false
            )

            toast(this, "请完成必填项")
            return
        } else {
            setInputState(
                requireView().findViewById<TextView>(R.id.tv_question_type),
                null,
                true
            )
        }
        val containsEmoji = UiUtils.containsEmoji(
            requireView().findViewById<EditText>(R.id.editText).text.toString()
        )
        // Blocks the submit when the description contains an emoji; nothing is marked red for this
        // case.
        if (containsEmoji) {
            toast(this, "不支持输入表情符号")
            return
        }
        startApply()
    }

    private fun startApply() {
        // Ignores rapid repeated taps so that one tap does not start two uploads and requests.
        if (UiUtils.isFastClick()) {
            return
        }
        // All text values are read from the views at submit time; the draft is not used here.
        val params = ParamMap()
        params.put("patient_id", userId)
        params.put(
            "patient_name",
            requireView().findViewById<EditText>(R.id.et_name).text.toString()
        )
        params.put(
            "telephone",
            requireView().findViewById<EditText>(R.id.et_phone).text.toString()
        )
        params.put(
            "operation_hospital",
            requireView().findViewById<EditText>(R.id.et_hospital).text.toString()
        )
        params.put("is_base", is_base)
        params.put("product_code", product_code)

        params.put(
            "question_types",
            requireView().findViewById<TagFlowLayout>(R.id.question_type).getSelectedList<String>()
        )
        params.put(
            "describe",
            requireView().findViewById<EditText>(R.id.editText).text.toString()
        )
        params.put("mine_id", device_id)
        params.put("model", product_model)

        // subscribeOn  代表上游所在线程或所属线程池 代表Observable对象所在线程
        val urlObservable = Observable.just(imageList).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io()).observeOn(Schedulers.io())

        // Walks imageList by index: http entries were uploaded by an earlier submit and are
        // skipped, empty entries are skipped, and a path whose file no longer exists is set to ""
        // so the check in flatMap stops the request.
        val uploadObservable = urlObservable.map { item ->
            for (i in item.indices) {
                // 只需要处理 imageList 中不是 http 开头的部分 item[i]
                if (item[i].startsWith("http")) {
                    continue
                }
                if (item[i].isEmpty()) {
                    continue
                }
                if (!File(item[i]).exists()) {
                    item[i] = ""
                    continue
                }
                // The extension is the text after the last dot, and spaces are removed from the
                // device name. For example, user id 42 on "Xiaomi Mi 9" uploading
                // "/sdcard/a.b.mp4" gives "42_XiaomiMi9_<millis>.mp4" under
                // product-repair/test-or-prod/42/<formatted date>.
                val arr = item[i].split(".")
                var phoneModel = "${Build.MANUFACTURER}${Build.MODEL}"
                phoneModel = phoneModel.filterNot { it.isWhitespace() }// Android 设备名
                try {
                    val subFolders = arrayOf(
                        "product-repair",
                        if (RemoteSettingUtils.isTest()) "test" else "prod",
                        UserUtils.getUserId(),
                        DateFormatUtils.format(System.currentTimeMillis())
                    )
                    val filename = "${UserUtils.getUserId()}_${phoneModel}_${System.currentTimeMillis()}.${arr[arr.size - 1]}"
                    val s = PinsOssManager.getInstance().uploadFile(
                        item[i], OSSBucketFolder.PRPatientData, subFolders, arrayOf<String>(), filename, ""
                    )
                    // Removing and then inserting at the same index swaps the path for the URL in
                    // place, so the order and the loop indexes stay unchanged.
                    item.removeAt(i)
                    item.add(i, s)
                } catch (e: Exception) {
                    // On an upload error, shows a dialog on the UI thread and leaves the loop.
                    // Entries uploaded so far keep their URLs, so pressing submit again uploads
                    // only the rest.
                    activity?.runOnUiThread {
                        AlertDialog.showDialog(context as Activity, "上传失败,请点击“提交”按钮重新上传")
                            .setOkLabel("关闭")
                    }
                    return@map
                }
            }

        }.flatMap {
            // Sends the request only when every entry is a non-empty http URL. Otherwise it emits
            // nothing, so "url" is never added and onComplete reports the failure.
            for (s in imageList) {
                if (s.isEmpty() || !s.startsWith("http")) {
                    return@flatMap Observable.empty<HttpResponse<AfterSaleDetail>>()
                }
            }
            // Sent as a JSON array of the uploaded URLs, read from imageList after the map has
            // replaced the paths.
            params.addParam("url", JsonTools.toString(imageList))
            pinsDevApiService.afterSaleApply(params)
        }

        ant.run(uploadObservable, object : Callback<AfterSaleDetail?>() {
            // A null body is ignored. On success the draft is removed so the next request starts
            // empty, the new id is handed to the host activity, and the event is posted.
            override fun onSuccess(value: AfterSaleDetail?) {
                if (value == null) {
                    return
                }
                val key = "AFTER_SALE_CATCH" + detail.patient_id

                SpTools.remove(key)
                (activity as AfterSaleDetailActivity).id = value.id
                refreshOrder()
            }

            override fun onComplete() {
                // params lacks "url" only when flatMap returned empty before addParam, that is,
                // when some entry was not uploaded.
                if (!params.containsKey("url")) {
                    AlertDialog.showDialog(context as Activity, "上传失败，请重新上传")
                }
            }
        })
    }

    /**
     * Posts an AfterSaleEvent on the default EventBus.
     */
    fun refreshOrder() {
        EventBus.getDefault().post(AfterSaleEvent())
    }

    /**
     * Returns all five labels to their normal colours before validation. Here view_need_backup is
     * reset too, while checkInput passes null for it.
     */
    private fun resetState() {
        setInputState(
            requireView().findViewById<TextView>(R.id.tv_name),
            requireView().findViewById(R.id.view_name),
            true
        )
        setInputState(
            requireView().findViewById<TextView>(R.id.tv_phone),
            requireView().findViewById(R.id.view_phone),
            true
        )
        setInputState(
            requireView().findViewById<TextView>(R.id.tv_need_backup),
            requireView().findViewById(R.id.view_need_backup),
            true
        )
        setInputState(
            requireView().findViewById<TextView>(R.id.tv_device_head),
            requireView().findViewById(R.id.view_device),
            true
        )
        setInputState(
            requireView().findViewById<TextView>(R.id.tv_question_type),
            null,
            true
        )
    }

    /**
     * false shows the label, and the underline if one is given, in C_FF4E3A; true restores the
     * C_313233 label and the C_E8E8E8 underline. A null view2 changes only the label.
     */
    private fun setInputState(view1: TextView, view2: View?, isSuccess: Boolean) {
        if (!isSuccess) {
            view1.setTextColor(resources.getColor(R.color.C_FF4E3A))
            view2?.setBackgroundResource(R.color.C_FF4E3A)
        } else {
            view1.setTextColor(resources.getColor(R.color.C_313233))
            view2?.setBackgroundResource(R.color.C_E8E8E8)
        }

    }

    /**
     * Builds the two-item popup shown from the grid's add tile: camera capture or album picking.
     * Both start on the activity, and their results come back through onActivityResult.
     */
    private fun initImageSelect() {
        menuWindow = MenuWindow(context as Activity?)
        menuWindow!!.addButton("拍摄") {
            menuWindow!!.dismiss()
            val intent = Intent(activity, CameraActivity::class.java)
            // Values passed as is to CameraActivity as P_FEATURE and P_DURATION.
            intent.putExtra("P_FEATURE", 259)
            intent.putExtra("P_DURATION", 180)
            activity?.startActivityForResult(intent, REQUEST_CAMERA)
        }
        menuWindow!!.addButton("从相册选择") {
            menuWindow!!.dismiss()
            // The maximum is computed when the button is tapped, so with one item already added
            // the picker allows two more.
            ImageSelector.builder().useCamera(false).setMediaType(0)
                .setMaxSelectCount(MAX_SIZE - imageList.size).start(
                    activity, IMAGE_SELECT_REQUEST_CODE, 180
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored for all three request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == IMAGE_SELECT_REQUEST_CODE) {
            val result = data?.getStringArrayListExtra("select_result")
            if (result != null) {
                compressReturnVideo(result)
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // Camera results must carry data, because data!! throws otherwise; a missing path is
            // passed on as "".
            val cpmAssemblePath = data!!.getStringExtra("path")
            val arrayList = ArrayList<String>()
            arrayList.add(cpmAssemblePath ?: "")
            compressReturnVideo(arrayList)
        } else if (requestCode == 101) {
            // Missing extras fall back to "" and 0. The new device is written to the draft and the
            // question type id is reset to 0.
            product_code = data?.extras?.getString("DEVICEINFO_CODE") ?: ""
            product_model = data?.extras?.getString("DEVICEINFO_MODEL") ?: ""
            product_id = data?.extras?.getInt("PRODUCT_ID") ?: 0
            device_id = data?.extras?.getInt("DEVICE_ID") ?: 0
            requireView().findViewById<TextView>(R.id.tv_device).text = product_model
            question1_id = 0
            setProductInfo(product_code!!, product_model!!, product_id!!, device_id!!)
        }
        // Runs for every OK result; for media, compressReturnVideo adds the items later and
        // notifies again.
        adapter.notifyDataSetChanged()
    }

    private fun setProductInfo(
        product_code: String,
        product_model: String,
        product_id: Int,
        mine_id: Int
    ) {
        val key = "AFTER_SALE_CATCH" + detail.patient_id

        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.product_code = product_code
        catchUserInfo.product_model = product_model
        catchUserInfo.product_id = product_id
        catchUserInfo.mine_id = mine_id
        saveCatchAfterSale(key, catchUserInfo)
    }

    /**
     * When imageList has fewer than MAX_SIZE items, cell 0 is an add tile and media start at cell
     * 1; when full, there is no add tile. For example, 2 items give 3 cells: cell 0 is add, cell 1
     * is imageList[0] and cell 2 is imageList[1]; 3 items map cell i to imageList[i].
     */
    var adapter: RecyclerView.Adapter<ViewHolder> =
        object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_grid_photo_aftersale, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, cp: Int) {
                val ivPhoto = holder.get<ImageView>(R.id.iv_photo)
                val ivDelete = holder.get<ImageView>(R.id.iv_delete)
                val ivVideo = holder.get<ImageView>(com.netease.nim.uikit.R.id.iv_video)
                var position = cp

                if (position == 0 && imageList.size < MAX_SIZE) {
                    UiUtils.hide(ivDelete)
                    UiUtils.hide(ivVideo)
                    ivPhoto.setImageResource(R.mipmap.ic_add_picture2)
                    // The camera, audio and storage permissions are requested first; the count is
                    // checked again in the callback before the menu is shown.
                    ivPhoto.setOnClickListener {
                        val util = PermissionUtils()
                        //调用setListener方法进行授权监听回调
                        util.setListener { isSuccess: Boolean ->
                            if (isSuccess) {
                                if (imageList.size >= MAX_SIZE) {
                                    showToast("最多只能提交" + MAX_SIZE + "个图片/视频")
                                    return@setListener
                                }

                                UiUtils.hideInputMethod(
                                    context,
                                    activity?.currentFocus
                                )
                                // Hides the keyboard first, then shows the menu over the
                                // fragment's contentView.
                                menuWindow?.show(contentView)
                            }
                        }
                        util.checkPermission(activity!!, util.AUDIO_CAMERA_STORAGE)
                    }
                } else {
                    if (imageList.size != MAX_SIZE) {
                        // Shifts past the add tile, which exists only when the list is not full.
                        position--
                    }
                    ImageUtils.display(ivPhoto, imageList[position])

                    ivPhoto.setOnClickListener {
                        val intent = Intent(context, PictureActivity::class.java)
                        intent.putExtra("path", imageList[position])
                        context.startActivity(intent)
                    }
                    UiUtils.show(ivDelete)
                    // Paths containing "mp4" get the video overlay.
                    if (imageList[position].contains("mp4")) {
                        UiUtils.show(ivVideo)
                    } else {
                        UiUtils.hide(ivVideo)
                    }
                    // After confirmation, an http entry is also deleted from OSS. The item is
                    // removed, the draft is updated and every cell is rebound, so the positions
                    // captured by the other click listeners are refreshed.
                    ivDelete.setOnClickListener {
                        AlertDialog.showDialog(
                            context as Activity, "确定删除吗？"
                        ) {
                            val path = imageList[position]
                            if (path.contains("http")) {
                                deleteRecord(path)
                            }
                            imageList.removeAt(position)
                            setImgList(imageList)
                            notifyDataSetChanged()
                            true

                        }
                    }
                }
            }

            override fun getItemCount(): Int {
                // For example, with MAX_SIZE 3: 0, 1 or 2 items give 1, 2 or 3 cells (with the add
                // tile), and 3 items give 3 cells.
                return if (imageList.size <= MAX_SIZE - 1) {
                    imageList.size + 1
                } else {
                    imageList.size
                }
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }
        }

    /**
     * Files whose last extension contains jpg, jpeg or png, in any case, are kept as they are, and
     * everything else is passed through video compression. This runs off the UI thread; the list,
     * the draft and the adapter are updated on the UI thread.
     */
    private fun compressReturnVideo(data: java.util.ArrayList<String>) {
        val progress = ProgressDialog.show(
            activity, "", "视频处理中，请稍后", true
        )
        ThreadUtils.runOnNewThread {
            val added = ArrayList<String>()
            for (i in data) {
                // For example, "photo.JPG" has the extension "JPG" and is kept, while "clip.mp4"
                // goes through CompressVideoUtils.compressVideo.
                val arr = i.split(".")
                if (arr[arr.size - 1].contains("jpg", true) || arr[arr.size - 1].contains("jpeg", true) || arr[arr.size - 1].contains(
                        "png", true
                    )
                ) {
                    added.add(i)
                    continue
                }
                val compressVideo = CompressVideoUtils.compressVideo(context, i)
                added.add(compressVideo)
            }
            // imageList, the draft and the adapter are changed only here on the UI thread; the
            // worker thread builds a separate list.
            activity?.runOnUiThread {
                imageList.addAll(added)
                setImgList(imageList)
                progress.dismiss()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Stores the list as a JSON string, which initCatch parses back with JsonTools.fromJsonToList.
     */
    private fun setImgList(imageList: MutableList<String>) {
        val key = "AFTER_SALE_CATCH" + detail.patient_id

        val catchUserInfo = getCatchAfterSale(key)
        catchUserInfo.imageList = JsonTools.toString(imageList)
        saveCatchAfterSale(key, catchUserInfo)
    }

    /**
     * Runs in GlobalScope, so it is not tied to the fragment's lifetime. The result is only
     * logged; the list was already updated by the caller.
     */
    private fun deleteRecord(url: String) {
        GlobalScope.launch {
            PinsOssManager.getInstance().deleteRecord(
                url, OSSBucketFolder.PRPatientData
            ) {
                if (it) {
                    LogUtils.log("删除成功")
                } else {
                    LogUtils.log("删除失败")
                }
            }
        }
    }
}

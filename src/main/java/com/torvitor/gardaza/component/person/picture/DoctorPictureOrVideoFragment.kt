/*
 * Shows one user's pictures or videos in a two-column grid and lets the user add, delete, rename,
 * re-date and open them. Every change goes to the server first, and the grid is rebuilt by
 * initData, which reloads the full list, keeps only the entries of the current mediaType and hands
 * the result to the adapter. Adding runs from a permission check to a camera or gallery menu, then
 * onActivityResult, optional video compression, a sequential OSS upload in startUpload and one
 * addPicture request. The adapter's callbacks index into imageDataList, and the upload paths share
 * loadingView and isUploading.
 */
package com.torvitor.gardaza.component.person.picture

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.codbking.widget.bean.DateType
import com.torvitor.base_common.utils.CompressVideoUtils
import com.torvitor.base_oss.oss.OSSBucketFolder
import com.torvitor.base_oss.oss.PinsOssManager
import com.torvitor.cameralibrary.util.FileUtil
import com.torvitor.common.view.AlertDialog
import com.torvitor.imageselector.utils.ImageSelector
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseFragment
import com.torvitor.gardaza.component.common.CameraActivity
import com.torvitor.gardaza.component.common.VideoPlayNewActivity
import com.torvitor.gardaza.component.person.picture.business.EventPictureRefresh
import com.torvitor.gardaza.component.person.picture.business.MediaTypeCode
import com.torvitor.gardaza.component.person.picture.business.PictureBean
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.gardaza.utils.PermissionUtils
import com.torvitor.gardaza.utils.SysUtils
import com.torvitor.gardaza.utils.ThreadUtils
import com.torvitor.gardaza.utils.UiUtils
import com.torvitor.gardaza.view.MenuWindow
import com.torvitor.gardaza.view.codbking.DatePickDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_pciture_or_video.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class DoctorPictureOrVideoFragment : BaseFragment() {

    lateinit var adapter: MyPictureOrVideoAdapter

    /**
     * Default mode, overwritten in build from the TYPE argument before the adapter is created,
     * because the adapter receives it at construction.
     */
    var mediaType = MediaTypeCode.PICTURE

    private var canSelect = false

    /**
     * 上传中标志位
     */
    var isUploading = false

    /**
     * 菜单弹框
     */
    var menuWindow: MenuWindow? = null

    /**
     * Replaced by a new list in updateView rather than filled in place, so the adapter only sees
     * changes through setData; the edit, delete and click callbacks all read from this field.
     */
    var imageDataList: MutableList<PictureBean> = mutableListOf()

    /**
     * Compared in onActivityResult to tell a camera result from a gallery result.
     */
    val REQUEST_CAMERA = 0x1

    val IMAGE_SELECT_REQUEST_CODE = 0x14

    /**
     * Upper limit for a gallery pick in picture mode; video mode allows one file.
     */
    private val MAX_SIZE = 9
    override fun getLayoutId(): Int {
        return R.layout.fragment_pciture_or_video
    }

    private var SHOW_EDIT: Boolean = true

    /**
     * Passed to the adapter and also decides in clickItem whether adapter positions are shifted by
     * one.
     */
    private var canUpload: Boolean = true

    /**
     * The order matters: mediaType must be read before the adapter is built, the adapter must
     * exist before initData's response reaches updateView, and initImageSelect must create
     * menuWindow before addItem can show it.
     */
    override fun build() {
        arguments?.let {
            mediaType = it.getInt(MediaTypeCode.TYPE, MediaTypeCode.PICTURE)
        }
        recyclerview.layoutManager = GridLayoutManager(activity, 2)
        adapter = MyPictureOrVideoAdapter(
                activity?.applicationContext!!,
                imageDataList,
                SHOW_EDIT,
                canSelect,
                canUpload,
                mediaType
        )
        recyclerview.adapter = adapter
        // 设置回调
        adapter.apply {
            addItemCallback = ::addItem
            deleteItemCallback = ::deleteItem
            editNameCallback = ::editName
            editTimeCallback = ::editTime
            clickItemCallback = ::clickItem
        }

        initData()
        initImageSelect()
        // Registering makes onUpload receive refresh events.
        SysUtils.registerEvent(this)
        LogUtils.log("glide加载图片缓存路径：${FileUtils.getSdCardCachePath("/glide")}")
    }

    /**
     * Any EventPictureRefresh triggers a full reload from the server.
     */
    @Subscribe
    fun onUpload(upload: EventPictureRefresh) {
        initData()
    }

    fun initData() {
        // The list is emptied and refilled only in onSuccess.
        val url = RemoteSettingUtils.getMainUrl() +
                "api3/v1/picture/getPatientPicture/" + userId
        Ant.fly(context, apiService.pictureGetPaitientPicture(url),
                object : Callback<List<PictureBean>>() {
                    override fun onSuccess(data: List<PictureBean>) {
                        imageDataList.clear()
                        updateView(data)
                    }

                })
    }

    /**
     * A null response leaves the list and adapter unchanged. Picture mode drops type 102 entries
     * and video mode drops type 101 entries, so a response of types [101, 102, 101] shows two
     * items in picture mode.
     */
    private fun updateView(data: List<PictureBean>?) {
        data ?: return
        imageDataList = data.toMutableList()
        val iterator = imageDataList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (mediaType == MediaTypeCode.PICTURE) {
                if (next.picture_type == 102) {
                    iterator.remove()
                }
            } else {
                if (next.picture_type == 101) {
                    iterator.remove()
                }
            }

        }
        adapter.setData(imageDataList)

    }

    /**
     * 添加项目,弹出拍照和相册选择
     */
    private fun addItem(index: Unit) {
        // The menu opens only when the permission callback reports success; a denial does nothing.
        val auth = PermissionUtils()
        // 授权成功后，进入界面
        auth.setListener { b ->
            if (b) {
                UiUtils.hideInputMethod(context, activity?.currentFocus)
                menuWindow?.show(contentView)
            }
        }
        auth.checkPermission(requireActivity(), auth.AUDIO_CAMERA_STORAGE)
    }

    /**
     * 删除指定项目
     * @param index 位置
     */
    private fun deleteItem(index: Int) {
        // Nothing is deleted until the user confirms in the dialog.
        val dialog = AlertDialog.showDialog(context, "确认删除吗？")
        dialog.showCancelButton(true)
        dialog.setOnOkShowCancelListener {
            // Adapter positions are one ahead of imageDataList here, so position 1 maps to element
            // 0.
            val item = imageDataList[index - 1]
            val url = RemoteSettingUtils.getMainUrl() +
                    "api3/v1/picture/deletePicture/" + item.id
            Ant.fly(context, apiService.pictureDeletePicture(url),
                    object : Callback<Any>() {
                        override fun onSuccess(data: Any) {
                            // 删除阿里云上面的文件记录
                            deleteRecord(item)
                            // The server record is removed first; only after that succeeds is the
                            // OSS file deleted and the list reloaded, and the reload does not wait
                            // for the OSS result.
                            initData()
                        }

                    })
            true
        }
    }

    /**
     * 删除阿里云上文件记录
     */
    private fun deleteRecord(item: PictureBean) {
        // Runs in the background; the OSS outcome is only logged and does not affect the list.
        GlobalScope.launch {
            PinsOssManager.getInstance()
                    .deleteRecord(item.file_src, OSSBucketFolder.PRPicture) {
                        if (it) {
                            LogUtils.log("删除成功")
                        } else {
                            LogUtils.log("删除失败")
                        }
                    }
        }
    }

    /**
     * 编辑名称
     * @param index 位置
     */
    private fun editName(index: Int) {
        // Uses the same one-position offset as deleteItem.
        val item = imageDataList[index - 1]
        PopWindowAddNoteDialog(
                context,
                item.message
        ).apply {
            show(this@DoctorPictureOrVideoFragment.context as FragmentActivity) {
                // A null or empty name is ignored, so the old name stays.
                if (it.isNullOrEmpty()) {
                    return@show
                }

                // The local item is changed before the request; the reload after a successful
                // update replaces it with the server's copy.
                item.message = it

                updateItem(item)
            }
        }
    }

    /**
     * 编辑时间
     * @param index 位置
     */
    private fun editTime(index: Int) {
        val nowYear: Int = Calendar.getInstance()[Calendar.YEAR]

        val item = imageDataList[index - 1]
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val dialog = DatePickDialog(context)
        //设置最小年份 限制
        dialog.setNowToMiniYear(102)
        dialog.setMessageFormat("yyyy-MM-dd HH:mm")
        //设置类型 Only supports year, month, day, hour, and minute
        dialog.setType(DateType.TYPE_YMDHM)
        //设置起始时间
        item.picture_date?.let {
            dialog.setStartDate(it)
        }
        //设置回调
        dialog.setOnSureLisener {
            // The picked value is stored on the item and sent at once through updateItem.
            item.picture_date = it
            updateItem(item)
        }
        dialog.show()


    }

    /**
     * Sends id, message, date and user id together, so every edit rewrites all three fields on the
     * server; only success triggers a reload.
     */
    private fun updateItem(item: PictureBean) {
        ant.run(apiService.updateImageOrVideo(ParamMap().apply {
            addParam("id", item.id)
            addParam("message", item.message)
            addParam("picture_date", item.picture_date)
            addParam("user_id", userId)
        }), object : Callback<Any>() {
            override fun onSuccess(data: Any) {
                initData()
            }
        })
    }

    /**
     * 点击项目
     * @param index 位置
     */
    private fun clickItem(index: Int) {
        // 跳转至预览界面
        val realIndex = if (canUpload) index - 1 else index
        // With canUpload true, adapter position 3 opens element 2; with it false, position 3 opens
        // element 3.
        if (mediaType == MediaTypeCode.PICTURE) {
            val intent = Intent(context, DoctorPicturePreviewActivity::class.java)
            val resultList = ArrayList<PictureBean>()
            // The whole filtered list goes to the preview together with the start position.
            resultList.addAll(imageDataList)
            intent.putExtra("P_PICTURE", resultList)
            intent.putExtra("P_POSITION", realIndex)
            intent.putExtra("P_EDIT", SHOW_EDIT)
            startActivity(intent)
        } else {
            val intent = Intent(context, VideoPlayNewActivity::class.java)
            // Video mode plays only the clicked file's file_src.
            intent.putExtra("path", imageDataList[realIndex].file_src)
            context.startActivity(intent)
        }

    }

    /**
     * 初始化图片选择
     */
    private fun initImageSelect() {
        menuWindow = MenuWindow(context)


        // Both buttons close the menu before starting their screen.
        menuWindow!!.addButton("拍摄") {
            menuWindow!!.dismiss()
            val takePhoto = Intent(activity, CameraActivity::class.java)
            // Video mode sends an extra duration value to CameraActivity; picture mode sends only
            // the feature flag.
            if (mediaType == MediaTypeCode.VIDEO) {
                takePhoto.putExtra("P_FEATURE", 258)
                takePhoto.putExtra("P_DURATION", 2147483)
            } else {
                takePhoto.putExtra("P_FEATURE", 257)
            }

            // Started through the hosting activity with REQUEST_CAMERA.
            activity?.startActivityForResult(takePhoto, REQUEST_CAMERA)
        }

        menuWindow!!.addButton("从相册选择") {
            menuWindow!!.dismiss()
            val selector = ImageSelector.builder()
                    .useCamera(false)
            // Video mode allows one gallery file; picture mode allows up to MAX_SIZE.
            if (mediaType == MediaTypeCode.VIDEO) {
                selector.setMaxSelectCount(1)
                selector.setMediaType(2)
            } else {
                selector.setMaxSelectCount(MAX_SIZE)
                selector.setMediaType(1)
            }
            selector.start(context as Activity?, IMAGE_SELECT_REQUEST_CODE, 2147483)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored.
        if (resultCode != FragmentActivity.RESULT_OK)
            return

        if (requestCode == IMAGE_SELECT_REQUEST_CODE) {
            if (data != null) {
                // A missing result list becomes an empty list.
                val dataList = data.getStringArrayListExtra("select_result") ?: ArrayList()

                // Pictures upload at once; videos first go through the compression choice.
                if (mediaType == MediaTypeCode.PICTURE) {
                    startUpload(dataList)
                } else {
                    showVideoDialog(dataList)
                }

            }
        } else if (requestCode == REQUEST_CAMERA) {
            // A missing path becomes an empty string.
            val fileUrl = data?.getStringExtra("path") ?: ""

            if (mediaType == MediaTypeCode.PICTURE) {
                startUpload(listOf(fileUrl))
            } else {
                showVideoDialog(mutableListOf(fileUrl))
            }
        }

    }

    private fun showVideoDialog(datas: MutableList<String>) {
        val dialog = AlertDialog.showDialog(context, "是否压缩视频上传")
        dialog.setOkLabel("压缩")
        dialog.showCancelButton(true)
        dialog.setCancelBtnLabel("不压缩")
        // Compressing shows the loading dialog first, because compression runs off the main thread
        // before any upload begins.
        dialog.setOnOkShowCancelListener {
            showLoading()
            compressReturnVideo(datas)
            true
        }
        // Declining compression uploads the original files.
        dialog.setOnCancelListener(View.OnClickListener {
            startUpload(datas)
        })
    }

    /**
     * 压缩视频
     */
    private fun compressReturnVideo(data: MutableList<String>) {
        // Files are compressed one after another on a new thread, and each output is passed to its
        // own startUpload call on the UI thread, so every compressed video becomes a separate
        // addPicture request.
        ThreadUtils.runOnNewThread {
            data.forEach { item ->
                val outputPath = CompressVideoUtils.compressVideo(context, item)
                context?.runOnUiThread {
                    startUpload(listOf(outputPath))
                }
            }
        }
    }

    /**
     * 展示上传page
     */
    lateinit var loadingView: ProgressDialog
    /**
     * Marks an upload as running, and builds a new dialog only when none exists or the current one
     * is hidden, so back-to-back calls reuse the visible dialog.
     */
    private fun showLoading() {
        isUploading = true
        if (!::loadingView.isInitialized || !loadingView.isShowing) {
            loadingView = ProgressDialog(activity)
            loadingView.setMessage("处理中，请稍后")
            loadingView.setCancelable(false)
            // The dialog cannot be cancelled, but the back key is passed to the host's
            // onBackPressed; the cast requires the host to be PictureAndVideoMainActivity.
            loadingView.setOnKeyListener { dialog, keyCode, event ->
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    (activity as PictureAndVideoMainActivity).onBackPressed()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
        loadingView.show()
    }

    /**
     * 开始上传
     */
    private fun startUpload(dataList: List<String>) {
        showLoading()

        // Uploads run one at a time on a background dispatcher, in the order of dataList.
        GlobalScope.launch(Dispatchers.Default) {
            val dataMaps = ArrayList<Map<String, Any>>()
            for (item in 0 until dataList.size) {
                val result = dataList[item]
                val suffix = result.substringAfterLast(".")
                val url = PinsOssManager.getInstance().uploadFile(
                        result,
                        OSSBucketFolder.PRPicture,
                        arrayOf(userId),
                        arrayOf(),
                        "",
                        suffix
                )

                // An empty URL counts as failure: the loop stops, and files already uploaded in
                // the same batch are not registered with the server.
                if (url.isEmpty()) {
                    // 上传失败，主线程提示错误
                    context.runOnUiThread {
                        LogUtils.log("上传失败")
                        AlertDialog.showDialog(context, "上传失败,请重新上传")
                        loadingView.dismiss()
                        isUploading = false
                    }
                    break
                }

                // The type code matches the filter in updateView: 101 for pictures, 102 for
                // videos; the date is read from the local file.
                val data = mutableMapOf<String, Any>(
                        "file_src" to url,
                        "message" to "添加名称",
                        "picture_type" to if (mediaType == MediaTypeCode.PICTURE) 101 else 102,
                        "picture_date" to FileUtil.getVideoOrPicTime(
                                result,
                                mediaType == MediaTypeCode.PICTURE
                        ).time
                )
                dataMaps.add(data)
                // 上传完成，请求服务器
                if (item + 1 == dataList.size) {
                    addPicture(dataMaps)
                }
            }
        }

    }

    /**
     * The same userId is sent as both user and patient.
     */
    private fun addPicture(dataMaps: List<Map<String, Any>>) {
        Ant.fly(requireActivity(),
                apiService.pictureAddPicture(
                        ParamMap().apply {
                            addParam("user_id", userId)
                            addParam("patient_id", userId)
                            addParam("files", dataMaps)
                        }
                ),
                object : Callback<Any>() {
                    override fun onSuccess(data: Any) {
                        requireActivity().runOnUiThread {
                            val act = activity as PictureAndVideoMainActivity
                            // The list is reloaded only when the host's dialog was never created
                            // or is not showing.
                            if (!act.dialogInitialized() || !act.dialog.isShowing) {
                                initData()
                            }
                        }
                    }

                    override fun onError(throwable: Throwable): Boolean {
                        return super.onError(throwable)
                    }

                    // Runs at the end of the request, where the loading dialog is closed and the
                    // upload flag cleared on the UI thread.
                    override fun onComplete() {
                        super.onComplete()
                        requireActivity().runOnUiThread {
                            loadingView.dismiss()
                            isUploading = false
                        }
                    }

                }
        )
    }

}

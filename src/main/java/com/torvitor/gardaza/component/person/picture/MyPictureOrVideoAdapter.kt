/*
 * Shows a list of PictureBean items as cards with a cover image, a name and a date, with an
 * optional "add" card in front. When canUpload is true, adapter position 0 is the add card and
 * each later position maps to list index position - 1, which is why getItemCount adds one.
 * onBindViewHolder keeps the bean for the row being bound in patientPicOrVideoBean and then fills
 * the shared card layout from it. Taps are not handled here. They go out through the nullable
 * callbacks as the adapter position, so the owner must set those callbacks after construction.
 */
package com.torvitor.gardaza.component.person.picture

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.person.picture.business.MediaTypeCode
import com.torvitor.gardaza.component.person.picture.business.PictureBean
import com.torvitor.gardaza.utils.dpToPx
import com.torvitor.gardaza.utils.UiUtils

import java.text.SimpleDateFormat

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MyPictureOrVideoAdapter(
    val context: Context,
    var list: MutableList<PictureBean>,
    val canEdit: Boolean,
    val canSelsct: Boolean,
    val canUpload: Boolean,
    val type: Int
) : RecyclerView.Adapter<MyPicOrVideoViewHolder>() {

    var clickItemCallback: ((Int) -> Unit)? = null
    var selectItemCallback: ((Int) -> Unit)? = null
    var addItemCallback: ((Unit) -> Unit)? = null
    var editTimeCallback: ((Int) -> Unit)? = null
    var editNameCallback: ((Int) -> Unit)? = null
    var deleteItemCallback: ((Int) -> Unit)? = null
    /**
     * Holds the bean of the content row bound most recently. It stays uninitialized until the
     * first content row is bound, and binding the add card never assigns it.
     */
    lateinit var patientPicOrVideoBean: PictureBean

    /**
     * Points the adapter at nweList and redraws every row.
     */
    fun setData(nweList: MutableList<PictureBean>) {
        list.clear()
        list = nweList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPicOrVideoViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_patient_pic_video, parent, false)
        return MyPicOrVideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyPicOrVideoViewHolder, position: Int) {
        // With canUpload, position 0 is always the add card, whatever the list holds.
        if (canUpload && position == 0) { //显示添加按钮
            UiUtils.show(holder.cl_add) //展示添加图片的按钮
            UiUtils.hide(holder.cl_content) //隐藏视频内容框
            if (type == MediaTypeCode.PICTURE) {
                holder.tv_des_1.text = "点击上传图片"
                holder.tv_des_2.text = "请上传/拍摄图片，并为图片添加名称及拍摄时间"
            } else { //视频
                holder.tv_des_1.text = "点击上传视频"
                holder.tv_des_2.text = "请上传/拍摄视频，并为视频添加名称及拍摄时间"
            }
            // The add card stands for no list item, so the callback gets only Unit.
            holder.cl_add.setOnClickListener {
                addItemCallback?.invoke(Unit)
            }
        } else { //显示视频内容
            // The add card shifts indices by one. For example, with canUpload true, position 3
            // reads list[2].
            patientPicOrVideoBean = if (canUpload) list[position - 1] else list[position]
            UiUtils.hide(holder.cl_add) //隐藏添加图片的按钮
            UiUtils.show(holder.cl_content) //展示视频内容框
        }

        // The callbacks get the adapter position, not the list index, so with canUpload the
        // receiver must subtract one to reach the bean.
        holder.cl_content.setOnClickListener {
            clickItemCallback?.invoke(position)
        }
        // Everything below needs a bean. If no content row has been bound yet, binding stops here.
        if (!this::patientPicOrVideoBean.isInitialized) {
            return
        }
        UiUtils.show(holder.iv_edit_time)
        UiUtils.show(holder.iv_edit_name)

        UiUtils.show(holder.iv_delete_item)
        holder.iv_delete_item.setOnClickListener {
            deleteItemCallback?.invoke(position)
        }

        // Tapping the title or time text opens the same editors as the two edit icons below.
        holder.tv_time.setOnClickListener {
            editTimeCallback?.invoke(position)
        }
        holder.tv_title.setOnClickListener {
            editNameCallback?.invoke(position)
        }

        holder.iv_edit_time.setOnClickListener {
            editTimeCallback?.invoke(position)
        }
        holder.iv_edit_name.setOnClickListener {
            editNameCallback?.invoke(position)
        }

        if (type == MediaTypeCode.PICTURE) {
            UiUtils.hide(holder.iv_type_video)
        } else {
            UiUtils.show(holder.iv_type_video)
        }

        UiUtils.hide(holder.iv_select_item)
        // The image is cropped to the view first, then only its top corners are rounded, with an 8
        // dp radius and no margin.
        Glide.with(context).load(patientPicOrVideoBean.file_src).transform(CenterCrop(), RoundedCornersTransformation(dpToPx(8), 0, RoundedCornersTransformation.CornerType.TOP)
        )
            .into(holder.iv_cover)

        // An empty message shows the placeholder prompt instead of a blank title.
        if (patientPicOrVideoBean.message.isNotEmpty()) {
            holder.tv_title.text = patientPicOrVideoBean.message
        } else {
            holder.tv_title.text = "添加名称"
        }

        // The date falls back from picture_date to createdate to an empty string. The pattern uses
        // the device's default locale.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        if (patientPicOrVideoBean.picture_date != null) {
            holder.tv_time.text = simpleDateFormat.format(patientPicOrVideoBean.picture_date)
        } else if (patientPicOrVideoBean.createdate != null) {
            holder.tv_time.text = simpleDateFormat.format(patientPicOrVideoBean.createdate)
        } else {
            holder.tv_time.text = ""
        }
        System.out.println("retrofitBack" + patientPicOrVideoBean.id)
        UiUtils.hide(holder.tv_source)
    }

    override fun getItemCount(): Int {
        // With canUpload and 4 beans, the list has 5 rows: the add card plus 4 items.
        return if (canUpload) list.size + 1 else list.size;
    }

}

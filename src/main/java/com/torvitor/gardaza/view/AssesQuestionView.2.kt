package com.torvitor.gardaza.view

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItem
import com.torvitor.gardaza.component.diagnosis.business.ChoiceItemPart
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.utils.JsonTools

fun initItem(
    item: ChoiceItem,
    mRadio0: RadioButton,
    mRadio1: RadioButton,
    mChooseTv: TextView,
    mAnswerImg: ImageView,
    mChooseIndex: Int
) {

    mChooseTv.text = item.choice_name

    val assessList = JsonTools.fromJson(
        item.items,
        object : TypeToken<List<ChoiceItemPart>>() {}
    ) as MutableList<ChoiceItemPart>
    // Only the first two parsed parts are used. With fewer than two, nothing below runs and the
    // radios, label texts and image keep whatever state they had before.
    if (assessList != null && assessList.size > 1) {
        // The label prefers choice and falls back to choice_name when choice is null or empty.
        mRadio0.text =
            if (TextUtils.isEmpty(assessList[0].choice)) assessList[0].choice_name else assessList[0].choice
        mRadio1.text =
            if (TextUtils.isEmpty(assessList[1].choice)) assessList[1].choice_name else assessList[1].choice

        val status0 = assessList[0].status
        val status1 = assessList[1].status

        // The image is hidden only when there is no image and mChooseIndex is not 105. With 105 it
        // is shown even if item.image is empty.
        if (item.image.isNullOrEmpty() && mChooseIndex != 105) {
            mAnswerImg.visibility = View.GONE
        } else {
            mAnswerImg.visibility = View.VISIBLE
            ImageUtils.displayNoScaleType(mAnswerImg,item.image)
        }

        // A radio is checked only when its status is exactly 1. Any other value clears it.
        mRadio0.isChecked = status0 == 1

        mRadio1.isChecked = status1 == 1
    }
}

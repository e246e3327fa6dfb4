/*
 * Resolves the app's current language and maps fixed Chinese keys to localized string resources.
 * Both language functions defer to RemoteLanguage, whose isLockedChinese flag, when set, forces
 * Chinese. The lookup functions build a fresh map on each call. Unknown keys fall back to the key
 * itself for disease names and product info, but to an empty string for cancel roles and sex.
 */
package com.torvitor.pinscomponentremoteprogram.utils

import android.annotation.SuppressLint
import android.content.Context
import com.torvitor.PinsComponentRemoteProgram.R
import java.util.Calendar
import java.util.Date

/**
 * localCode is a plain constructor parameter, not a property, so callers take the code from the
 * constant name instead; ZH.toString().lowercase() gives "zh".
 */
enum class LanguageType(localCode: String) {
    ZH("zh"),
    EN("en"),
    RU("ru");

}

fun getCurrentLanguage(context: Context): LanguageType {
    if (RemoteLanguage.isLockedChinese) {
        return LanguageType.ZH
    }
    return RemoteLanguage.resolveLanguage(context)
}

@SuppressLint("DefaultLocale")
fun getCurrentLanguageCode(context: Context): String {
    if (RemoteLanguage.isLockedChinese) {
        return LanguageType.ZH.toString().lowercase()
    }
    return RemoteLanguage.currentLocale(context).language
}

fun getOptionUser(context: Context, key: String): String {
    return hashMapOf(
        "患者取消" to context.getString(R.string.patient_cancel),
        "医生取消" to context.getString(R.string.doctor_cancel),
    )[key] ?: ""
}

fun getDiseaseName(context: Context, key: String): String {
    return hashMapOf(
        "帕金森" to context.getString(R.string.parkinson),
        "帕金森病" to context.getString(R.string.parkinson),
        "帕金森综合征" to context.getString(R.string.parkinsonism),
        "肌张力障碍" to context.getString(R.string.dystonia),
        "特发性震颤" to context.getString(R.string.essential_tremor),
        "慢性顽固性疼痛" to context.getString(R.string.chronic_intractable_pain),
        "促醒" to context.getString(R.string.promote_awakening),
        "癫痫" to context.getString(R.string.epilepsy),
        "膀胱过度活动症 (OAB)" to context.getString(R.string.overactive_bladder_oab),
        "间质性膀胱炎" to context.getString(R.string.interstitial_cystitis),
        "神经源性膀胱" to context.getString(R.string.neurogenic_bladder),
        "顽固性便秘" to context.getString(R.string.stubborn_constipation),
        "大便失禁" to context.getString(R.string.fecal_incontinence),
        "尿潴留" to context.getString(R.string.urinary_retention),
        "排尿障碍" to context.getString(R.string.urination_disorder),
        "会阴痛" to context.getString(R.string.perineal_pain),
        )[key] ?: key
}

fun getDiseaseReplace(context: Context, content: String): String {
    if (content.isEmpty()) {
        return ""
    }
    // Only the text before the first full-width comma is treated as the disease name. For example,
    // "帕金森，其他" splits into "帕金森" and "其他", and the first part is swapped for its localized name.
    // split always returns at least one element, so the isNotEmpty check always passes.
    val spList = content.split("，")
    var replaceContent = content
    if (spList.isNotEmpty()) {
        val lowCode = getDiseaseName(context, spList[0])
        // replace with ignoreCase set to true swaps every occurrence of that text in the whole
        // content, not only the leading one.
        replaceContent = replaceContent.replace(spList[0], lowCode, true)
    }
    return replaceContent
}

fun getProductInfoEn(context: Context, key: String): String {
    return hashMapOf(
        "北京品驰医疗设备股份有限公司" to context.getString(R.string.company_name),
        "远程程控通信软件（患者端）" to context.getString(R.string.product_name),
    )[key] ?: key
}

fun getSingleWeekEn(time: Long): String {
    val date = Date(time)
    val xingQiEn = arrayOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
    var calendar: Calendar? = null
    calendar = Calendar.getInstance()
    calendar.time = date
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) in the default time zone, so subtracting
    // one indexes the array directly; for example, a Saturday gives 7 - 1 = 6, "Sat". The guard
    // maps any out-of-range value to "Sun".
    var w = calendar[Calendar.DAY_OF_WEEK] - 1
    if (w < 0 || w >= 7) {
        w = 0
    }
    return xingQiEn[w]
}

fun getSexEn(context: Context, key: String): String {
    return hashMapOf(
        "M" to context.getString(R.string.male),
        "F" to context.getString(R.string.female),
    )[key] ?: ""
}

/*
 * Handles a successful doctor-info request by storing the result on the detail activity, replacing
 * its doctor_id with the id given here, clearing cached data, and then opening the graphic, video
 * or remote flow for the chosen goods, picked by gType.
 */
package com.torvitor.gardaza.component.person.SCSPackage

import com.torvitor.network.Callback
import com.torvitor.pinscomponentremoteprogram.section.data.DoctorInfoBean
import com.torvitor.pinscomponentremoteprogram.section.data.clearAllCacheData
import com.torvitor.gardaza.component.person.SCSPackage.business.PackageOrderDoctorServiceGoodsBean

class DoctorSelectedCallback(private val activity: SCSPackageDetailActivity, private val doctorId: Int, private val gType: Int, private val goods: PackageOrderDoctorServiceGoodsBean):
    Callback<DoctorInfoBean>() {
    override fun onSuccess(data: DoctorInfoBean) {
        activity.doctorInfoBean = data
        // Overwrites the id in the response, so the activity keeps the id the caller passed in.
        activity.doctorInfoBean.doctor_id = doctorId.toString()
        clearAllCacheData()
        // Any gType other than 101, 102 or 103 stores the data but opens no flow.
        if (gType == 101) {
            activity.toGraphic(goods)
        } else if (gType == 102) {
            activity.toVideo(goods)
        } else if (gType == 103) {
            activity.toRemote(goods)
        }
    }
}

package com.torvitor.gardaza.component.person.patientCard

//0 无卡
//101 有卡 & 无核磁
//102 有卡 & 有核磁
object CardMRI {
    /**
     * Card status codes. CardBanner checks only haveMRI and treats the others alike.
     */
    const val noCard = 0
    const val noMRI = 101
    const val haveMRI = 102

}

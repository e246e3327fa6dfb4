/*
 * Wraps one MedicineInfo, fixed at construction, and hands it back through getEventMedicine.
 */
package com.torvitor.gardaza.component.evaluation.Business

class EventMedicine(private val mData: MedicineInfo) {
    fun getEventMedicine(): MedicineInfo {
        return mData
    }
}

/*
 * Describes one medicine item with its store, images, stock and cart data, and makes it
 * Parcelable. Only stock and amount_in_cart are mutable. createFromParcel reads the fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means changing both in
 * step.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

import android.os.Parcel
import android.os.Parcelable

data class MedicineBean(
    val goods_id: Int = 0,
    val rx: Int,
    val name: String,
    val drug_specification: String,
    val manufacturer: String,
    val price: Int,
    val store_name: String,
    val img_url: MutableList<String>,
    var stock: Int,
    val package_unit: String,
    var amount_in_cart: Int,
    //说明书
    val instruction_url: String,
    //商品购物车id
    val cart_id: Int,
    //商品单位
    val dosage_unit: String,
    //通用名
    val generic_name: String,
    val base_goods_id: Int,
    //购物车商品个数
    val count: Int,
) : Parcelable {
    /**
     * Clamps negative stock to zero; for example, stock -3 gives 0 while 5 stays 5.
     */
    val positiveStock: Int get() {
        return if(stock < 0){
            0
        }else{
            stock
        }
    }
    companion object CREATOR : Parcelable.Creator<MedicineBean> {
        /**
         * Each read takes the next slot, so these named arguments must stay in write order. The !!
         * calls throw if a string or list comes back null.
         */
        override fun createFromParcel(parcel: Parcel) = MedicineBean(
            goods_id = parcel.readInt(),
            rx = parcel.readInt(),
            name = parcel.readString()!!,
            drug_specification = parcel.readString()!!,
            manufacturer = parcel.readString()!!,
            price = parcel.readInt(),
            store_name = parcel.readString()!!,
            img_url = parcel.createStringArrayList()!!,
            stock = parcel.readInt(),
            package_unit = parcel.readString()!!,
            amount_in_cart = parcel.readInt(),
            instruction_url = parcel.readString()!!,
            cart_id = parcel.readInt(),
            dosage_unit = parcel.readString()!!,
            generic_name = parcel.readString()!!,
            base_goods_id = parcel.readInt(),
            count = parcel.readInt(),
        )

        override fun newArray(size: Int) = arrayOfNulls<MedicineBean?>(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(goods_id)
            writeInt(rx)
            writeString(name)
            writeString(drug_specification)
            writeString(manufacturer)
            writeInt(price)
            writeString(store_name)
            // Pairs with createStringArrayList on the read side, which rebuilds the image URLs as
            // an ArrayList.
            writeStringList(img_url)
            writeInt(stock)
            writeString(package_unit)
            writeInt(amount_in_cart)
            writeString(instruction_url)
            writeInt(cart_id)
            writeString(dosage_unit)
            writeString(generic_name)
            writeInt(base_goods_id)
            writeInt(count)

        }
    }
}

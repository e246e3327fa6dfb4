/*
 * Holds two independent observable address values, address and editAddress, each starting with no
 * value until one is posted or set.
 */
package com.torvitor.gardaza.component.buymedicine.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torvitor.gardaza.component.person.business.AddressBean

class AddressViewModel:ViewModel() {

    val address = MutableLiveData<AddressBean>()

    val  editAddress = MutableLiveData<AddressBean>()

}

package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe

/**
 * Marker interface with no members; it only narrows IService.
 */
interface IBluetoothService : IService {

}

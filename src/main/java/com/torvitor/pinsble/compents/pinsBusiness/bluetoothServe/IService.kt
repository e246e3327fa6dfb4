/*
 * Empty base interface that IBluetoothService extends.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe

interface IService {

}

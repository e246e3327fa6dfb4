/*
 * Lists the app variants and answers capability questions for each through exhaustive when tables,
 * so adding a constant means checking every table, because each else branch decides its default.
 * getAppTypeByName turns a stored name back into a constant.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

enum class PinsBLEAppType {
    joinpins,
    s507,
    s503,
    s505,
    s506,
    s508,
    s507_scs,
    st506,
    s509,
    s551,
    s522,
    s512,
    s5010,
    s511;

    /**
     * True for every variant except joinpins, s503 and st506.
     */
    fun supportPatientTelemetry(): Boolean{
        return when(this){
            PinsBLEAppType.s505,PinsBLEAppType.s506,PinsBLEAppType.s507, PinsBLEAppType.s507_scs,PinsBLEAppType.s508,
            PinsBLEAppType.s509,PinsBLEAppType.s551,
            PinsBLEAppType.s522,PinsBLEAppType.s512,PinsBLEAppType.s5010,PinsBLEAppType.s511
                -> true
            else-> false
        }
    }

    /**
     * Of the variants that support patient telemetry, only these three also do so while charging.
     */
    fun supportChargeSendPatientTelemetry(): Boolean{
        return when(this){
            PinsBLEAppType.s505,PinsBLEAppType.s508,PinsBLEAppType.s5010
            -> true
            else-> false
        }
    }

    /**
     * False only for s507, s507_scs, s509 and s522.
     */
    fun supportChargeAuth(): Boolean = when (this) {
        s505, s506, s508, s551, s512, s5010, s511, joinpins, s503, st506
            -> true

        else -> false
    }

    /**
     * This set is a subset of the variants that support charge auth.
     */
    fun needGetChargeParam(): Boolean = when (this) {
        s508,joinpins,s503,st506
            -> true

        else -> false
    }

    fun needGetDoctorMetaData(): Boolean = when (this) {
        joinpins,s503
            -> true

        else -> false
    }

    /**
     * Only s506, s507 and s507_scs restrict models; every other variant accepts any deviceType. A
     * new list is built on each call. For example, s507 with G122 returns false, while s507_scs
     * with G122 returns true.
     */
    fun supportStimulatorModel(deviceType: PinsBLEDeviceType): Boolean = when(this){
        PinsBLEAppType.s506-> mutableListOf<PinsBLEDeviceType>(
            PinsBLEDeviceType.G108R,
            PinsBLEDeviceType.G136R,
            PinsBLEDeviceType.G836R,
            PinsBLEDeviceType.G808R,
            PinsBLEDeviceType.G1010R
        ).contains(deviceType)
        PinsBLEAppType.s507-> mutableListOf<PinsBLEDeviceType>(
            PinsBLEDeviceType.T902,
        ).contains(deviceType)

        PinsBLEAppType.s507_scs-> mutableListOf<PinsBLEDeviceType>(
            PinsBLEDeviceType.T902,
            PinsBLEDeviceType.G122,
            PinsBLEDeviceType.G122R,
            PinsBLEDeviceType.G122RS
        ).contains(deviceType)
        else-> true
    }

    /**
     * Returns 6 for s507 and 3 for every other variant, including s507_scs.
     */
    fun getCollectSoftwareId():Int{
        return when(this){

            s507->6
            else->3
        }
    }
    /**
     * True only for s505, s506 and s508.
     */
    fun ipgReconnectFailNeedReTelemetry(): Boolean = when(this){
        s505,s506,s508->true
        else->false
    }



    companion object {
        /**
         * Matches names exactly and with case, unlike IconEnum's lookup, so "S507" returns null
         * while "s507" returns s507.
         */
        fun getAppTypeByName(appTypeName:String): PinsBLEAppType? {
            enumValues<PinsBLEAppType>().forEach {
                if (it.name == appTypeName) {
                    return it
                }
            }
            return null
        }
    }
}

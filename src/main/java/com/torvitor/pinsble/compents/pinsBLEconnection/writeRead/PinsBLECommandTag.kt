/*
 * Wraps a tag map but exposes only an Int dataType, read from its "dataType" key; it falls back to
 * -1 when the key is missing or not an Int. Equality, hashing and text all use dataType alone.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

data class PinsBLECommandTag(val map: Map<String, Any>){
    var dataType:Int = -1

    init {
        // For example, "3" stored as a String gives -1.
        dataType = map["dataType"] as? Int ?: -1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PinsBLECommandTag
        if (dataType != other.dataType) return false
        return true
    }

    override fun hashCode(): Int {
        return dataType
    }

    override fun toString(): String {
        return "dataType = $dataType"
    }
}

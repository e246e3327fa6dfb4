/*
 * Holds one command message (command, time, identifier list, info text, client id and an
 * on/offline topic), each field defaulting to empty so a partial payload still builds.
 */
package com.torvitor.gardaza.utils

data class CommunicationData(
    val cmd: String = "",
    val time: String = "",
    val identifies: Array<String> = emptyArray(),
    val info: String = "",
    val client_id: String = "",
    val on_offline_topic: String = ""
) {
    // on_offline_topic is not part of equality or the hash
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommunicationData

        if (cmd != other.cmd) return false
        if (time != other.time) return false
        // Arrays compare by reference under ==, so contentEquals compares elements; hashCode uses
        // contentHashCode so equal objects hash alike.
        if (!identifies.contentEquals(other.identifies)) return false
        if (info != other.info) return false
        if (client_id != other.client_id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = cmd.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + identifies.contentHashCode()
        result = 31 * result + info.hashCode()
        result = 31 * result + client_id.hashCode()
        return result
    }
}

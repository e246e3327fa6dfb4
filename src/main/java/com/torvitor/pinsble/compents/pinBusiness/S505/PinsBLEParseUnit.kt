package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.utils.deepCopy

/**
 * The local parser's working copy of a stimulator's parsed telemetry. The instruction reformers
 * load it, edit the parameters they program in it, and send it as the new telemetry data; the
 * map it was loaded from stays as it was.
 */
class PinsBLEParseUnit private constructor() {

    companion object {
        val share: PinsBLEParseUnit by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PinsBLEParseUnit() }
        private const val GROUPS = "groups"
        private const val PROGRAMS = "proms"
        private const val PARSER = "parser"
    }

    var parseData: MutableMap<String, Any>? = null
        private set

    /** Loads a copy of [map]; an empty map leaves nothing loaded. */
    fun initPinsBLESParseResponseInstruction(map: Map<String, Any>) {
        parseData = if (map.isEmpty()) null else map.deepCopy()
    }

    /**
     * The program group named [groups] ("G1", "G2" ...): a top-level entry of that name, or one
     * in the "groups" tree, kept by name in groups.parser or in groups itself, or as a list whose
     * items carry the name.
     */
    @Suppress("UNCHECKED_CAST")
    fun getGroupFromName(groups: String): MutableMap<String, Any>? {
        val data = parseData ?: return null
        (data[groups] as? MutableMap<String, Any>)?.let { return it }
        return when (val all = data[GROUPS]) {
            is Map<*, *> -> (all[groups] ?: (all[PARSER] as? Map<*, *>)?.get(groups)) as? MutableMap<String, Any>
            is List<*> -> all.firstOrNull { (it as? Map<*, *>)?.get("name") == groups } as? MutableMap<String, Any>
            else -> null
        }
    }

    /** The map in group [groups] that holds the entry of [program]: the group or its "proms". */
    @Suppress("UNCHECKED_CAST")
    fun getGroupProgramFromName(groups: String, program: String): MutableMap<String, Any>? {
        val group = getGroupFromName(groups) ?: return null
        if (group[program] != null) return group
        val programs = group[PROGRAMS] as? MutableMap<String, Any> ?: return null
        return if (programs[program] != null) programs else null
    }
}

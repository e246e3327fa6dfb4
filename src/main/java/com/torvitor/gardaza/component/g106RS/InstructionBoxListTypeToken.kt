/*
 * Gson type token that captures List<InstructionBox> for generic deserialization.
 */
package com.torvitor.gardaza.component.g106RS

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.business.InstructionBox

class InstructionBoxListTypeToken : TypeToken<List<InstructionBox>>()

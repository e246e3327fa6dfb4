/*
 * Subclassed TypeToken capturing List<InstructionBox> so Gson keeps the element type.
 */
package com.torvitor.gardaza.component.ipgUpdate

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.business.InstructionBox

internal class InstructionBoxListType : TypeToken<List<InstructionBox>>()

/*
 * Subclassed Gson TypeToken naming IPgUpdateInfoBean as a deserialization target type.
 */
package com.torvitor.gardaza.component.ipgUpdate

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.business.IPgUpdateInfoBean

internal class InstructionDataScsInfoType : TypeToken<IPgUpdateInfoBean>()

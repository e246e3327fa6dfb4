/*
 * Subclassed Gson TypeToken naming UpdateInfoBean as a deserialization target type.
 */
package com.torvitor.gardaza.component.ipgUpdate

import com.google.gson.reflect.TypeToken
import com.torvitor.brasavel.business.UpdateInfoBean

internal class NoticeUpdateInfoType : TypeToken<UpdateInfoBean>()

/*
 * Maps five status codes (201, 202, 211, 214 and 215) to strings read from the given Context's
 * resources; any other code gives null from get.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

import android.content.Context
import android.util.SparseArray
import com.torvitor.PinsComponentRemoteProgram.R

object getStatusName {
    fun getStatusName(context: Context): SparseArray<String> {
        // The anonymous subclass fills itself in its init block, so each call builds a new array.
        val mSparseArray = object : SparseArray<String>() {
            init {
                put(201, context.getString(R.string.wait_pay))
                put(202, context.getString(R.string.cancel_pay))
                put(211, context.getString(R.string.wait_to_check))
                put(214, context.getString(R.string.wait_to_remote))
                put(215, context.getString(R.string.current_remote))
            }
        }
        return mSparseArray
    }
}

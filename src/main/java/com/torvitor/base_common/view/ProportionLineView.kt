package com.torvitor.base_common.view

import android.content.Context
import android.util.AttributeSet

/** The remote module's progress bar: the app's forward-only ProportionLineView under the base library's name. */
class ProportionLineView(context: Context, attrs: AttributeSet) :
    com.torvitor.gardaza.view.ProportionLineView(context, attrs)

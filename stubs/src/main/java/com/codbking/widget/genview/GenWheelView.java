// Stand-in for codbking PickTime's GenWheelView (com.codbking.widget.genview): makes the view of one wheel item.
package com.codbking.widget.genview;

import android.content.Context;
import android.view.View;

public abstract class GenWheelView {

    protected abstract View genBody(Context context, View convertView, Object data, int startIndex);
}

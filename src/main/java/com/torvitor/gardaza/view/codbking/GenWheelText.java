/*
 * Wheel-picker item view that renders each data entry as one TextView. It reuses recycled views
 * through a ViewHolder stored as the view tag, and it applies the configured line limit, text size
 * and color on every bind.
 */
package com.torvitor.gardaza.view.codbking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.codbking.widget.genview.GenWheelView;
import com.torvitor.gardaza.R;

public class GenWheelText extends GenWheelView {

    private int line;
    private int textSize;
    private int textColor;

    /**
     * Defaults to one line, size 24 and the opaque color 0xFF444444.
     */
    public GenWheelText() {
        this(1, 24, 0xFF444444);
    }

    public GenWheelText(int color) {
        this(1, 24, color);
    }

    public GenWheelText(int line, int textSize, int color) {
        super();
        this.line = line;
        this.textSize = textSize;
        this.textColor = color;
    }

    /**
     * A recycled convertView already carries its ViewHolder as a tag, so only fresh views are
     * inflated. Size, lines, text and color are reset on each call because a reused view may still
     * show another item. data must be non-null, since toString is called on it.
     */
    @Override
    protected View genBody(Context context, View convertView, Object data, int startIndex) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.cbk_wheel_default_inner_text, null);
            holder = new ViewHolder();
            // The id comes from com.lihang.R, not the app's R, so the inflated layout must contain
            // a view with that id or holder.text is null.
            holder.text = (TextView) convertView.findViewById(com.lihang.R.id.text);
            convertView.setTag(holder);
        }
        // The single-argument setTextSize treats the value as scaled sp units, so 24 means 24sp.
        holder.text.setTextSize(textSize);
        holder.text.setMaxLines(line);
        holder.text.setText(data.toString());
        holder.text.setTextColor(textColor);
        return convertView;
    }

    private class ViewHolder {
        public TextView text;
    }

}

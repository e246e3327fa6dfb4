/*
 * Inflates one function row holding name, status and info text views into a parent container and
 * fills it from a RemoteParamItem in one of three ways. Each instance adds exactly one row to the
 * parent. setTherapy and setSimple fill the name and status. setParam also uses the item's origin
 * code to choose between a plain status and an opened label with extra info lines.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

import java.util.List;

public class RemoteFunctionViewholder {

    View view;
    Context context;
    TextView name;
    TextView status;
    TextView info;

    /**
     * Inflating with attachToRoot false returns the row itself, so findViewById finds the row's
     * own children; addView then attaches it.
     */
    public RemoteFunctionViewholder(ViewGroup parent) {
        this.context = parent.getContext();
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pulser_function_remote, parent, false);
        name = view.findViewById(R.id.name);
        status = view.findViewById(R.id.status);
        info = view.findViewById(R.id.info);
        parent.addView(view);
    }

    public void setTherapy(RemoteParamItem<String, Integer> item) {
        // A null name or parser leaves the earlier text in place, but the green status colour is
        // applied in every case.
        if (item.name != null) {
            name.setText(item.name);
        }

        if (item.parser != null) {
            status.setText(item.parser);
        }
        status.setTextColor(ChickenRibsUtils.getColor(R.color.green2));
    }

    public void setParam(RemoteParamItem<Object, Integer> item) {
        if (item.name != null) {
            name.setText(item.name);
        }

        // Origin 0 shows parser in black as the status and leaves info alone, so parser must be a
        // CharSequence there; any other origin shows the fixed opened label in green and renders
        // parser into info.
        if (item.origin == 0) {
            status.setText((CharSequence) item.parser);
            status.setTextColor(ChickenRibsUtils.getColor(R.color.black));
        } else {
            status.setText(context.getString(R.string.label_already_open));
            status.setTextColor(ChickenRibsUtils.getColor(R.color.green2));

            if (item.parser instanceof String) {
                info.setText((String) item.parser);
            } else if (item.parser instanceof List) {
                // A nested list carries the lines in its first element
                if (!((List<?>) item.parser).isEmpty() && ((List<?>) item.parser).get(0) instanceof List) {
                    // Only the first inner list is read: for [["a","b"],["c"]], info receives a
                    // and b on two lines and c is skipped.
                    List<String> infoList = (List<String>) ((List<?>) item.parser).get(0);
                    for (String information : infoList) {
                        // The newline goes in only when info already holds text, so the first line
                        // has no leading separator; text left by an earlier call counts too.
                        if (info.length() > 0) {
                            info.append("\n");
                        }
                        info.append(information);
                    }
                } else {
                    // A flat list such as ["a","b"] is appended directly, which gives two lines
                    // when info starts empty.
                    List<String> infoList = (List<String>) item.parser;
                    for (String information : infoList) {
                        if (info.length() > 0) {
                            info.append("\n");
                        }
                        info.append(information);
                    }
                }
            }
            // info is shown for every non-zero origin, even when parser is neither a String nor a
            // List and info keeps its old text.
            RemoteUtilsKt.show(info);
        }
    }

    public void setSimple(RemoteParamItem<String, Integer> item) {
        // A null item hides the whole row instead of filling it.
        if (item == null) {
            RemoteUtilsKt.hide(view);
            return;
        }

        name.setText(item.name);
        status.setText(item.parser);

        // Only origin 0 changes the status colour; other origins keep the view's current colour.
        if (item.origin == 0) {
            status.setText((String) item.parser);
            status.setTextColor(ChickenRibsUtils.getColor(R.color.C_212121));
        }
    }
}

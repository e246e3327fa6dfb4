/*
 * Fills the base-info header of a pulser: model, serial number, stimulation on/off state, battery
 * level and an optional threshold row. The constructor inflates the layout into the given parent
 * and looks up the widgets. The setParam overloads and setParamByParse then choose which rows are
 * visible and fill them. Battery text ending in "%" is parsed as a fraction and mapped to an icon
 * and colour. Any other battery text is treated as a status word such as "EOS" or "LOW". The
 * threshold row starts hidden and only the five-argument overload reveals it.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.PinsRemoteLogUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamItem;

import java.text.NumberFormat;
import java.text.ParseException;

public class RemoteBaseInfoViewholder {
    /**
     * Inflating with a parent and no attach flag attaches the layout and returns the parent
     * itself. This field therefore holds the parent, and the lookups below search the whole
     * parent.
     */
    View view;

    public TextView pulserModel;
    public TextView pulserSerial;
    public TextView pulserBattery;
    public TextView pulserOn;
    public LinearLayout mTherapyLl;
    public ViewGroup pulserBatteryLayout;

    //阈值显示和文字显示
    public TextView threshold;
    public TextView mTherapyTv;
    public TextView stim_title;
    public TextView sn_title;
    public TextView mode_title;

    public RelativeLayout stim_ll;
    public View stim_view;
    public RemoteBaseInfoViewholder(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pulser_baseinfo_remote_mosule, parent);

        pulserModel = view.findViewById(R.id.pulser_model);
        pulserSerial = view.findViewById(R.id.pulser_serial);

        pulserBatteryLayout = view.findViewById(R.id.pulser_battery_layout);
        pulserBattery = view.findViewById(R.id.pulser_battery);
        pulserOn = view.findViewById(R.id.pulser_on);

        //阈值相关显示和隐藏
        mTherapyLl = view.findViewById(R.id.mTherapyLl);
        threshold = view.findViewById(R.id.threshold);
        mTherapyTv = view.findViewById(R.id.mTherapyTv);
        stim_title = view.findViewById(R.id.stim_title);
        mode_title = view.findViewById(R.id.mode_title);
        sn_title = view.findViewById(R.id.sn_title);
        stim_ll = view.findViewById(R.id.stim_ll);
        stim_view = view.findViewById(R.id.stim_view);
        // Hidden by default, so overloads without a threshold never show an empty row.
        mTherapyLl.setVisibility(View.GONE);
    }

    /**
     * Minimal variant: shows model and serial, hides the stimulation row and never touches the
     * battery layout.
     */
    public void setParam(RemoteParamItem<String, Integer> model,
                         RemoteParamItem<String, Integer> sn) {
        pulserModel.setText(model.parser);
        pulserSerial.setText(sn.parser);
        stim_ll.setVisibility(View.GONE);
        stim_view.setVisibility(View.GONE);
    }

    /**
     * Shows the stimulation state but not the battery layout.
     */
    public void setParam(RemoteParamItem<String, Integer> model,
                         RemoteParamItem<String, Integer> sn,
                         RemoteParamItem<String, Integer> stimOnOff) {
        pulserModel.setText(model.parser);
        pulserSerial.setText(sn.parser);
        pulserOn.setText(stimOnOff.parser);
        stim_ll.setVisibility(View.VISIBLE);
        stim_view.setVisibility(View.VISIBLE);
        // An origin of 0 uses the same colour as an empty battery; any other value uses the second
        // colour.
        if(stimOnOff.origin == 0) {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_FF6E80));
        } else {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
        }
    }

    /**
     * Fills the threshold value and its label from the item name, then delegates to the
     * four-argument overload for everything else.
     */
    public void setParam(RemoteParamItem<String, Integer> model,
                         RemoteParamItem<String, Integer> sn,
                         RemoteParamItem<String, Integer> battery,
                         RemoteParamItem<String, Integer> stimOnOff,
                         RemoteParamItem<String, Integer> threshold) {
        this.threshold.setText(threshold.parser);
        mTherapyTv.setText(threshold.name);
        mTherapyLl.setVisibility(View.VISIBLE);

        setParam(model, sn, battery, stimOnOff);
    }

    public void setParam(RemoteParamItem<String, Integer> model,
                         RemoteParamItem<String, Integer> sn,
                         RemoteParamItem<String, Integer> battery,
                         RemoteParamItem<String, Integer> stimOnOff) {
        pulserModel.setText(model.parser);
        pulserSerial.setText(sn.parser);
        pulserOn.setText(stimOnOff.parser);
        // Unhides the battery layout, which the two- and three-argument overloads leave alone.
        RemoteUtilsKt.show(pulserBatteryLayout);
        stim_ll.setVisibility(View.VISIBLE);
        stim_view.setVisibility(View.VISIBLE);
        if(stimOnOff.origin == 0) {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_FF6E80));
        } else {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
        }

        // With the default locale's percent format, "85%" parses to 0.85, giving the over80 icon
        // and colour C_212121. On a parse failure only a warning is logged, and the battery text
        // is not set.
        String parser = battery.parser;
        if(parser.endsWith("%")) {
            NumberFormat percentInstance = NumberFormat.getPercentInstance();
            try {
                Number number = percentInstance.parse(parser);
                pulserBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryResId(number.doubleValue()), 0);
                pulserBattery.setTextColor(ChickenRibsUtils.getColor(getBatteryColorId(number.doubleValue())));
                pulserBattery.setText(parser);
            } catch (ParseException e) {
                PinsRemoteLogUtils.Companion.logWarn("解析电池电量出错" + parser + "," + e.getMessage());
            }
        } else {
            // Non-percent text is shown as is, and its icon and colour come from the String
            // mappers.
            pulserBattery.setText(parser);
            pulserBattery.setTextColor(ChickenRibsUtils.getColor(getBatteryColorId(parser)));
            pulserBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryResId(parser), 0);
        }
    }

    /**
     * Same flow as the four-argument overload, but the model, serial and stimulation titles are
     * also taken from each item's `name`. The threshold row stays hidden.
     */
    public void setParamByParse(RemoteParamItem<String, Integer> model,
                                RemoteParamItem<String, Integer> sn,
                                RemoteParamItem<String, Integer> battery,
                                RemoteParamItem<String, Integer> stimOnOff) {
        pulserModel.setText(model.parser);
        pulserSerial.setText(sn.parser);
        pulserOn.setText(stimOnOff.parser);
        stim_title.setText(stimOnOff.name);
        mode_title.setText(model.name);
        sn_title.setText(sn.name);
        RemoteUtilsKt.show(pulserBatteryLayout);
        stim_ll.setVisibility(View.VISIBLE);
        stim_view.setVisibility(View.VISIBLE);
        if(stimOnOff.origin == 0) {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_FF6E80));
        } else {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));
        }

        String parser = battery.parser;
        if(parser.endsWith("%")) {
            NumberFormat percentInstance = NumberFormat.getPercentInstance();
            try {
                Number number = percentInstance.parse(parser);
                pulserBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryResId(number.doubleValue()), 0);
                pulserBattery.setTextColor(ChickenRibsUtils.getColor(getBatteryColorId(number.doubleValue())));
                pulserBattery.setText(parser);
            } catch (ParseException e) {
                PinsRemoteLogUtils.Companion.logWarn("解析电池电量出错" + parser + "," + e.getMessage());
            }
        } else {
            pulserBattery.setText(parser);
            pulserBattery.setTextColor(ChickenRibsUtils.getColor(getBatteryColorId(parser)));
            pulserBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryResId(parser), 0);
        }
    }

    /**
     * Strict greater-than bands on a 0–1 fraction. For example, 0.95 exactly falls to over80, 0.2
     * to over0, and 0 or any negative value to the empty icon.
     */
    public static int getBatteryResId(double rate) {
        if(rate > 0.95) {
            return R.mipmap.icon_battery_over95;
        }else if(rate > 0.8) {
            return R.mipmap.icon_battery_over80;
        }else if(rate > 0.6) {
            return R.mipmap.icon_battery_over60;
        }else if(rate > 0.4) {
            return R.mipmap.icon_battery_over40;
        }else if(rate > 0.2) {
            return R.mipmap.icon_battery_over20;
        }else if(rate > 0.0) {
            return R.mipmap.icon_battery_over0;
        } else {
            return R.mipmap.icon_battery_0;
        }
    }

    /**
     * "EOS" maps to the empty icon and "LOW" to the lowest non-empty one. Any other text,
     * including a number without "%", shows the full icon.
     */
    public static int getBatteryResId(String text) {
        switch (text) {
            case "EOS":
                return R.mipmap.icon_battery_0;
            case "LOW":
                return R.mipmap.icon_battery_over0;
            default:
                return R.mipmap.icon_battery_over95;
        }
    }

    /**
     * Above 0.2 uses the normal colour, (0, 0.2] a warning colour, and 0 or below the same colour
     * as "EOS".
     */
    public static int getBatteryColorId(double rate) {
        if(rate > 0.2) {
            return R.color.C_212121;
        }else if(rate > 0.0) {
            return R.color.C_FDBE3E;
        } else {
            return R.color.C_FF6E80;
        }
    }

    /**
     * Mirrors the fraction mapper: "EOS" matches a rate of 0 or less, "LOW" the (0, 0.2] band, and
     * anything else the normal colour.
     */
    public static int getBatteryColorId(String text) {
        switch (text) {
            case "EOS":
                return R.color.C_FF6E80;
            case "LOW":
                return R.color.C_FDBE3E;
            default:
                return R.color.C_212121;
        }
    }
}

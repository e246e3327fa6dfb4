/*
 * Fills a pulser summary panel. The constructor inflates a layout into the given root and binds
 * its views. One of two setParam overloads then writes the model, serial and on-state text, and
 * colours the on-state by its raw value. The four-argument overload also shows the battery row and
 * turns the battery text into an icon and a colour. It does this by parsing a percentage into a
 * fraction for the double helpers, or by matching a status code in the String helpers. The four
 * static helpers hold those mappings and need no instance.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.PulserParam.bean.ParamItem;

import java.text.NumberFormat;
import java.text.ParseException;

public class BaseInfoViewholder {
    View view;
    @BindView(R.id.pulser_model)
    public TextView pulserModel;
    @BindView(R.id.pulser_serial)
    public TextView pulserSerial;
    @BindView(R.id.pulser_battery_layout)
    public ViewGroup pulserBatteryLayout;
    @BindView(R.id.pulser_battery)
    public TextView pulserBattery;
    @BindView(R.id.pulser_on)
    public TextView pulserOn;
    @BindView(R.id.threshold)
    public TextView threshold;
    @BindView(R.id.mTherapyLl)
    public LinearLayout mTherapyLl;

    public BaseInfoViewholder(ViewGroup root) {
        // With a non-null root and no attach flag, inflate attaches the layout to root and returns
        // root itself. So view is the container, and the binding below searches all of root's
        // children for the ids.
        view = LayoutInflater.from(root.getContext()).inflate(R.layout.view_pulser_baseinfo_old, root);
        ButterKnife.bind(this, view);
    }

    /**
     * 是否开启
     */
    public void setParam(ParamItem<String, Integer> prodectionModel, ParamItem<String, Integer> serialModel, ParamItem<String, Integer> on){
        pulserModel.setText(prodectionModel.parser);
        pulserSerial.setText(serialModel.parser);
        pulserOn.setText(on.parser);
        // An origin of 0 gets C_FF6E80; any other value, negatives included, gets C_6DC505.
        if (on.origin == 0) {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_FF6E80));
        } else {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));

        }
    }

    /**
     * 是否开启、电池
     */
    public void setParam(ParamItem<String, Integer> prodectionModel, ParamItem<String, Integer> serialModel,
                         ParamItem<String, Integer> batteryModel, ParamItem<String, Integer> on){
        pulserModel.setText(prodectionModel.parser);
        pulserSerial.setText(serialModel.parser);
        pulserOn.setText(on.parser);
        // Only this overload makes the battery row visible; the three-argument one leaves its
        // visibility as the layout or an earlier call set it.
        UiUtils.show(pulserBatteryLayout);
        if (on.origin == 0) {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_FF6E80));
        } else {
            pulserOn.setTextColor(ChickenRibsUtils.getColor(R.color.C_6DC505));

        }
        String batteryString = batteryModel.parser;
        // Only a trailing percent sign selects numeric parsing; anything else, such as "LOW", goes
        // to the string lookups. A null parser string throws here.
        if (batteryString.endsWith("%")) {
            NumberFormat nf = NumberFormat.getPercentInstance();
            try {
                // The percent format divides by 100, so "45%" parses to 0.45, giving
                // icon_battery_over40 and C_212121. Parsing follows the default locale.
                Number num = nf.parse(batteryString);
                pulserBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryResId(num.doubleValue()), 0);
                pulserBattery.setTextColor(ChickenRibsUtils.getColor(getBatteryColorId(num.doubleValue())));
                pulserBattery.setText(batteryString);
            } catch (ParseException e) {
                // On a parse failure the battery text, icon and colour keep whatever they showed
                // before.
                LogUtils.e("解析电池电量出错"+batteryString, e);
            }
        } else {
            pulserBattery.setText(batteryString);
            pulserBattery.setTextColor(ChickenRibsUtils.getColor(getBatteryColorId(batteryString)));
            pulserBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, getBatteryResId(batteryString), 0);
        }
    }


    /**
     * Exact, case-sensitive match: "LOW" and "EOS" have their own icons, every other string falls
     * to the full icon, and null throws.
     */
    public static int getBatteryResId(String battery) {
        switch (battery) {
            case "LOW":
                return R.mipmap.icon_battery_over0;
            case "EOS":
                return R.mipmap.icon_battery_0;
            default:
                return R.mipmap.icon_battery_over95;
        }
    }

    public static int getBatteryColorId(String battery) {
        switch (battery) {
            case "LOW":
                return R.color.C_FDBE3E;
            case "EOS":
                return R.color.C_FF6E80;
            default:
                return R.color.C_212121;
        }
    }

    /**
     * Fraction thresholds: above 0.2 gets the normal colour, (0, 0.2] gets the warning colour, and
     * zero or below gets the alert colour. "20%" is 0.2, so it already gets C_FDBE3E.
     */
    public static int getBatteryColorId(double battery) {
        if (battery > 0.2) {
            return R.color.C_212121;
        } else if (battery > 0) {
            return R.color.C_FDBE3E;
        } else {
            return R.color.C_FF6E80;
        }
    }

    /**
     * Bands are open at the bottom: 0.95 itself maps to over80, 0.2 to over0, and 0 or any
     * negative value to icon_battery_0.
     */
    public static int getBatteryResId(double battery) {
        if (battery > 0.95) {
            return R.mipmap.icon_battery_over95;
        } else if (battery > 0.8) {
            return R.mipmap.icon_battery_over80;
        } else if (battery > 0.6) {
            return R.mipmap.icon_battery_over60;
        } else if (battery > 0.4) {
            return R.mipmap.icon_battery_over40;
        } else if (battery > 0.2) {
            return R.mipmap.icon_battery_over20;
        } else if (battery > 0.0) {
            return R.mipmap.icon_battery_over0;
        } else {
            return R.mipmap.icon_battery_0;
        }
    }

}

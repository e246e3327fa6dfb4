/*
 * Variant of the parameter detail layout that overrides all six build methods. setParamString in
 * the parent still does the model-code dispatch, and since it calls the builders virtually,
 * instances of this class run these versions. Each builder here also passes battery_status to the
 * base-info section and ends with a charge_pos section. Where group_act is shown, every builder
 * except build114 uses FunctionViewholder.setSimple instead of GroupActViewholder. build103 adds
 * no spacer between program blocks.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.content.Context;
import android.util.AttributeSet;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.view.PulserParam.bean.ParamBean103;
import com.torvitor.gardaza.view.PulserParam.bean.ParamBean114;
import com.torvitor.gardaza.view.PulserParam.bean.ParamBean122;
import com.torvitor.gardaza.view.PulserParam.bean.ParamDetailBean;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails101;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails102;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails103;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails111;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails114;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails122;
import com.torvitor.gardaza.view.PulserParam.bean.PulserDetails131;
import com.torvitor.utils.JsonTools;

public class PulserDetailView2 extends PulserDetailView {

    /**
     * Inherits the parent's vertical orientation and its BaseActivity cast, so the same rule on
     * the context applies.
     */
    public PulserDetailView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void build101() {
        PulserDetails101 data = JsonTools.fromJson(result, PulserDetails101.class);
        // The four-argument base-info call adds battery status between the serial number and the
        // stimulation on/off state.
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.battery_status, data.stim_onoff);
        new ElectrodeSimpleTitleViewholder(this).setParam(data.stim_param.name, ColorStyle.blue);
        // Only entry 0 is shown; an empty parser list throws at get(0).
        new ElectrodeParamViewholder(this).setParam(data.stim_param.parser.get(0), ColorStyle.blue);
        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionViewholder(this).setParam(data.daycycle);
        // Charge position is always the last section in this class's layouts.
        new FunctionViewholder(this).setSimple(data.charge_pos);
    }

    protected void build102() {
        PulserDetails102 data = JsonTools.fromJson(result, PulserDetails102.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.battery_status, data.stim_onoff);
        ParamDetailBean electrode1 = data.stim_param.parser.get(0);
        new ElectrodeTitleViewholder(this).setParam(electrode1.cure_area, electrode1.imp_target, ColorStyle.blue);
        new ElectrodeParamViewholder(this).setParam(electrode1, ColorStyle.blue);
        // The second electrode requires at least two entries and is shown in green.
        ParamDetailBean electrode2 = data.stim_param.parser.get(1);
        new ElectrodeTitleViewholder(this).setParam(electrode2.cure_area, electrode2.imp_target, ColorStyle.green);
        new ElectrodeParamViewholder(this).setParam(electrode2, ColorStyle.green);

        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionViewholder(this).setParam(data.daycycle);
        new FunctionViewholder(this).setSimple(data.charge_pos);
    }

    protected void build103() {
        PulserDetails103 data = JsonTools.fromJson(result, PulserDetails103.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.battery_status, data.stim_onoff);
        // Group activation is shown as a simple function row rather than through the dedicated
        // group holder.
        new FunctionViewholder(this).setSimple(data.group_act);

        int pos = 0;
        for (ParamBean103 electrode : data.stim_param.parser) {
            // 电极颜色交替：偶数蓝色，奇数绿色
            ColorStyle color = ColorStyle.blue;
            // Colours alternate by electrode index: 0 is blue, 1 green, 2 blue, and each
            // electrode's programs reuse its colour.
            if (pos++ % 2 == 1) color = ColorStyle.green;
            new ElectrodeTitleViewholder(this).setParam(electrode.cure_area, electrode.imp_target, color);
            for (ParamBean103.ProgramParamBean program : electrode.stim_pulse.parser) {
                // Programs follow one another with no spacer between blocks.
                new ElectrodeSimpleTitleViewholder(this).setParam(program.name.parser, color);
                new ElectrodeParamViewholder(this).setParam(program, color);
            }
        }
        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        // Frequency and duration columns, filled from vfs.
        new FunctionListViewholder(this).addItemHeader("频率", "持续时间").setParam(data.vfs);
        // Program group and run time period columns, filled from schedule.
        new FunctionListViewholder(this).addItemHeader("程序组", "运行时间段").setParam(data.schedule);
        new FunctionViewholder(this).setSimple(data.charge_pos);
    }

    protected void build111() {
        PulserDetails111 data = JsonTools.fromJson(result, PulserDetails111.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.battery_status, data.stim_onoff);

        new ElectrodeSimpleTitleViewholder(this).setParam("正常模式参数", ColorStyle.blue);
        // Fixed titles label index 0 as normal mode and index 1 as magnet mode; the list needs two
        // entries, and no cycle or day-cycle section is shown.
        new ElectrodeParamViewholder(this).setParamG111(data.stim_param.parser.get(0), ColorStyle.blue);

        new ElectrodeSimpleTitleViewholder(this).setParam("磁铁模式参数", ColorStyle.green);
        new ElectrodeParamViewholder(this).setParamG111(data.stim_param.parser.get(1), ColorStyle.green);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionViewholder(this).setSimple(data.charge_pos);
    }

    protected void build131() {
        PulserDetails131 data = JsonTools.fromJson(result, PulserDetails131.class);
        //biaoti1
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.battery_status, data.stim_onoff);
        //群组
        new FunctionViewholder(this).setSimple(data.group_act);
        // Only parser entry 0 is shown, titled with stim_param.name.
        new ElectrodeSimpleTitleViewholder(this).setParam(data.stim_param.name, ColorStyle.blue);
        new ElectrodeParamViewholder(this).setParam(data.stim_param.parser.get(0), ColorStyle.blue);
        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionViewholder(this).setParam(data.daycycle);
        new FunctionViewholder(this).setSimple(data.charge_pos);
    }


    protected void build122() {
        PulserDetails122 data = JsonTools.fromJson(result, PulserDetails122.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.battery_status, data.stim_onoff);
        new FunctionViewholder(this).setSimple(data.group_act);
        // Keeps the parent's spacing: 4 units after the group row, then 1 unit before each blue
        // program block.
        new BlankViewholder(this).setHeight(4);
        for (ParamBean122 bean : data.stim_param.parser) {
            new BlankViewholder(this).setHeight(1);
            new ElectrodeSimpleTitleViewholder(this).setParam(bean.name.parser, ColorStyle.blue);
            new ElectrodeParamViewholder(this).setParam(bean, ColorStyle.blue);
        }

        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionListViewholder(this).addItemHeader("频率", "持续时间").setParam(data.vfs);
        // Adaptive appears as a simple row between the frequency and schedule tables.
        new FunctionViewholder(this).setSimple(data.adaptive);
        new FunctionListViewholder(this).addItemHeader("程序组", "运行时间段").setParam(data.schedule);
        new FunctionViewholder(this).setSimple(data.charge_pos);
    }

    protected void build114() {
        PulserDetails114 data = JsonTools.fromJson(result, PulserDetails114.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.battery_status, data.stim_onoff);
        // Unlike the other builders here, group activation keeps the dedicated group holder.
        new GroupActViewholder(this).setParam(data.group_act);

        // Entries beyond the second are skipped; a single entry shows only the normal-mode block.
        for (int i = 0; i < data.stim_param.parser.size(); i++) {
            ParamBean114 bean = data.stim_param.parser.get(i);
            if (i == 0) {
                new ElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_normal_mode), ColorStyle.blue);
                new ElectrodeParamViewholder(this).setParam114R(bean, ColorStyle.blue);
            } else if (i == 1) {
                new ElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_magnet_mode), ColorStyle.green);
                new ElectrodeParamViewholder(this).setParam114R(bean, ColorStyle.green);
            }
        }
        // The hr, magnet and fall sections are shown only when non-null.
        if (data.hr != null)
            new FunctionViewholder(this).setParam(data.hr);
        if (data.magnet != null)
            new FunctionViewholder(this).setParam(data.magnet);
        if (data.fall != null)
            new FunctionViewholder(this).setParam(data.fall);
        new FunctionViewholder(this).setParam(data.softstart);
        if (data.schedule != null)
            new FunctionListViewholder(this).addItemHeader("程序组", "运行时间段").setParam(data.schedule);
        // charge_pos is passed without a null check, unlike schedule above.
        new FunctionViewholder(this).setSimple(data.charge_pos);

    }
}

/*
 * Builds a vertical breakdown of a stimulator's parameters from a JSON string. setParamString
 * stores the model code and the JSON, then picks one of six build methods by that code. Each build
 * method parses the stored JSON into its own details bean with JsonTools. It then creates
 * viewholder objects with this layout and hands each one a piece of the parsed data, in a fixed
 * sequence: base info, an optional group setting, electrode or mode titles with their parameters,
 * and last the function sections. The build methods are protected and read the result field, so a
 * subclass can replace any layout and still use the same dispatch.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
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

public class PulserDetailView extends LinearLayout {

    /**
     * Set once in the constructor from the context the view is created with.
     */
    BaseActivity activity;
    /**
     * Raw JSON from the last setParamString call; each build method parses it again, so it must be
     * assigned before any build method runs.
     */
    String result;
    /**
     * Model code from the last setParamString call; the build methods never read it, since the
     * layout is chosen by which build method runs.
     */
    int model;

    public PulserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation stacks the child sections top to bottom.
        setOrientation(VERTICAL);
        // Requires the view to be created with a BaseActivity context; any other Context throws
        // ClassCastException here.
        activity = (BaseActivity) context;
    }

    //统一构造界面的方法
    public void setParamString(int model, String resultstr) {
        // Both fields are set before the switch because the build methods take the JSON from the
        // field, not from a parameter.
        this.model = model;
        result = resultstr;
        // Several codes share one layout; for example 2, 3, 7 and 8 all go to build102. A code
        // with no case, such as 24, calls no builder and adds nothing.
        switch (model) {
            case 1:
            case 5:
            case 6:
                build101();
                break;
            case 2:
            case 3:
            case 7:
            case 8:
                build102();
                break;
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 32:
            case 33:
            case 45:
                build103();
                break;
            case 4:
            case 11:
                build111();
                break;
            case 9:
            case 10:
            case 16:
                build131();
                break;
            case 26:
            case 27:
                build122();
                break;
            case 41:
                build114();
                break;
            case 42:
            case 43:
                build122();
                break;
            case 15:
            case 30:
                build114();
                break;
            // 28 and 29 are the last case, so falling out of the switch needs no break.
            case 28:
            case 29: //用103的界面
                build103();
        }
    }


    protected void build101() {
        PulserDetails101 data = JsonTools.fromJson(result, PulserDetails101.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.stim_onoff);
        new ElectrodeSimpleTitleViewholder(this).setParam(data.stim_param.name, ColorStyle.blue);
        // Only the first parser entry is shown, and it is drawn in blue; an empty list throws at
        // get(0).
        new ElectrodeParamViewholder(this).setParam(data.stim_param.parser.get(0), ColorStyle.blue);
        new FunctionViewholder(this).setParam(data.cycle);
        // Cycle, soft start and day cycle each get their own function section, in that order.
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionViewholder(this).setParam(data.daycycle);
    }

    protected void build102() {
        PulserDetails102 data = JsonTools.fromJson(result, PulserDetails102.class);
        //biaoti1
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.stim_onoff);
        //biaoti2
        ParamDetailBean electrode1 = data.stim_param.parser.get(0);
        new ElectrodeTitleViewholder(this).setParam(electrode1.cure_area, electrode1.imp_target, ColorStyle.blue);
        //参数1
        new ElectrodeParamViewholder(this).setParam(electrode1, ColorStyle.blue);
        //biaoti2
        ParamDetailBean electrode2 = data.stim_param.parser.get(1);
        // Requires at least two parser entries; the second electrode is drawn in green so it
        // stands apart from the first.
        new ElectrodeTitleViewholder(this).setParam(electrode2.cure_area, electrode2.imp_target, ColorStyle.green);
        //参数2
        new ElectrodeParamViewholder(this).setParam(electrode2, ColorStyle.green);
        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionViewholder(this).setParam(data.daycycle);
    }

    protected void build103() {
        PulserDetails103 data = JsonTools.fromJson(result, PulserDetails103.class);
        //biaoti1
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.stim_onoff);
        // Group activation gets its own dedicated holder in this class.
        new GroupActViewholder(this).setParam(data.group_act);
        int pos = 0;
        for (ParamBean103 electrode : data.stim_param.parser) {
            // 电极颜色交替：偶数蓝色，奇数绿色
            ColorStyle color = ColorStyle.blue;
            // The post-increment tests the old index, so electrodes 0, 2 and 4 are blue and 1 and
            // 3 are green; each program row under an electrode keeps that electrode's colour.
            if (pos++ % 2 == 1) color = ColorStyle.green;
            new ElectrodeTitleViewholder(this).setParam(electrode.cure_area, electrode.imp_target, color);
            for (ParamBean103.ProgramParamBean program : electrode.stim_pulse.parser) {
                // A 1-unit spacer comes before every program block under an electrode.
                new BlankViewholder(this).setHeight(1);
                new ElectrodeSimpleTitleViewholder(this).setParam(program.name.parser, color);
                new ElectrodeParamViewholder(this).setParam(program, color);
            }
        }
        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        // Column headers read frequency and duration, and the vfs list fills the rows under them.
        new FunctionListViewholder(this).addItemHeader("频率", "持续时间").setParam(data.vfs);
        // Column headers read program group and run time period, and the schedule list fills the
        // rows.
        new FunctionListViewholder(this).addItemHeader("程序组", "运行时间段").setParam(data.schedule);
    }

    protected void build111() {
        // Index 0 holds normal-mode parameters and index 1 holds magnet-mode parameters, with
        // fixed titles in blue and green; the list needs at least two entries.
        PulserDetails111 data = JsonTools.fromJson(result, PulserDetails111.class);
        //biaoti1
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.stim_onoff);
        //biaoti2
        new ElectrodeSimpleTitleViewholder(this).setParam("正常模式参数", ColorStyle.blue);
        //参数1
        new ElectrodeParamViewholder(this).setParamG111(data.stim_param.parser.get(0), ColorStyle.blue);

        //biaoti2
        new ElectrodeSimpleTitleViewholder(this).setParam("磁铁模式参数", ColorStyle.green);
        //参数2
        new ElectrodeParamViewholder(this).setParamG111(data.stim_param.parser.get(1), ColorStyle.green);
        // Only soft start follows here, with no cycle or day-cycle section.
        new FunctionViewholder(this).setParam(data.softstart);
    }

    protected void build131() {
        // Same sequence as build101 plus a group-activation section after the base info; only
        // parser entry 0 is shown.
        PulserDetails131 data = JsonTools.fromJson(result, PulserDetails131.class);
        //biaoti1
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.stim_onoff);
        //群组
        new GroupActViewholder(this).setParam(data.group_act);

        //biaoti2
        new ElectrodeSimpleTitleViewholder(this).setParam(data.stim_param.name, ColorStyle.blue);
        //参数1
        new ElectrodeParamViewholder(this).setParam(data.stim_param.parser.get(0), ColorStyle.blue);
        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionViewholder(this).setParam(data.daycycle);
    }


    protected void build122() {
        PulserDetails122 data = JsonTools.fromJson(result, PulserDetails122.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.stim_onoff);
        //群组
        new GroupActViewholder(this).setParam(data.group_act);
        // A 4-unit spacer separates the group section from the program list. Each program then
        // gets a 1-unit spacer, a title from its name and its parameters, all in blue.
        new BlankViewholder(this).setHeight(4);
        for (ParamBean122 bean : data.stim_param.parser) {
            new BlankViewholder(this).setHeight(1);
            new ElectrodeSimpleTitleViewholder(this).setParam(bean.name.parser, ColorStyle.blue);
            new ElectrodeParamViewholder(this).setParam(bean, ColorStyle.blue);
        }

        new FunctionViewholder(this).setParam(data.cycle);
        new FunctionViewholder(this).setParam(data.softstart);
        new FunctionListViewholder(this).addItemHeader("频率", "持续时间").setParam(data.vfs);
        // The adaptive setting uses the simple form and sits between the frequency list and the
        // schedule list.
        new FunctionViewholder(this).setSimple(data.adaptive);
        new FunctionListViewholder(this).addItemHeader("程序组", "运行时间段").setParam(data.schedule);
    }

    protected void build114() {
        PulserDetails114 data = JsonTools.fromJson(result, PulserDetails114.class);
        new BaseInfoViewholder(this).setParam(data.model, data.sn, data.stim_onoff);
        //群组
        new GroupActViewholder(this).setParam(data.group_act);

        // Only the first two entries are drawn, as normal mode and magnet mode with titles from
        // string resources. Further entries are skipped, and a one-entry list shows normal mode
        // only.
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
        // The hr, magnet and fall sections appear only when present in the parsed data; softstart
        // and charge_pos are passed on without a null check.
        if (data.hr != null)
            new FunctionViewholder(this).setParam(data.hr);
        if (data.magnet != null)
            new FunctionViewholder(this).setParam(data.magnet);
        if (data.fall != null)
            new FunctionViewholder(this).setParam(data.fall);
        new FunctionViewholder(this).setParam(data.softstart);
        // The schedule table is optional for this layout and is left out when the field is null.
        if (data.schedule != null)
            new FunctionListViewholder(this).addItemHeader("程序组", "运行时间段").setParam(data.schedule);
        new FunctionViewholder(this).setSimple(data.charge_pos);
    }
}

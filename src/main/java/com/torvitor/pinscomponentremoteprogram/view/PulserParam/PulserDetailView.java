/*
 * Renders a pulser's parameter report as a vertical stack of viewholders. setParamString stores
 * the device model and a JSON string, then switches on the model to one builder method; models
 * with no case produce nothing. Each builder parses the stored JSON into its own bean class with
 * JsonTools and creates viewholders on this view in a fixed sequence: base info, usually group
 * activity, electrode parameter sections, function rows, frequency and schedule lists, and
 * sometimes a charge position row. Several builders share a bean class and repeat the same layout
 * with small differences in titles, colors and which rows are optional.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType;
import com.torvitor.pinscomponentremoteprogram.base.BaseNewActivity;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteDoubleTherapyChecker;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean103;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean114;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean122;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamDetailBean;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails101;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails102;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails103;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails111;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails111DT;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails114;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails122;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails131;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetailsG108R;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetailsT902;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parser111.StimParamSectionBean;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.parserG108.TherapyParamData;

import java.util.ArrayList;
import java.util.List;

public class PulserDetailView extends LinearLayout {

    /**
     * Device model from the latest setParamString call; the switch in setParamString reads the
     * parameter directly, and no builder reads this field.
     */
    PinsBLEDeviceType model;
    /**
     * JSON text the builders parse. setParamString must assign it before dispatching, because
     * every build method reads this field rather than taking the string as an argument.
     */
    String result;
    /**
     * Hosting activity, obtained by casting the constructor's context.
     */
    BaseNewActivity activity;

    /**
     * The cast means this view can only be inflated inside a BaseNewActivity; any other context
     * throws ClassCastException here. Vertical orientation stacks children top to bottom.
     */
    public PulserDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.activity = (BaseNewActivity) context;
    }

    /**
     * Stores both inputs, then picks one builder by model. The boolean passed to build102,
     * build103, build131, build122, build114, build115, buildG108 and buildG151 only gates the
     * charge position row, which also needs charge_pos to be non-null.
     */
    public void setParamString(PinsBLEDeviceType model, String result) {
        this.model = model;
        this.result = result;
        switch (model) {
            case G101:
            case G101A:
            case G101T:
                build101();
                break;
            case G102R:
            case G102RS:
                build102(true);
                break;
            case G102:
            case G102T:
                build102(false);
                break;

            case G101ANEW:
            case G101C:
            case G103:
            case G105:
            case G102NEW:
            case G104:
            case G106:
            case G107:
                build103(false);
                break;
            case G102RNEW:
            case G104R:
            case G106R:
            case G102RZ:
            case G134R:
            case G107R:
            case G106RS:
            case G136R:
                build103(true);
                break;
            case G132:
            case G131:
                build131(false);
                break;
            case G132R:
                build131(true);
                break;
            case G111:
            case G112:
                build111();
                break;
            case G122:
            case G125:
                build122(false);
                break;
            case G122R:
            case G122RS:
            case G125R:
                build122(true);
                break;
            case G114R:
            case G113R:
                build114(true);
                break;
            case G115:
                build115(false);
                break;
            case G115R:
                build115(true);
                break;
            // buildT902 takes no flag and never adds a charge position row.
            case T902:
                buildT902();
                break;
            case G108R:
            case G1010R:
                buildG108(true);
                break;
            case G151:
                buildG151(false);
                break;
            case G151R:
                buildG151(true);
                break;

        }
    }

    /**
     * Single-program layout: base info without battery status, one blue electrode block titled by
     * stim_param.name, then cycle, soft start and day cycle rows.
     */
    protected void build101() {
        RemotePulserDetails101 bean = JsonTools.fromJson(result, RemotePulserDetails101.class);
        new RemoteBaseInfoViewholder(this)
                .setParam(bean.model, bean.sn, bean.stim_onoff);

        new RemoteElectrodeSimpleTitleViewholder(this).setParam(bean.stim_param.name, ColorStyle.blue);
        // Only the first parser entry is shown; an empty parser list throws
        // IndexOutOfBoundsException.
        new RemoteElectrodeParamViewholder(this).setParam(bean.stim_param.parser.get(0), ColorStyle.blue);
        new RemoteFunctionViewholder(this).setParam(bean.cycle);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);
        new RemoteFunctionViewholder(this).setParam(bean.daycycle);
    }

    /**
     * Two-channel layout: entry 0 is drawn blue and entry 1 green, each under a title built from
     * its cure_area and imp_target, followed by the same three function rows as build101.
     */
    protected void build102(boolean showCharge) {
        RemotePulserDetails102 bean = JsonTools.fromJson(result, RemotePulserDetails102.class);
        new RemoteBaseInfoViewholder(this).setParam(bean.model, bean.sn, bean.stim_onoff);
        RemoteParamDetailBean blue = bean.stim_param.parser.get(0);
        new RemoteElectrodeTitleViewholder(this).setParam(blue.cure_area, blue.imp_target, ColorStyle.blue);
        new RemoteElectrodeParamViewholder(this).setParam(blue, ColorStyle.blue);

        // Requires at least two parser entries; with only one, get(1) throws
        // IndexOutOfBoundsException.
        RemoteParamDetailBean green = bean.stim_param.parser.get(1);
        new RemoteElectrodeTitleViewholder(this).setParam(green.cure_area, green.imp_target, ColorStyle.green);
        new RemoteElectrodeParamViewholder(this).setParam(green, ColorStyle.green);

        new RemoteFunctionViewholder(this).setParam(bean.cycle);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);
        new RemoteFunctionViewholder(this).setParam(bean.daycycle);
        // Charge position appears only when the caller allowed it and the JSON supplied it.
        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);

    }

    /**
     * Multi-group layout: each stim_param group gets a colored title and one row set per pulse
     * program inside it, followed by cycle, soft start, an optional frequency list, the group
     * schedule and the optional charge position.
     */
    protected void build103(boolean showCharge) {
        RemotePulserDetails103 bean = JsonTools.fromJson(result, RemotePulserDetails103.class);
        new RemoteBaseInfoViewholder(this).setParam(bean.model, bean.sn, bean.stim_onoff);

        new RemoteGroupActViewholder(this).setParam(bean.group_act);

        // Colors alternate by group position, not by pulse: groups 0, 1, 2 get blue, green, blue,
        // and every pulse inside a group reuses that group's color.
        int index = 0;
        for (RemoteParamBean103 paramBean103 : bean.stim_param.parser) {
            ColorStyle style = ColorStyle.blue;
            if (index % 2 == 1) style = ColorStyle.green;
            index++;
            new RemoteElectrodeTitleViewholder(this).setParam(paramBean103.cure_area, paramBean103.imp_target, style);
            for (RemoteParamBean103.ProgramParamBean item : paramBean103.stim_pulse.parser) {
                // Each pulse program gets a one-unit blank spacer, a title from item.name.parser
                // and its parameter rows.
                new RemoteBlankViewholder(this).setHeight(1);
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(item.name.parser, style);
                new RemoteElectrodeParamViewholder(this).setParam(item, style);
            }
        }

        new RemoteFunctionViewholder(this).setParam(bean.cycle);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);

        // The frequency/duration list is added only when vfs is present; the group/running-time
        // schedule below is always added.
        if (bean.vfs != null) {
            new RemoteFunctionListViewholder(this)
                    .addItemHeader(getContext().getString(R.string.label_frequency), getContext().getString(R.string.label_duration))
                    .setParam(bean.vfs);
        }
        new RemoteFunctionListViewholder(this)
                .addItemHeader(getContext().getString(R.string.label_group), getContext().getString(R.string.label_running_time))
                .setParam(bean.schedule);

        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);

    }

    /**
     * Same layout as build103, but parsed into RemotePulserDetailsG108R and with battery_status
     * added to the base info.
     */
    protected void buildG108(boolean showCharge) {
        RemotePulserDetailsG108R bean = JsonTools.fromJson(result, RemotePulserDetailsG108R.class);
        new RemoteBaseInfoViewholder(this)
                .setParam(bean.model, bean.sn, bean.battery_status, bean.stim_onoff);

        new RemoteGroupActViewholder(this).setParam(bean.group_act);


        int index = 0;
        for (RemoteParamBean103 paramBean103 : bean.stim_param.parser) {
            ColorStyle style = ColorStyle.blue;
            if (index % 2 == 1) style = ColorStyle.green;
            index++;
            new RemoteElectrodeTitleViewholder(this).setParam(paramBean103.cure_area, paramBean103.imp_target, style);
            for (RemoteParamBean103.ProgramParamBean item : paramBean103.stim_pulse.parser) {
                new RemoteBlankViewholder(this).setHeight(1);
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(item.name.parser, style);
                new RemoteElectrodeParamViewholder(this).setParam(item, style);
            }
        }

        new RemoteFunctionViewholder(this).setParam(bean.cycle);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);

        if (bean.vfs != null) {
            new RemoteFunctionListViewholder(this)
                    .addItemHeader(getContext().getString(R.string.label_frequency), getContext().getString(R.string.label_duration))
                    .setParam(bean.vfs);
        }
        new RemoteFunctionListViewholder(this)
                .addItemHeader(getContext().getString(R.string.label_group), getContext().getString(R.string.label_running_time))
                .setParam(bean.schedule);

        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);

    }

    /**
     * Reuses the G108R bean but lays it out differently: no group title, no cycle, soft start or
     * frequency rows, and an optional therapy parameter table built from hns_therapy_param.
     */
    protected void buildG151(boolean showCharge) {
        RemotePulserDetailsG108R bean = JsonTools.fromJson(result, RemotePulserDetailsG108R.class);
        // Base info goes through setParamByParse, the variant the build111 paths also use, rather
        // than the plain setParam used by buildG108.
        new RemoteBaseInfoViewholder(this)
                .setParamByParse(bean.model, bean.sn, bean.battery_status, bean.stim_onoff);

        new RemoteGroupActViewholder(this).setParam(bean.group_act);


        int index = 0;
        // The index still alternates blue and green per group, but each pulse is titled with the
        // shared stim_param.name instead of its own name, so all pulse titles read the same.
        for (RemoteParamBean103 paramBean103 : bean.stim_param.parser) {
            ColorStyle style = ColorStyle.blue;
            if (index % 2 == 1) style = ColorStyle.green;
            index++;
            for (RemoteParamBean103.ProgramParamBean item : paramBean103.stim_pulse.parser) {
                new RemoteBlankViewholder(this).setHeight(1);
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(bean.stim_param.name, style);
                new RemoteElectrodeParamViewholder(this).setParam(item, style);
            }
        }

        // The table is skipped when either hns_therapy_param or its parser list is missing;
        // otherwise both lists are filled from all parser entries and bound to one blue
        // viewholder.
        if (bean.hns_therapy_param != null && bean.hns_therapy_param.parser != null) {
            new RemoteElectrodeSimpleTitleViewholder(this).setParam(bean.hns_therapy_param.name, ColorStyle.blue);
            List<TherapyParameterItem> paramList = new ArrayList<>();
            List<TherapyRangeItem> rangeList = new ArrayList<>();

            for (TherapyParamData paramData : bean.hns_therapy_param.parser) {
                // Type 1 entries become parameter rows and type 2 entries range rows; any other
                // type is ignored. Each data row needs at least two strings.
                if (paramData.type == 1) {
                    for (List<String> item : paramData.data) {
                        // Only the first two strings are read; the third TherapyParameterItem
                        // argument is an empty string, unlike build111DualTherapy, which reads a
                        // third string.
                        paramList.add(new TherapyParameterItem(item.get(0), item.get(1), ""));
                    }
                } else if (paramData.type == 2) {
                    for (List<String> item : paramData.data) {
                        rangeList.add(new TherapyRangeItem(item.get(0), item.get(1)));
                    }
                }
            }
            TherapyParameterViewHolder viewHolder = new TherapyParameterViewHolder(this);
            viewHolder.bindParamsWithRange(paramList, rangeList, ColorStyle.blue);
        }

        // The schedule list is always added, even when the therapy table was skipped.
        new RemoteFunctionListViewholder(this)
                .addItemHeader(getContext().getString(R.string.label_group), getContext().getString(R.string.label_running_time))
                .setParam(bean.schedule);

        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);

    }

    /**
     * Parses the JSON twice: first with RemoteDoubleTherapyChecker to pick a layout, then with the
     * bean for that layout. A null checker result falls through to the single-therapy branch.
     */
    protected void build111() {
        //check double therapy
        RemoteDoubleTherapyChecker doubleTherapyChecker = JsonTools.fromJson(result, RemoteDoubleTherapyChecker.class);
        if (doubleTherapyChecker != null && doubleTherapyChecker.isDoubleTherapy()) {
            build111DualTherapy();
        } else {
            // Single-therapy layout needs two parser entries: entry 0 as normal mode in blue and
            // entry 1 as magnet mode in green, both rendered through setParamG111, then a soft
            // start row.
            RemotePulserDetails111 bean = JsonTools.fromJson(result, RemotePulserDetails111.class);
            build111BaseInfo(bean);

            new RemoteElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_normal_mode), ColorStyle.blue);
            new RemoteElectrodeParamViewholder(this).setParamG111(bean.stim_param.parser.get(0), ColorStyle.blue);

            new RemoteElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_magnet_mode), ColorStyle.green);
            new RemoteElectrodeParamViewholder(this).setParamG111(bean.stim_param.parser.get(1), ColorStyle.green);

            new RemoteFunctionViewholder(this).setParam(bean.softstart);
        }
    }

    /**
     * Shared header for the single-therapy path: base info via setParamByParse with battery
     * status, plus a therapy row only when therapy is present.
     */
    protected void build111BaseInfo(RemotePulserDetails111 bean) {
        new RemoteBaseInfoViewholder(this)
                .setParamByParse(bean.model, bean.sn, bean.battery_status, bean.stim_onoff);

        if (bean.therapy != null)
            new RemoteFunctionViewholder(this).setTherapy(bean.therapy);

    }

    /**
     * Dual-therapy layout: build111BaseInfo accepts only RemotePulserDetails111, so the same
     * header is repeated here for the DT bean, followed by one titled therapy table per stim_param
     * section.
     */
    protected void build111DualTherapy() {
        RemotePulserDetails111DT bean = JsonTools.fromJson(result, RemotePulserDetails111DT.class);
        new RemoteBaseInfoViewholder(this)
                .setParamByParse(bean.model, bean.sn, bean.battery_status, bean.stim_onoff);

        if (bean.therapy != null)
            new RemoteFunctionViewholder(this).setTherapy(bean.therapy);

        for (StimParamSectionBean stimParam : bean.stim_param.parser) {
            ColorStyle style = ColorStyle.blue;
            new RemoteElectrodeSimpleTitleViewholder(this).setParam(stimParam.section.name, style);
            // Fresh lists per section keep each section's rows in its own
            // TherapyParameterViewHolder; every section is drawn blue.
            List<TherapyParameterItem> paramList = new ArrayList<>();
            List<TherapyRangeItem> rangeList = new ArrayList<>();

            for (TherapyParamData paramData : stimParam.section.parser) {
                if (paramData.type == 1) {
                    for (List<String> item : paramData.data) {
                        // Here type 1 rows need three strings because the third is passed on; a
                        // two-element row throws IndexOutOfBoundsException.
                        paramList.add(new TherapyParameterItem(item.get(0), item.get(1), item.get(2)));
                    }
                } else if (paramData.type == 2) {
                    for (List<String> item : paramData.data) {
                        rangeList.add(new TherapyRangeItem(item.get(0), item.get(1)));
                    }
                }
            }
            TherapyParameterViewHolder viewHolder = new TherapyParameterViewHolder(this);
            viewHolder.bindParamsWithRange(paramList, rangeList, style);
        }
    }

    /**
     * Single-block layout like build101 plus a group activity row: stim_param.name titles the
     * first parser entry in blue, followed by cycle, soft start, day cycle and the optional charge
     * position.
     */
    protected void build131(boolean showCharge) {
        RemotePulserDetails131 bean = JsonTools.fromJson(result, RemotePulserDetails131.class);
        new RemoteBaseInfoViewholder(this).setParam(bean.model, bean.sn, bean.stim_onoff);

        new RemoteGroupActViewholder(this).setParam(bean.group_act);

        new RemoteElectrodeSimpleTitleViewholder(this).setParam(bean.stim_param.name, ColorStyle.blue);
        new RemoteElectrodeParamViewholder(this).setParam(bean.stim_param.parser.get(0), ColorStyle.blue);


        new RemoteFunctionViewholder(this).setParam(bean.cycle);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);
        new RemoteFunctionViewholder(this).setParam(bean.daycycle);
        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);

    }

    /**
     * All programs are drawn blue: a four-unit spacer after group activity, then per parser entry
     * a one-unit spacer, a title from name.parser and parameter rows.
     */
    protected void build122(boolean showCharge) {
        RemotePulserDetails122 bean = JsonTools.fromJson(result, RemotePulserDetails122.class);
        new RemoteBaseInfoViewholder(this).setParam(bean.model, bean.sn, bean.stim_onoff);

        new RemoteGroupActViewholder(this).setParam(bean.group_act);
        new RemoteBlankViewholder(this).setHeight(4);
        for (RemoteParamBean122 paramBean122 : bean.stim_param.parser) {
            new RemoteBlankViewholder(this).setHeight(1);
            new RemoteElectrodeSimpleTitleViewholder(this).setParam(paramBean122.name.parser, ColorStyle.blue);
            new RemoteElectrodeParamViewholder(this).setParam(paramBean122, ColorStyle.blue);
        }

        new RemoteFunctionViewholder(this).setParam(bean.cycle);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);
        if (bean.vfs != null) {
            new RemoteFunctionListViewholder(this)
                    .addItemHeader(getContext().getString(R.string.label_frequency), getContext().getString(R.string.label_duration))
                    .setParam(bean.vfs);
        }
        // Adaptive and schedule rows are added unconditionally; only vfs and charge_pos are
        // optional in this layout.
        new RemoteFunctionViewholder(this).setSimple(bean.adaptive);

        new RemoteFunctionListViewholder(this)
                .addItemHeader(getContext().getString(R.string.label_group), getContext().getString(R.string.label_running_time))
                .setParam(bean.schedule);

        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);


    }

    /**
     * Two-mode layout rendered with setParam114R: parser entry 0 as normal mode in blue, entry 1
     * as magnet mode in green, then hr, magnet, fall and soft start rows and the group schedule.
     */
    protected void build114(boolean showCharge) {
        RemotePulserDetails114 bean = JsonTools.fromJson(result, RemotePulserDetails114.class);
        new RemoteBaseInfoViewholder(this).setParam(bean.model, bean.sn, bean.stim_onoff);
        new RemoteGroupActViewholder(this).setParam(bean.group_act);

        // Only indices 0 and 1 produce rows; a third or later entry is skipped, and a single entry
        // shows only normal mode.
        for (int i = 0; i < bean.stim_param.parser.size(); i++) {
            RemoteParamBean114 blue = bean.stim_param.parser.get(i);
            if (i == 0) {
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_normal_mode), ColorStyle.blue);
                new RemoteElectrodeParamViewholder(this).setParam114R(blue, ColorStyle.blue);

            } else if (i == 1) {
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_magnet_mode), ColorStyle.green);
                new RemoteElectrodeParamViewholder(this).setParam114R(blue, ColorStyle.green);
            }
        }
        new RemoteFunctionViewholder(this).setParam(bean.hr);
        new RemoteFunctionViewholder(this).setParam(bean.magnet);
        new RemoteFunctionViewholder(this).setParam(bean.fall);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);
        new RemoteFunctionListViewholder(this)
                .addItemHeader(getContext().getString(R.string.label_group), getContext().getString(R.string.label_running_time))
                .setParam(bean.schedule);
        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);

    }

    /**
     * Uses the 114 bean with setParam115R: base info omits stim_onoff, each mode's title comes
     * from its recovery setting, and every function row is optional. No schedule list is built.
     */
    protected void build115(boolean showCharge) {
        RemotePulserDetails114 bean = JsonTools.fromJson(result, RemotePulserDetails114.class);
        new RemoteBaseInfoViewholder(this).setParam(bean.model, bean.sn);
        new RemoteGroupActViewholder(this).setParam(bean.group_act);

        for (int i = 0; i < bean.stim_param.parser.size(); i++) {
            RemoteParamBean114 paramBean = bean.stim_param.parser.get(i);
            // Title preference: recovery_mode2.parser when both recovery_mode2 and its parser
            // exist, else recovery_mode.parser, else the empty string. For example, recovery_mode2
            // present with a null parser falls back to recovery_mode.
            String recoveryTitle = "";
            if (paramBean.recovery_mode2 != null && paramBean.recovery_mode2.parser != null) {
                recoveryTitle = paramBean.recovery_mode2.parser;
            } else if (paramBean.recovery_mode != null) {
                recoveryTitle = paramBean.recovery_mode.parser;
            }
            // As in build114, only the first two entries are drawn, blue then green.
            if (i == 0) {
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(recoveryTitle, ColorStyle.blue);
                new RemoteElectrodeParamViewholder(this).setParam115R(paramBean, ColorStyle.blue);

            } else if (i == 1) {
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(recoveryTitle, ColorStyle.green);
                new RemoteElectrodeParamViewholder(this).setParam115R(paramBean, ColorStyle.green);
            }
        }
        if (bean.hr != null)
            new RemoteFunctionViewholder(this).setParam(bean.hr);
        if (bean.magnet != null)
            new RemoteFunctionViewholder(this).setParam(bean.magnet);
        if (bean.fall != null)
            new RemoteFunctionViewholder(this).setParam(bean.fall);
        if (bean.softstart != null)
            new RemoteFunctionViewholder(this).setParam(bean.softstart);
        if (bean.charge_pos != null && showCharge)
            new RemoteFunctionViewholder(this).setSimple(bean.charge_pos);

    }


    /**
     * Layout depends on therapy.origin. Value 3 draws every parameter entry in blue without
     * electrode titles; any other value alternates colors per entry and adds a title when both
     * title fields exist.
     */
    private void buildT902() {
        RemotePulserDetailsT902 bean = JsonTools.fromJson(result, RemotePulserDetailsT902.class);
        new RemoteBaseInfoViewholder(this).setParam(bean.model,
                bean.sn,
                bean.battery_status,
                bean.stim_onoff,
                bean.therapy);

        // bean.therapy must be non-null here, since origin is read directly. The value decides the
        // branch for every entry and whether the adaptive row appears.
        int therapyId = bean.therapy.origin;

        new RemoteGroupActViewholder(this).setParam(bean.group_act);
        // style is declared outside the loop; the origin-3 branch never reassigns it, so every row
        // in that branch stays blue.
        ColorStyle style = ColorStyle.blue;
        int index = 0;
        for (RemoteParamDetailBean item : bean.stim_param.parser) {
            if (therapyId == 3) {
                // An entry with a stim_pulse list shows one row set per pulse; an entry without
                // one is shown as a single row set from its own name and parameters.
                if (item.stim_pulse != null) {
                    for (RemoteParamBean103.ProgramParamBean item2 : item.stim_pulse.parser) {
                        new RemoteBlankViewholder(this).setHeight(1);
                        new RemoteElectrodeSimpleTitleViewholder(this).setParam(item2.name.parser, style);
                        new RemoteElectrodeParamViewholder(this).setParam(item2, style);
                    }
                } else {
                    new RemoteBlankViewholder(this).setHeight(1);
                    new RemoteElectrodeSimpleTitleViewholder(this).setParam(item.name.parser, style);
                    new RemoteElectrodeParamViewholder(this).setParam(item, style);
                }
            } else {
                // index counts only entries in this branch, so entries 0, 1, 2 get blue, green,
                // blue.
                if (index % 2 == 1) style = ColorStyle.green;
                else style = ColorStyle.blue;
                index++;
                if (item.cure_area != null && item.imp_target != null)
                    new RemoteElectrodeTitleViewholder(this).setParam(item.cure_area, item.imp_target, style);

                // Pulse lists take priority. Without one, the entry is shown only if amp is set,
                // so an entry with neither gets at most its electrode title.
                if (item.stim_pulse != null) {
                    for (RemoteParamBean103.ProgramParamBean item2 : item.stim_pulse.parser) {
                        new RemoteBlankViewholder(this).setHeight(1);
                        new RemoteElectrodeSimpleTitleViewholder(this).setParam(item2.name.parser, style);
                        new RemoteElectrodeParamViewholder(this).setParam(item2, style);
                    }
                } else if (item.amp != null) {
                    new RemoteBlankViewholder(this).setHeight(1);
                    new RemoteElectrodeSimpleTitleViewholder(this).setParam(item.name.parser, style);
                    new RemoteElectrodeParamViewholder(this).setParam(item, style);
                }
            }

        }
        // Cycle and soft start are always added; the frequency list is added only when vfs exists.
        new RemoteFunctionViewholder(this).setParam(bean.cycle);
        new RemoteFunctionViewholder(this).setParam(bean.softstart);
        if (bean.vfs != null) {
            new RemoteFunctionListViewholder(this)
                    .addItemHeader(getContext().getString(R.string.label_frequency), getContext().getString(R.string.label_duration))
                    .setParam(bean.vfs);
        }
        // The adaptive row requires both a non-null adaptive value and origin 3.
        if (bean.adaptive != null) {
            if (therapyId == 3)
                new RemoteFunctionViewholder(this).setSimple(bean.adaptive);
        }
        // The schedule closes the layout; this model has no charge position row.
        new RemoteFunctionListViewholder(this)
                .addItemHeader(getContext().getString(R.string.label_group), getContext().getString(R.string.label_running_time))
                .setParam(bean.schedule);
    }
}

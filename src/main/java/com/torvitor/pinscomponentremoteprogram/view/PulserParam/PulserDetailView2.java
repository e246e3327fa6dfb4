/*
 * Renders a pulser's detail screen by parsing the inherited JSON string `result` into a
 * model-specific bean and stacking view holders onto this view, one build method per model code.
 * Each method follows the same order: base info (model, serial, battery, stimulation state), then
 * group or mode rows, then electrode parameter blocks, then function rows, and finally the charge
 * position. The electrode blocks alternate between blue and green to tell groups or modes apart.
 * Except in build101, the charge position row is only added when it is present and `isOwn` is
 * true.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.content.Context;
import android.util.AttributeSet;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean103;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean114;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean122;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamDetailBean;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails101;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails102;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails103;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails114;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails122;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemotePulserDetails131;

public class PulserDetailView2 extends PulserDetailView {

    /**
     * Two-argument constructor, so the view can be declared in an XML layout; all content is added
     * later by a build method.
     */
    public PulserDetailView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void build101() {
        // Assumes `stim_param` has at least one entry; `get(0)` on an empty list throws
        // IndexOutOfBoundsException. Only the first entry is shown.
        RemotePulserDetails101 detail = JsonTools.fromJson(result, RemotePulserDetails101.class);
        // The four-argument overload makes the battery layout and the stimulation row visible, and
        // colours the on/off text from its origin value.
        new RemoteBaseInfoViewholder(this).setParam(detail.model, detail.sn, detail.battery_status, detail.stim_onoff);
        new RemoteElectrodeSimpleTitleViewholder(this).setParam(detail.stim_param.name, ColorStyle.blue);
        new RemoteElectrodeParamViewholder(this).setParam(detail.stim_param.parser.get(0), ColorStyle.blue);
        new RemoteFunctionViewholder(this).setParam(detail.cycle);
        new RemoteFunctionViewholder(this).setParam(detail.softstart);
        new RemoteFunctionViewholder(this).setParam(detail.daycycle);
        // Unlike the other builders, the charge position is added here with no null check and no
        // `isOwn` check.
        new RemoteFunctionViewholder(this).setSimple(detail.charge_pos);
    }

    @Override
    protected void build102(boolean isOwn) {
        // Needs at least two `stim_param` entries: index 0 is drawn blue and index 1 green, each
        // with its own area and target title.
        RemotePulserDetails102 detail = JsonTools.fromJson(result, RemotePulserDetails102.class);
        new RemoteBaseInfoViewholder(this).setParam(detail.model, detail.sn, detail.battery_status, detail.stim_onoff);
        RemoteParamDetailBean modelResult = detail.stim_param.parser.get(0);
        new RemoteElectrodeTitleViewholder(this).setParam(modelResult.cure_area, modelResult.imp_target, ColorStyle.blue);
        new RemoteElectrodeParamViewholder(this).setParam(modelResult, ColorStyle.blue);

        modelResult = detail.stim_param.parser.get(1);
        new RemoteElectrodeTitleViewholder(this).setParam(modelResult.cure_area, modelResult.imp_target, ColorStyle.green);
        new RemoteElectrodeParamViewholder(this).setParam(modelResult, ColorStyle.green);
        new RemoteFunctionViewholder(this).setParam(detail.cycle);
        new RemoteFunctionViewholder(this).setParam(detail.softstart);
        new RemoteFunctionViewholder(this).setParam(detail.daycycle);

        // Charge position is shown only when the device supplied one and the caller passes
        // `isOwn`.
        if (detail.charge_pos != null && isOwn) {
            new RemoteFunctionViewholder(this).setSimple(detail.charge_pos);
        }
    }

    @Override
    protected void build103(boolean isOwn) {
        RemotePulserDetails103 detail = JsonTools.fromJson(result, RemotePulserDetails103.class);
        new RemoteBaseInfoViewholder(this).setParam(detail.model, detail.sn, detail.battery_status, detail.stim_onoff);
        new RemoteFunctionViewholder(this).setSimple(detail.group_act);
        // Group counter used only for colour alternation.
        int index = 0;
        for(RemoteParamBean103 modelResult : detail.stim_param.parser) {
            ColorStyle color = ColorStyle.blue;
            // Post-increment tests the value before it is bumped. Groups 0, 2, 4 stay blue and 1,
            // 3, 5 turn green.
            if(index++ % 2 == 1) {
                color = ColorStyle.green;
            }
            new RemoteElectrodeTitleViewholder(this).setParam(modelResult.cure_area, modelResult.imp_target, color);
            // Each program inside a group gets its own simple title and parameter block in the
            // group's colour. A group whose program list is empty shows only its title.
            for(RemoteParamBean103.ProgramParamBean subModelResult : modelResult.stim_pulse.parser) {
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(subModelResult.name.parser, color);
                new RemoteElectrodeParamViewholder(this).setParam(subModelResult, color);
            }
        }
        new RemoteFunctionViewholder(this).setParam(detail.cycle);
        new RemoteFunctionViewholder(this).setParam(detail.softstart);
        // The frequency/duration list is optional; the schedule list below is added without a null
        // check.
        if(detail.vfs != null){
            new RemoteFunctionListViewholder(this).addItemHeader(getContext().getString(R.string.label_frequency),
                            getContext().getString(R.string.label_duration))
                    .setParam(detail.vfs);
        }
        new RemoteFunctionListViewholder(this).addItemHeader(getContext().getString(R.string.label_group),
                        getContext().getString(R.string.label_running_time))
                .setParam(detail.schedule);
        if (detail.charge_pos != null && isOwn) {
            new RemoteFunctionViewholder(this).setSimple(detail.charge_pos);
        }
    }

    @Override
    protected void build131(boolean isOwn) {
        RemotePulserDetails131 detail = JsonTools.fromJson(result, RemotePulserDetails131.class);
        new RemoteBaseInfoViewholder(this).setParam(detail.model, detail.sn, detail.battery_status, detail.stim_onoff);
        new RemoteFunctionViewholder(this).setSimple(detail.group_act);
        new RemoteElectrodeSimpleTitleViewholder(this).setParam(detail.stim_param.name, ColorStyle.blue);
        new RemoteElectrodeParamViewholder(this).setParam(detail.stim_param.parser.get(0), ColorStyle.blue);

        new RemoteFunctionViewholder(this).setParam(detail.cycle);
        new RemoteFunctionViewholder(this).setParam(detail.softstart);
        new RemoteFunctionViewholder(this).setParam(detail.daycycle);

        if(detail.charge_pos != null && isOwn) {
            new RemoteFunctionViewholder(this).setSimple(detail.charge_pos);
        }
    }

    @Override
    protected void build122(boolean isOwn) {
        RemotePulserDetails122 detail = JsonTools.fromJson(result, RemotePulserDetails122.class);
        new RemoteBaseInfoViewholder(this).setParam(detail.model, detail.sn, detail.battery_status, detail.stim_onoff);
        new RemoteFunctionViewholder(this).setSimple(detail.group_act);
        // A 4 dp spacer separates the base info from the parameter list. Each entry is then
        // preceded by its own 1 dp spacer.
        new RemoteBlankViewholder(this).setHeight(4);
        // Every entry is drawn blue; this model has no alternating colours.
        for(RemoteParamBean122 modelResult : detail.stim_param.parser) {
            new RemoteBlankViewholder(this).setHeight(1);
            new RemoteElectrodeSimpleTitleViewholder(this).setParam(modelResult.name.parser, ColorStyle.blue);
            new RemoteElectrodeParamViewholder(this).setParam(modelResult, ColorStyle.blue);
        }

        new RemoteFunctionViewholder(this).setParam(detail.cycle);
        new RemoteFunctionViewholder(this).setParam(detail.softstart);
        if(detail.vfs != null){
            new RemoteFunctionListViewholder(this).addItemHeader(getContext().getString(R.string.label_frequency),
                            getContext().getString(R.string.label_duration))
                    .setParam(detail.vfs);
        }
        // Adaptive setting sits between the optional frequency list and the schedule, with no null
        // check.
        new RemoteFunctionViewholder(this).setSimple(detail.adaptive);
        new RemoteFunctionListViewholder(this).addItemHeader(getContext().getString(R.string.label_group),
                getContext().getString(R.string.label_running_time))
                .setParam(detail.schedule);

        if (detail.charge_pos != null && isOwn) {
            new RemoteFunctionViewholder(this).setSimple(detail.charge_pos);
        }
    }

    @Override
    protected void build114(boolean isOwn) {
        RemotePulserDetails114 detail = JsonTools.fromJson(result, RemotePulserDetails114.class);
        new RemoteBaseInfoViewholder(this).setParam(detail.model, detail.sn, detail.battery_status, detail.stim_onoff);
        // Group activation uses a dedicated view holder here instead of the simple function row
        // used by other models.
        new RemoteGroupActViewholder(this).setParam(detail.group_act);
        // Only the first two entries are rendered: index 0 as normal mode (blue) and index 1 as
        // magnet mode (green). Any further entries are skipped, and with a single entry only
        // normal mode appears.
        for(int i = 0; i < detail.stim_param.parser.size(); i++) {
            RemoteParamBean114 modelResult = detail.stim_param.parser.get(i);
            if(i == 0) {
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_normal_mode), ColorStyle.blue);
                new RemoteElectrodeParamViewholder(this).setParam114R(modelResult, ColorStyle.blue);
            } else if(i == 1) {
                new RemoteElectrodeSimpleTitleViewholder(this).setParam(getContext().getString(R.string.label_magnet_mode), ColorStyle.green);
                new RemoteElectrodeParamViewholder(this).setParam114R(modelResult, ColorStyle.green);
            }
        }
        // Heart-rate, magnet and fall settings are each optional and appear in this order when
        // present.
        if(detail.hr != null) {
            new RemoteFunctionViewholder(this).setParam(detail.hr);
        }
        if(detail.magnet != null) {
            new RemoteFunctionViewholder(this).setParam(detail.magnet);
        }
        if(detail.fall != null) {
            new RemoteFunctionViewholder(this).setParam(detail.fall);
        }

        // Softstart is always added. This model shows no cycle or day-cycle rows.
        new RemoteFunctionViewholder(this).setParam(detail.softstart);
        // Unlike build103 and build122, the schedule is null-checked here.
        if(detail.schedule != null){
            new RemoteFunctionListViewholder(this).addItemHeader(getContext().getString(R.string.label_group),
                            getContext().getString(R.string.label_running_time))
                    .setParam(detail.schedule);
        }

        if (detail.charge_pos != null && isOwn) {
            new RemoteFunctionViewholder(this).setSimple(detail.charge_pos);
        }
    }
}

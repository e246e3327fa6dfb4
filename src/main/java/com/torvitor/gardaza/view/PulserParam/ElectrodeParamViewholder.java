/*
 * Shows one electrode parameter block. The constructor inflates the row layout, adds it to the
 * container and binds its labels and values. Each setParam variant copies the parser texts of a
 * parameter bean into the value views and tints the background by ColorStyle; blue and green are
 * handled, and yellow leaves the background as it was. The G111 and 114R variants reuse the
 * generic label/value slots for other fields, and showG114 switches between the standard rows and
 * the duration, threshold and wait rows. Views keep earlier text and visibility, so a holder
 * reused across variants carries over whatever a branch does not set.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.PulserParam.bean.ParamBean103;
import com.torvitor.gardaza.view.PulserParam.bean.ParamBean114;
import com.torvitor.gardaza.view.PulserParam.bean.ParamBean122;
import com.torvitor.gardaza.view.PulserParam.bean.ParamDetailBean;

public class ElectrodeParamViewholder {
    View view;
    /**
     * text1 to text10 are label views; some variants overwrite their text with field names.
     */
    @BindView(R.id.electrode)
    TextView electrode;
    @BindView(R.id.amp)
    TextView amp;
    @BindView(R.id.pw)
    TextView pw;
    @BindView(R.id.freq)
    TextView freq;
    @BindView(R.id.amp_range)
    TextView ampRange;
    @BindView(R.id.pw_range)
    TextView pwRange;
    @BindView(R.id.freq_range)
    TextView freqRange;
    @BindView(R.id.threshold)
    TextView threshold;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.wait_time)
    TextView waitTime;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.text3)
    TextView text3;
    @BindView(R.id.text4)
    TextView text4;
    @BindView(R.id.text5)
    TextView text5;
    @BindView(R.id.text6)
    TextView text6;
    @BindView(R.id.text7)
    TextView text7;
    @BindView(R.id.text8)
    TextView text8;
    @BindView(R.id.text9)
    TextView text9;
    @BindView(R.id.text10)
    TextView text10;


    public ElectrodeParamViewholder(ViewGroup root) {
        view = LayoutInflater.from(root.getContext()).inflate(R.layout.view_pulser_electrode_param_old, root, false);
        root.addView(view);
        ButterKnife.bind(this, view);
    }

    public void setParam(ParamDetailBean model, ColorStyle colorStyle){
        electrode.setText(model.polarity.parser);
        amp.setText(model.amp.parser);
        pw.setText(model.pw.parser);
        freq.setText(model.freq.parser);
        ampRange.setText(model.amp_range.parser);
        pwRange.setText(model.pw_range.parser);
        freqRange.setText(model.freq_range.parser);
        // Styles are compared by ==, so a null style sets no background and does not throw.
        if (colorStyle == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
        } else if (colorStyle == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
        }
    }
    public void setParam(ParamBean103.ProgramParamBean param, ColorStyle colorStyle) {
        electrode.setText(param.polarity.parser);
        amp.setText(param.amp.parser);
        pw.setText(param.pw.parser);
        freq.setText(param.freq.parser);
        ampRange.setText(param.amp_range.parser);
        pwRange.setText(param.pw_range.parser);
        freqRange.setText(param.freq_range.parser);
        if (colorStyle == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
        } else if (colorStyle == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
        }
    }
    /**
     * Hides the electrode row and its label, then shows on-time in the pw range slot and relabels
     * text6 with that field's name. Blue puts off-time into the freq range slot, green puts
     * mag_ctrl there, and any other style leaves text7 and freqRange unchanged. pwRange and
     * freqRange never receive their range values here.
     */
    public void setParamG111(ParamDetailBean model, ColorStyle colorStyle){
        UiUtils.hide(electrode);
        UiUtils.hide(text1);
        amp.setText(model.amp.parser);
        pw.setText(model.pw.parser);
        freq.setText(model.freq.parser);
        ampRange.setText(model.amp_range.parser);
        text6.setText(model.ontime.name);
        pwRange.setText(model.ontime.parser);
        if (colorStyle == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
            text7.setText(model.offtime.name);
            freqRange.setText(model.offtime.parser);
        } else if (colorStyle == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
            text7.setText(model.mag_ctrl.name);
            freqRange.setText(model.mag_ctrl.parser);
        }
    }
    public void setParam(ParamBean122 param, ColorStyle colorStyle){
        electrode.setText(param.polarity.parser);
        amp.setText(param.amp.parser);
        pw.setText(param.pw.parser);
        freq.setText(param.freq.parser);
        ampRange.setText(param.amp_range.parser);
        pwRange.setText(param.pw_range.parser);
        freqRange.setText(param.freq_range.parser);
        if (colorStyle == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
        } else if (colorStyle == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
        }
    }

    /**
     * true hides the electrode row and shows the duration, threshold and wait rows with their
     * labels. false is the exact reverse, so calling it with false restores the standard layout
     * after a 114R display.
     */
    public void showG114(boolean is114R){
        if (is114R) {
            text1.setVisibility(View.GONE);
            electrode.setVisibility(View.GONE);
            text8.setVisibility(View.VISIBLE);
            text9.setVisibility(View.VISIBLE);
            duration.setVisibility(View.VISIBLE);
            threshold.setVisibility(View.VISIBLE);
            text10.setVisibility(View.VISIBLE);
            waitTime.setVisibility(View.VISIBLE);
        } else {
            text1.setVisibility(View.VISIBLE);
            electrode.setVisibility(View.VISIBLE);
            text8.setVisibility(View.GONE);
            text9.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
            text10.setVisibility(View.GONE);
            waitTime.setVisibility(View.GONE);
        }
    }

    /**
     * G114R
     */
    public void setParam114R(ParamBean114 model, ColorStyle colorStyle) {
        // Shows all three extra rows first; the style branches below then hide what they do not
        // use.
        showG114(true);
        amp.setText(model.amp.parser);
        pw.setText(model.pw.parser);
        freq.setText(model.freq.parser);
        ampRange.setText(model.amp_range.parser);
        pwRange.setText(model.pw_range.parser);
        freqRange.setText(model.freq_range.parser);
        // On-time fills the duration row in every style, labelled by its name.
        duration.setText(model.ontime.parser);
        text8.setText(model.ontime.name);
        // Blue shows off-time in the wait row and no threshold row. Green shows the duration only.
        // Anything else, yellow or null, shows the threshold row with its value and hides the wait
        // row, and text9 keeps its layout label.
        if (colorStyle == ColorStyle.blue) {
            view.setBackgroundColor(UiUtils.getColor(R.color.bg_gray_2));
            text9.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
            text10.setVisibility(View.VISIBLE);
            waitTime.setVisibility(View.VISIBLE);
            text10.setText(model.offtime.name);
            waitTime.setText(model.offtime.parser);
        } else if (colorStyle == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
            text9.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
            text10.setVisibility(View.GONE);
            waitTime.setVisibility(View.GONE);
        } else {
            view.setBackgroundColor(Color.parseColor("#FFFAE5"));
            threshold.setText(model.threshold.parser);
            text10.setVisibility(View.GONE);
            waitTime.setVisibility(View.GONE);
        }
    }

}

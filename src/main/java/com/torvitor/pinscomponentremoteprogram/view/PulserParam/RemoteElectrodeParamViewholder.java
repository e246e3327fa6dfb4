/*
 * Inflates a row of eleven label/value TextView pairs into the given container and fills it from
 * one of several parameter beans. Each setParam variant copies an item's name into a label view
 * and its parser value into the paired value view, then sets the row background from the
 * ColorStyle. showG114 and showG115 only toggle which pairs are visible. setParam114R and
 * setParam115R call one of them first and then change visibility further per style and per bean
 * contents, so their later settings win.
 */
package com.torvitor.pinscomponentremoteprogram.view.PulserParam;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.utils.ChickenRibsUtils;
import com.torvitor.pinscomponentremoteprogram.utils.RemoteUtilsKt;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean103;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean114;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamBean122;
import com.torvitor.pinscomponentremoteprogram.view.PulserParam.bean.RemoteParamDetailBean;

public class RemoteElectrodeParamViewholder {
    /**
     * Root of the inflated row; every setParam variant colors this view's background.
     */
    View view;
    /**
     * The text1..text11 labels pair with value views in this order: electrode, amp, pw, freq,
     * ampRange, pwRange, freqRange, onTime, threshold, waitTime, during_time.
     */
    TextView electrode,
            amp,
            pw,
            freq,
            ampRange,
            pwRange,
            freqRange,
            threshold,
            onTime,
            waitTime,
            during_time,
            text1,
            text2,
            text3,
            text4,
            text5,
            text6,
            text7,
            text8,
            text9,
            text10,
            text11;

    /**
     * The row is inflated without attaching and then added explicitly at the end, so each new
     * instance appends one more row to contentView; building two holders on the same container
     * gives two rows.
     */
    public RemoteElectrodeParamViewholder(ViewGroup contentView) {
        view = LayoutInflater.from(contentView.getContext()).inflate(R.layout.view_pulser_electrode_param_remote_module, contentView, false);

        electrode = view.findViewById(R.id.electrode);
        amp = view.findViewById(R.id.amp);
        pw = view.findViewById(R.id.pw);
        freq = view.findViewById(R.id.freq);
        ampRange = view.findViewById(R.id.amp_range);
        pwRange = view.findViewById(R.id.pw_range);
        freqRange = view.findViewById(R.id.freq_range);
        threshold = view.findViewById(R.id.threshold);
        onTime = view.findViewById(R.id.on_time);
        waitTime = view.findViewById(R.id.wait_time);
        during_time = view.findViewById(R.id.during_time);
        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        text3 = view.findViewById(R.id.text3);
        text4 = view.findViewById(R.id.text4);
        text5 = view.findViewById(R.id.text5);
        text6 = view.findViewById(R.id.text6);
        text7 = view.findViewById(R.id.text7);
        text8 = view.findViewById(R.id.text8);
        text9 = view.findViewById(R.id.text9);
        text10 = view.findViewById(R.id.text10);
        text11 = view.findViewById(R.id.text11);

        contentView.addView(view);
    }

    /**
     * Fills the seven basic pairs from polarity, amp, pw, freq and the three range items of the
     * bean. A style other than blue or green, including null, leaves the background as it already
     * was, which on a first call is the layout's own.
     */
    public void setParam(RemoteParamDetailBean parm, ColorStyle style) {
        text1.setText(parm.polarity.name);
        text2.setText(parm.amp.name);
        text3.setText(parm.pw.name);
        text4.setText(parm.freq.name);
        text5.setText(parm.amp_range.name);
        text6.setText(parm.pw_range.name);
        text7.setText(parm.freq_range.name);

        electrode.setText(parm.polarity.parser);
        amp.setText(parm.amp.parser);
        pw.setText(parm.pw.parser);
        freq.setText(parm.freq.parser);
        ampRange.setText(parm.amp_range.parser);
        pwRange.setText(parm.pw_range.parser);
        freqRange.setText(parm.freq_range.parser);

        // Blue takes a color resource and green a fixed hex literal; nothing else here depends on
        // the style.
        if (style == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
        } else if (style == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
        }
    }

    /**
     * Same mapping as the RemoteParamDetailBean overload, reading fields of the same names from
     * the 103 program bean; the visibility of the views is not touched.
     */
    public void setParam(RemoteParamBean103.ProgramParamBean parm, ColorStyle style) {
        text1.setText(parm.polarity.name);
        text2.setText(parm.amp.name);
        text3.setText(parm.pw.name);
        text4.setText(parm.freq.name);
        text5.setText(parm.amp_range.name);
        text6.setText(parm.pw_range.name);
        text7.setText(parm.freq_range.name);

        electrode.setText(parm.polarity.parser);
        amp.setText(parm.amp.parser);
        pw.setText(parm.pw.parser);
        freq.setText(parm.freq.parser);
        ampRange.setText(parm.amp_range.parser);
        pwRange.setText(parm.pw_range.parser);
        freqRange.setText(parm.freq_range.parser);

        if (style == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
        } else if (style == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
        }

    }

    /**
     * The electrode pair is hidden through RemoteUtilsKt and the pw-range and freq-range slots are
     * reused: ontime goes into the pwRange pair, and the freqRange pair shows offtime for blue or
     * mag_ctrl for green. With any other style text7 and freqRange keep their earlier text.
     */
    public void setParamG111(RemoteParamDetailBean parm, ColorStyle style) {
        RemoteUtilsKt.hide(electrode);
        RemoteUtilsKt.hide(text1);
        text2.setText(parm.amp.name);
        text3.setText(parm.pw.name);
        text4.setText(parm.freq.name);
        text5.setText(parm.amp_range.name);
        amp.setText(parm.amp.parser);
        pw.setText(parm.pw.parser);
        freq.setText(parm.freq.parser);
        ampRange.setText(parm.amp_range.parser);
        text6.setText(parm.ontime.name);
        pwRange.setText(parm.ontime.parser);

        if (style == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
            text7.setText(parm.offtime.name);
            freqRange.setText(parm.offtime.parser);
        } else if (style == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
            text7.setText(parm.mag_ctrl.name);
            freqRange.setText(parm.mag_ctrl.parser);
        }
    }

    /**
     * Same seven-pair mapping as the other setParam overloads, reading from RemoteParamBean122.
     */
    public void setParam(RemoteParamBean122 parm, ColorStyle style) {
        text1.setText(parm.polarity.name);
        text2.setText(parm.amp.name);
        text3.setText(parm.pw.name);
        text4.setText(parm.freq.name);
        text5.setText(parm.amp_range.name);
        text6.setText(parm.pw_range.name);
        text7.setText(parm.freq_range.name);

        electrode.setText(parm.polarity.parser);
        amp.setText(parm.amp.parser);
        pw.setText(parm.pw.parser);
        freq.setText(parm.freq.parser);
        ampRange.setText(parm.amp_range.parser);
        pwRange.setText(parm.pw_range.parser);
        freqRange.setText(parm.freq_range.parser);

        if (style == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.C_F1F8FF));
        } else if (style == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
        }
    }

    /**
     * Always hides the pw-range, freq-range and duration pairs. With isRecovery true the electrode
     * pair is hidden and the on-time, threshold and wait-time pairs are shown. With false it is
     * the reverse, for example electrode visible and onTime gone.
     */
    public void showG114(boolean isRecovery) {
        text6.setVisibility(View.GONE);
        text7.setVisibility(View.GONE);
        pwRange.setVisibility(View.GONE);
        freqRange.setVisibility(View.GONE);
        during_time.setVisibility(View.GONE);
        text11.setVisibility(View.GONE);

        if (isRecovery) {
            text1.setVisibility(View.GONE);
            electrode.setVisibility(View.GONE);

            text8.setVisibility(View.VISIBLE);
            text9.setVisibility(View.VISIBLE);
            onTime.setVisibility(View.VISIBLE);
            threshold.setVisibility(View.VISIBLE);
            text10.setVisibility(View.VISIBLE);
            waitTime.setVisibility(View.VISIBLE);
        } else {
            text1.setVisibility(View.VISIBLE);
            electrode.setVisibility(View.VISIBLE);

            text8.setVisibility(View.GONE);
            text9.setVisibility(View.GONE);
            onTime.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
            text10.setVisibility(View.GONE);
            waitTime.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from showG114(true), so the on-time, threshold and wait-time pairs are visible before
     * the style branch narrows them. The polarity item is never read here, and the text6 and text7
     * labels keep any earlier text but stay hidden.
     */
    public void setParam114R(RemoteParamBean114 parm, ColorStyle style) {
        showG114(true);
        text2.setText(parm.amp.name);
        text3.setText(parm.pw.name);
        text4.setText(parm.freq.name);
        text5.setText(parm.amp_range.name);
        amp.setText(parm.amp.parser);
        pw.setText(parm.pw.parser);
        freq.setText(parm.freq.parser);
        pwRange.setVisibility(View.GONE);
        freqRange.setVisibility(View.GONE);
        ampRange.setText(parm.amp_range.parser);
        onTime.setText(parm.ontime.parser);
        text8.setText(parm.ontime.name);
        during_time.setVisibility(View.GONE);
        text11.setVisibility(View.GONE);

        // Blue keeps only the wait-time pair, filled from offtime, and green keeps neither extra
        // pair. Any other style, including null, shows the threshold pair and hides wait time, so
        // only the threshold field is read in that case.
        if (style == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.bg_gray_2));
            text9.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
            text10.setVisibility(View.VISIBLE);
            waitTime.setVisibility(View.VISIBLE);
            text10.setText(parm.offtime.name);
            waitTime.setText(parm.offtime.parser);
        } else if (style == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
            text9.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
            text10.setVisibility(View.GONE);
            waitTime.setVisibility(View.GONE);
        } else {
            view.setBackgroundColor(Color.parseColor("#FFFAE5"));
            text9.setText(parm.threshold.name);
            threshold.setText(parm.threshold.parser);
            text10.setVisibility(View.GONE);
            waitTime.setVisibility(View.GONE);
        }
    }

    /**
     * Same visibility as showG114(true) except that the duration pair (during_time, text11) is
     * left as it was; setParam115R sets it afterwards.
     */
    public void showG115() {
        text6.setVisibility(View.GONE);
        text7.setVisibility(View.GONE);
        pwRange.setVisibility(View.GONE);
        freqRange.setVisibility(View.GONE);
        text1.setVisibility(View.GONE);
        electrode.setVisibility(View.GONE);

        text8.setVisibility(View.VISIBLE);
        text9.setVisibility(View.VISIBLE);
        onTime.setVisibility(View.VISIBLE);
        threshold.setVisibility(View.VISIBLE);
        text10.setVisibility(View.VISIBLE);
        waitTime.setVisibility(View.VISIBLE);
    }

    /**
     * Fills amp, pw, freq and amp_range like the other variants and always shows ontime in the
     * onTime pair. The wait-time and duration pairs then depend on the recovery mode, and the
     * threshold pair depends on the style.
     */
    public void setParam115R(RemoteParamBean114 parm, ColorStyle style) {
        showG115();
        text2.setText(parm.amp.name);
        text3.setText(parm.pw.name);
        text4.setText(parm.freq.name);
        amp.setText(parm.amp.parser);
        pw.setText(parm.pw.parser);
        freq.setText(parm.freq.parser);
        text5.setText(parm.amp_range.name);
        ampRange.setText(parm.amp_range.parser);
        text6.setVisibility(View.GONE);
        text7.setVisibility(View.GONE);
        pwRange.setVisibility(View.GONE);
        freqRange.setVisibility(View.GONE);
        onTime.setText(parm.ontime.parser);
        text8.setText(parm.ontime.name);

        // recovery_mode2 takes priority over recovery_mode. termType stays null only when both are
        // null.
        Integer termType = null;
        if (parm.recovery_mode2 != null) {
            termType = parm.recovery_mode2.origin;
        } else if (parm.recovery_mode != null) {
            termType = parm.recovery_mode.origin;
        }
        // The instanceof test is false for null, so the comparison only unboxes a present value.
        // Example: recovery_mode2 null, recovery_mode.origin 0, offtime set and duration null
        // shows the wait-time pair and hides the duration pair. Any non-zero or missing mode hides
        // both pairs.
        if (termType instanceof Integer && termType == 0) {
            if (parm.offtime != null) {
                text10.setVisibility(View.VISIBLE);
                waitTime.setVisibility(View.VISIBLE);
                text10.setText(parm.offtime.name);
                waitTime.setText(parm.offtime.parser);
            } else {
                text10.setVisibility(View.GONE);
                waitTime.setVisibility(View.GONE);
            }

            if (parm.duration != null) {
                during_time.setVisibility(View.VISIBLE);
                text11.setVisibility(View.VISIBLE);
                text11.setText(parm.duration.name);
                during_time.setText(parm.duration.parser);
            } else {
                during_time.setVisibility(View.GONE);
                text11.setVisibility(View.GONE);
            }
        } else {
            text10.setVisibility(View.GONE);
            waitTime.setVisibility(View.GONE);
            during_time.setVisibility(View.GONE);
            text11.setVisibility(View.GONE);
        }


        // Runs after the mode block. Blue and green hide the threshold pair that showG115 made
        // visible. Blue rewrites waitTime's text without changing its visibility, so wait time
        // still shows only in mode 0. Other styles keep the threshold pair and fill it.
        if (style == ColorStyle.blue) {
            view.setBackgroundColor(ChickenRibsUtils.getColor(R.color.bg_gray_2));
            text9.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
            if (parm.offtime != null) {
                waitTime.setText(parm.offtime.parser);
            }
        } else if (style == ColorStyle.green) {
            view.setBackgroundColor(Color.parseColor("#ECF6E2"));
            text9.setVisibility(View.GONE);
            threshold.setVisibility(View.GONE);
        } else {
            view.setBackgroundColor(Color.parseColor("#FFFAE5"));
            text9.setText(parm.threshold.name);
            threshold.setText(parm.threshold.parser);
        }
    }
}

/*
 * A card showing one set of stimulation parameters from a CommonParam. Its flags choose which
 * optional parts appear: the title row, the secondary name, the contacts row, and the frequency
 * and pulse-width limit rows. Amplitude, pulse width, frequency and the amplitude limit are always
 * filled.
 */
package com.torvitor.gardaza.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.component.device.business.CommonParam;
import com.torvitor.gardaza.utils.UiUtils;

public class StimulateParamView extends LinearLayout {
    Context context;
    View view;

    private RelativeLayout rlTitle; //标题区域
    private TextView tvName;
    private TextView tvNameP;
    private LinearLayout llContacts;
    private TextView tvContacts;
    private TextView tvAmp, tvPlusewidth, tvFre;   //参数区域-幅度 脉宽 频率
    private TextView tvAmpLimit;
    private LinearLayout llPlusewidthLimit;
    private TextView tvPlusewidthLimit;
    private LinearLayout llFreLimit;
    private TextView tvFreLimit;

    public StimulateParamView(Context context) {
        this(context, null);
    }

    public StimulateParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Views are looked up once at construction; setData only changes their text and
        // visibility.
        init();
    }

    private void init() {
        // Inflating into this view attaches the layout's rows directly to it.
        view = LayoutInflater.from(context).inflate(R.layout.view_stimulate_param, this);

        rlTitle = view.findViewById(R.id.rl_title);
        tvName = view.findViewById(R.id.tv_name);
        tvNameP = view.findViewById(R.id.tv_name_p);
        llContacts = view.findViewById(R.id.ll_contacts);
        tvContacts = view.findViewById(R.id.tv_contacts);
        tvAmp = view.findViewById(R.id.tv_amp);
        tvPlusewidth = view.findViewById(R.id.tv_plusewidth);
        tvFre = view.findViewById(R.id.tv_fre);
        tvAmpLimit = view.findViewById(R.id.tv_amp_limit);
        llPlusewidthLimit = view.findViewById(R.id.ll_plusewidth_limit);
        tvPlusewidthLimit = view.findViewById(R.id.tv_plusewidth_limit);
        llFreLimit = view.findViewById(R.id.ll_fre_limit);
        tvFreLimit = view.findViewById(R.id.tv_fre_limit);
    }

    public void setData(CommonParam data) {
        // The title row and the secondary name are each shown or hidden on every call, following
        // the data.
        if (data.isHasTitle()) {
            UiUtils.show(rlTitle);
            tvName.setText(data.getName());
        } else {
            UiUtils.hide(rlTitle);
        }
        if (TextUtils.isEmpty(data.getNameP())) {
            UiUtils.hide(tvNameP);
        } else {
            UiUtils.show(tvNameP);
            tvNameP.setText(data.getNameP());
        }
        // The contacts and limit rows are only ever hidden here, never shown, so their visible
        // state otherwise comes from the layout.
        if (data.isHasContacts()) {
            tvContacts.setText(data.getProbeContacts());
        } else {
            UiUtils.hide(llContacts);
        }
        if (data.isHasFreLimit()) {
            tvFreLimit.setText(data.getFreLimit());
        } else {
            UiUtils.hide(llFreLimit);
        }
        if (data.isHasPluseWidthLimit()) {
            tvPlusewidthLimit.setText(data.getPluseWidthLimit());
        } else {
            UiUtils.hide(llPlusewidthLimit);
        }

        // These four rows have no flag and are filled on every call.
        tvAmp.setText(data.getAmp());
        tvPlusewidth.setText(data.getPluseWidth());
        tvFre.setText(data.getFre());
        tvAmpLimit.setText(data.getAmpLimit());
    }
}

/*
 * Shows the detail of one telemetry check. build unpacks the bean from the intent and has
 * ProtocolFactory turn its model and parser fields into an IPulserParser. initValue then colours
 * and fills the score, writes the formatted creation date, and hands the raw model and parser data
 * to PulserDetailView2. startActivity is the entry point DetectionResultActivity uses, and it
 * packs the bean under the same key that build reads. The colour bands reuse
 * DetectionResultActivity's thresholds.
 */
package com.torvitor.gardaza.component.device;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.brasavel.view.bean.IPulserParser;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.device.business.TelemetryDataBean;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.PulserParam.PulserDetailView2;

/**
 * 检测结果
 */
public class DetectionResultDetailActivity extends BaseActivity {
    public static final String P_TELEPRO_BEAN = "P_TELEPRO_BEAN";
    TelemetryDataBean bean;
    /**
     * Kept as a field because initValue reads both the score and group_act from it.
     */
    IPulserParser pulserParser;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_score)
    TextView tvScore;
    @BindView(R.id.pulser_detail)
    PulserDetailView2 pulserDetail;
    @BindView(R.id.group_act_info)
    TextView groupActInfo;

    @Override
    protected void build() {
        setTitle("检查详情");
        bean = (TelemetryDataBean) getIntent().getSerializableExtra(P_TELEPRO_BEAN);
        pulserParser = ProtocolFactory.parseParam(bean.tele_model, bean.tele_parser);
        // initValue relies on bean and pulserParser already being set, so it must follow the two
        // lines above.
        initValue();
    }

    private void initValue() {
        int score = pulserParser.getScore();
        // Same strict bands as the summary screen (above 80, 61 to 80, 60 and below), applied here
        // as text colours instead of backgrounds.
        if (score > DetectionResultActivity.SCORE_80) {
            tvScore.setTextColor(ContextCompat.getColor(context, R.color.C_49C4F3));
        } else if (score > DetectionResultActivity.SCORE_60) {
            tvScore.setTextColor(ContextCompat.getColor(context, R.color.C_FDBE3E));
        } else {
            tvScore.setTextColor(ContextCompat.getColor(context, R.color.C_FF6E80));
        }

        tvScore.setText(String.valueOf(score));
        tvDate.setText(DateFormatUtils.formatDateZn(bean.tele_createdate));

        // The detail view gets the raw model and parser data rather than pulserParser, so it does
        // its own parsing.
        pulserDetail.setParamString(bean.tele_model, bean.tele_parser);


        // The group activity label is shown only when the parser has set group_act.
        UiUtils.show(groupActInfo, pulserParser.group_act != null);
    }


    /**
     * The bean goes in as a Serializable extra, which matches the getSerializableExtra cast in
     * build.
     */
    public static void startActivity(Context context, TelemetryDataBean bean) {
        Intent intent = new Intent(context, DetectionResultDetailActivity.class);
        intent.putExtra(DetectionResultDetailActivity.P_TELEPRO_BEAN, bean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_result_detail;
    }
}

/*
 * Shows the result of one telemetry check. The TelemetryDataBean comes in the launching intent,
 * and ProtocolFactory turns its model and parser fields into an IPulserParser. The parser's score
 * and diagnosis notices fill the screen. The score picks one of three background gradients, and
 * each notice becomes its own styled TextView inside llProblem. The button passes the same bean to
 * DetectionResultDetailActivity, except for the model that the existing check excludes, which gets
 * a dialog instead.
 */
package com.torvitor.gardaza.component.device;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.device.business.TelemetryDataBean;
import com.torvitor.brasavel.bluetooth.ProtocolFactory;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.brasavel.view.bean.IPulserParser;

import java.util.List;
import java.util.Locale;

/**
 * 检测结果
 */
public class DetectionResultActivity extends BaseActivity {
    /**
     * Intent extra key. The caller must store a Serializable TelemetryDataBean under it, because
     * build reads the bean's fields right after the cast.
     */
    public static final String P_TELEPRO_BEAN = "P_TELEPRO_BEAN";
    /**
     * Kept as a field so viewDetail can check the model and pass the same bean on.
     */
    TelemetryDataBean bean;

    @BindView(R.id.ll_problem)
    LinearLayout llProblem;
    @BindView(R.id.container)
    ConstraintLayout container;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.score)
    TextView tvScore;

    /**
     * Written only when the score is below 100, so a perfect score keeps the text the layout
     * defines.
     */
    @BindView(com.lihang.R.id.text)
    TextView tvtext;

    /**
     * Score thresholds, also read by DetectionResultDetailActivity so both screens use the same
     * colour bands.
     */
    public static final int SCORE_100 = 100;
    public static final int SCORE_80 = 80;
    public static final int SCORE_60 = 60;

    @Override
    protected void build() {
        setTitle("检查结果");
        bean = (TelemetryDataBean) getIntent().getSerializableExtra(P_TELEPRO_BEAN);
        // The parser is built from the bean's model and raw parser data, and both the score and
        // the notices come from it.
        IPulserParser pulserParser = ProtocolFactory.parseParam(bean.tele_model, bean.tele_parser);

        int score = pulserParser.getScore();
        List<String> diagnoseNoticeList = pulserParser.getDiagnoseNotices();
        // The bands are strict. For example, 81 and above gets the first gradient, 80 falls into
        // the middle band (61 to 80), and 60 or below gets the last.
        if (score > SCORE_80) {
            container.setBackground(ContextCompat.getDrawable(context, R.drawable.corner_0_1fa2ff_12d8fa));
        } else if (score > SCORE_60) {
            container.setBackground(ContextCompat.getDrawable(context, R.drawable.corner_0_f2994a_fdbe3e));
        } else {
            container.setBackground(ContextCompat.getDrawable(context, R.drawable.corner_0_ff6a99_fbb9a9));
        }
        tvScore.setText(String.valueOf(score));

        // For example, a score of 72 with three notices shows a count of 3, while a score of
        // exactly 100 leaves this line as the layout has it.
        if (score < SCORE_100) {
            tvtext.setText(String.format(Locale.getDefault(), "发现了%d个问题", diagnoseNoticeList.size()));
        }

        {
            // One card per notice, added in list order; an empty list adds nothing.
            for (int i = 0; i < diagnoseNoticeList.size(); i++) {
                TextView textView = new TextView(context);
                // The 5dp margins and 15dp padding are converted to pixels with UiUtils.dip2px, so
                // spacing scales with screen density; setTextSize(15) is in sp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(UiUtils.dip2px(context, 5),
                        UiUtils.dip2px(context, 5),
                        UiUtils.dip2px(context, 5),
                        UiUtils.dip2px(context, 5));
                textView.setLayoutParams(layoutParams);
                textView.setPadding(UiUtils.dip2px(context, 15),
                        UiUtils.dip2px(context, 15),
                        UiUtils.dip2px(context, 15),
                        UiUtils.dip2px(context, 15));
                textView.setTextColor(ContextCompat.getColor(context, R.color.C_212121));
                textView.setTextSize(15);
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.corner_5_f1f1f1));
                textView.setText(diagnoseNoticeList.get(i));

                llProblem.addView(textView);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_result;
    }


    /**
     * Called through the debounced click listener that DetectionResultActivity_ViewBinding
     * installs on the button.
     */
    @OnClick(R.id.button)
    public void viewDetail() {
        // model 25 has no detail view
        if (bean.tele_model == 25) {
            AlertDialog.showDialog(context, "目前还不支持此型号的详情查看");
        } else {
            // Passes the same bean on, so the detail screen builds its own parser from identical
            // data.
            DetectionResultDetailActivity.startActivity(context, bean);
        }
    }
}

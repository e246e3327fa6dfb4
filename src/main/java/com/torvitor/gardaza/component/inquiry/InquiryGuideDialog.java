/*
 * Dialog fragment that shows the inquiry guide. Whether the user has read the guide is stored in
 * SpTools under a key suffixed with the user id and is restored into the checkbox on build. The
 * help text carries two clickable spans: one opens an input dialog whose text is posted as
 * feedback, and the other shows the call-assistant dialog. The button saves the checkbox state and
 * dismisses the dialog.
 */
package com.torvitor.gardaza.component.inquiry;

import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseDialogFragment;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.AssistantDialog;
import com.torvitor.gardaza.utils.ChickenRibsUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.MultiActionClickableSpan;
import com.torvitor.gardaza.view.MultiActionTextView;
import com.torvitor.gardaza.view.dialog.InputDialog;

import org.apache.commons.lang3.StringUtils;

public class InquiryGuideDialog extends BaseDialogFragment {

    @BindView(com.lihang.R.id.text)
    MultiActionTextView textView;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.button)
    TextView button;
    /**
     * Read once when the fragment is created and used as the suffix of the preference key, so each
     * user id has its own read flag.
     */
    String patientId = SpTools.getString("KEY_USER_ID");

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_inquiry_guide;
    }

    @Override
    protected void build() {
        // Touching outside does not close the dialog, so the user has to press the button.
        getDialog().setCanceledOnTouchOutside(false);

        // Defaults to unchecked when nothing has been stored for this user.
        checkbox.setChecked(SpTools.getBoolean("KEY_INQUIRY_GUIDE_READ"+patientId, false));

        // The span covers character offsets 9 to 13 of the string set below, so these offsets must
        // be changed together with that text.
        MultiActionClickableSpan feedback = new MultiActionClickableSpan(9, 13,
                ChickenRibsUtils.getColor(R.color.C_1A75D2), true, true, (widget, span) -> {
            addFeedback();
        });


        // Covers offsets 22 to 34 of the same string and is bound to the same rule.
        MultiActionClickableSpan call = new MultiActionClickableSpan(22, 34,
                ChickenRibsUtils.getColor(R.color.C_1A75D2), true, true, (widget, span) -> {
            AssistantDialog.showCallAssistant(getActivity());
        });

        String text = "如有任何疑问，请您反馈意见或者拨打客服电话：400-555-0100。";
        textView.setText(text, new MultiActionClickableSpan[]{feedback, call});
    }

    private void addFeedback() {
        // For blank input the callback shows a toast and returns false. Otherwise it sends the
        // request and returns true immediately, so the request's result does not affect the return
        // value.
        InputDialog.showDialog(getActivity(), "请填写反馈意见", new InputDialog.OnOkListener() {
            @Override
            public boolean callback(String text) {
                if (StringUtils.isBlank(text)) {
                    UiUtils.showToast(getContext(), "请填写反馈意见");
                    return false;
                }
                ApiService apiService = RetrofitTools.createApi(ApiService.class);
                // The note is trimmed before sending and is paired with the current user id.
                ParamMap map = new ParamMap().addParam("note", text.trim())
                        .addParam("user_id", UserUtils.getUserId());

                Ant.build(getActivity()).run(apiService.addFeedback(map), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        UiUtils.showToast(getContext(), "感谢您的反馈，我们将努力做到更好！");
                    }
                });
                return true;
            }
        });
    }

    /**
     * Saves under the same per-user key that build reads, then closes the dialog.
     */
    @OnClick(R.id.button)
    public void onButton() {
        SpTools.saveProp("KEY_INQUIRY_GUIDE_READ"+patientId, checkbox.isChecked());
        dismiss();
    }
}

/*
 * Collects a symptom description and keeps it in the fragment's local data under "content", so the
 * text survives leaving the screen and coming back. build chooses the title from the inquiry type
 * in CurrentDoctorInfoHolder and restores any saved text through showInfo. clickButton checks the
 * text, saves it with a "visit" flag and moves on to InquirySubmit3Fragment. The first time the
 * field gains focus, hasFocus sets a "firstClickYes" flag and fetches the user's last content from
 * the server, offering it in a dialog if it is not empty.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorInfoHolder;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

public class InquirySubmit2Fragment extends BaseSupportFragment {
    /**
     * This is the minimum number of characters clickButton accepts, and the same number appears in
     * the alert text.
     */
    public static final int CONTENT_LENGTH = 15;
    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.button)
    Button button;
    /**
     * Read back from local data on each focus gain; if the entry is missing, the value counts as
     * false.
     */
    private boolean firstClickYes = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inquiry_submit2;
    }

    @Override
    protected void build() {
        // Inquiry type 501 selects the first title, and any other value selects the second.
        if(CurrentDoctorInfoHolder.INSTANCE.getInquiryType() == 501){
            setTitle("图文问诊");
        }else {
            setTitle("视频问诊");
        }

        // The title back arrow goes through the same path as the system back press, so the text is
        // saved either way.
        setTitleBack(v -> {
            onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        showInfo();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Saves the current text before leaving, so showInfo can restore it the next time the
        // screen is built.
        if (editText != null){
            setLocalData("content", editText.getText().toString());
        }
        // The screen pops only when a "medicines" entry exists. Returning true consumes the back
        // press either way, so without that entry the press does nothing.
        if (getLocalData("medicines") != null) {
            pop();
        }
        return true;
    }

    /**
     * 显示咨询信息
     */
    public void showInfo() {
        // A null entry clears the field; otherwise the stored value is cast to CharSequence, so it
        // must have been saved as one.
        if (getLocalData("content") == null) {
            editText.setText(null);
        } else {
            editText.setText((CharSequence) getLocalData("content"));
        }
    }

    @OnClick(R.id.button)
    protected void clickButton() {
        String content = editText.getText().toString();
        // Length is checked before blankness. A 14-character text is rejected as too short, while
        // 15 spaces pass the length check and are then rejected as blank.
        if (content.length() < CONTENT_LENGTH) {
            showAlert("请填写患者当前主要的症状描述（不少于" + CONTENT_LENGTH + "字）");
            return;
        }
        if (StringUtils.isBlank(content)) {
            showAlert("请填写有效信息");
            return;
        }
        hideSoftInput();

        // The text is saved together with the "visit" flag before the next fragment starts.
        setLocalData("content", editText.getText().toString());
        setLocalData("visit", true);
        start(new InquirySubmit3Fragment());
    }

    @OnFocusChange(R.id.edit_text)
    protected void hasFocus(boolean hasFocus) {
        if (hasFocus) {
            try {
                // On the first focus the entry is missing, and unboxing null throws. The catch
                // turns that into false.
                firstClickYes = (Boolean) getLocalData("firstClickYes");
            } catch (Exception e) {
                firstClickYes = false;
            }
            if (!firstClickYes) {
                // The flag is set before the request goes out. While local data keeps it, the
                // last-content lookup does not repeat, even if the first request fails.
                setLocalData("firstClickYes", true);
                ant.run(apiService.getLastContent(userId), new Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            AlertDialog dialog =
                                    AlertDialog.showDialog(InquirySubmit2Fragment.this.context, InquirySubmit2Fragment.this.getString(R.string.use_symptom_record), () -> {
                                        // Accepting puts the earlier text in the field and moves
                                        // the cursor to its end.
                                        editText.setText(result);
                                        editText.setSelection(result.length());
                                        return true;
                                    }, true);
                            dialog.setOkLabel(InquirySubmit2Fragment.this.getString(R.string.use));
                            dialog.setCancelBtnLabel(InquirySubmit2Fragment.this.getString(R.string.not_use));
                        }
                    }
                });
            }
        }
    }
}

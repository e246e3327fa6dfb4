/*
 * Runs the second step of a video inquiry, where the user describes the patient's symptoms in a
 * text field. The text stored under the local key "content" is restored on build and saved again
 * on back and on next, so moving between steps keeps it. The first focus on the field offers to
 * fill in the last symptom text fetched from the server. Next requires at least CONTENT_LENGTH
 * characters that are not all blank, then stores the text and a "visit" flag and opens the third
 * step.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 问诊提交-2 现病症状描述
 */

public class VideoSubmit2Fragment extends BaseSupportFragment {
    //字数限制
    public static final int CONTENT_LENGTH = 15;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.edit_text)
    EditText editText;

    /**
     * Ensures that the fetch in hasFocus runs only on the first focus for each fragment instance.
     */
    private boolean firstClickYes = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_submit_2;
    }

    @Override
    protected void build() {
        setTitle("视频问诊");
        showInfo();//显示数据
        setTitleBack(v -> {
            onBackPressedSupport();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        showInfo();//显示上次输入的信息
    }

    public void showInfo(){
        // A missing saved value clears the field.
        if (getLocalData("content")==null){editText.setText(null);}else editText.setText((CharSequence)getLocalData("content"));
    }

    @OnFocusChange(R.id.edit_text)
    protected void hasFocus(boolean hasFocus) {
        if (hasFocus && !firstClickYes) {
            firstClickYes = true;
            ant.run(apiService.getLastContent(userId), new Callback<String>() {
                @Override
                public void onSuccess(String lastContent) {
                    // An empty or null reply shows no dialog and leaves the field as typed.
                    if (!TextUtils.isEmpty(lastContent)) {
                        AlertDialog dialog = AlertDialog.showDialog(
                                context, getString(R.string.use_symptom_record),
                                () -> {
                                    editText.setText(lastContent);
                                    // Puts the cursor at the end of the filled-in text.
                                    editText.setSelection(lastContent.length());
                                    return true;
                                }, true
                        );
                        dialog.setOkLabel(getString(R.string.use));
                        dialog.setCancelBtnLabel(getString(R.string.not_use));
                    }
                }
            });
        }
    }

    //下一步点击事件
    @OnClick(R.id.button)
    protected void clickButton() {
        String text = editText.getText().toString();
        // Length is checked first, so 15 spaces pass this test and are caught by the blank check
        // below.
        if(text.length() < CONTENT_LENGTH){
            showAlert("请填写患者当前主要的症状描述（不少于15字）");
        }
        else if (StringUtils.isBlank(text)){
            showAlert("请填写有效信息");
        }
        else{
            setLocalData("content",editText.getText().toString());//保存数据
            setLocalData("visit",true);//标识符
            start(new VideoSubmit3Fragment());
        }
    }

    @Override
    public boolean onBackPressedSupport(){
        setLocalData("content",editText.getText().toString());//保存数据
        // Back is consumed in every case by returning true, and the screen is popped only when a
        // medicines value has been saved.
        if(getLocalData("medicines")!=null){pop();}
        return true;
    }

}

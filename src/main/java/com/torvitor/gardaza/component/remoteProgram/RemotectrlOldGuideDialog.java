/*
 * Shows a centered, fixed-width guide dialog for remote programming appointments, with a numbered
 * notice text, a read checkbox and a confirm button. build sizes the window, restores the checkbox
 * from a per-user preference, highlights ranges of the notice and builds a footer line with two
 * clickable spans. Toggling the checkbox only changes mCheck and the icons. onButton is the one
 * place that writes mCheck back under the same key, and it then closes the dialog. The two inner
 * span classes open the notice web page or the call assistant, and both drop the default link
 * underline.
 */
package com.torvitor.gardaza.component.remoteProgram;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseDialogFragment;
import com.torvitor.gardaza.component.common.WebActivity;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.AssistantDialog;
import com.torvitor.gardaza.utils.EasyToCallKt;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.dialog.InputDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang3.StringUtils;

public class RemotectrlOldGuideDialog extends BaseDialogFragment {

    @BindView(R.id.button)
    TextView button;
    @BindView(com.lihang.R.id.text)
    TextView textView;
    @BindView(R.id.mCheckRl)
    RelativeLayout checkbox;
    @BindView(R.id.mTipImg)
    ImageView mTipImg;
    @BindView(R.id.mCheckImg)
    ImageView mCheckImg;
    @BindView(R.id.introduce_tv)
    TextView indtroduceTv;
    /**
     * Checkbox state shown on screen; build loads it from preferences, and it is persisted only
     * when the button is tapped.
     */
    boolean mCheck = false;
    /**
     * Read once when the fragment instance is created and appended to the preference key, so each
     * stored user id gets its own read flag.
     */
    String patientId = SpTools.getString("KEY_USER_ID");

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_old_appointment_guide;
    }

    @Override
    protected void build() {
        // Outside taps do not close the dialog, so the button is the expected way out, and that is
        // what saves the checkbox.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // The transparent background and zero decor padding let the layout's own shape show at 320
        // dp wide, with the height following the content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = EasyToCallKt.dpToPx(320);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // The "read" state is stored per patient
        mCheck = SpTools.getBoolean("KEY_APPOINTMENT_GUIDE_READ" + patientId, false);
        // The icons must match the loaded state here, because ClickCheck flips from whatever
        // mCheck holds and swaps the icons accordingly.
        if (mCheck) {
            mCheckImg.setImageResource(R.drawable.icon_check_box_blue_select);
            mTipImg.setImageResource(R.drawable.icon_check_tip_blue_select);
        } else {
            mCheckImg.setImageResource(R.drawable.icon_check_box_blue);
            mTipImg.setImageResource(R.drawable.icon_check_tip_blue);
        }
        SpannableString spannableString = new SpannableString("1.请您认真填写您的基本信息，以便医生可以快速全面的了解您的症状和主诉;\n" +
                "2.付费订单需要在半小时内完成支付，支付后将按照约定时间开始程控。\n" +
                "3.程控开始前，请进入候诊室等待医生，最好将手机放在一个固定的位置上，让医生的视野能看到您全身或半身。\n" +
                "4.进行程控遥测时，请您将患者控制器线圈放在植入刺激器的正上方，并将手机放置在患者控制器2米内，保持不动。\n" +
                "5.调控后有些症状不是马上改善, 需要一段时间观察才能判断此次程控方案是否合适。\n" +
                "6.程控结束后，程控订单将在次日2点结束。");
        // Key phrases are shown in bold red
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CC3827")), 46, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Span bounds are character indices into the literal above, with the start inclusive and
        // the end exclusive. Any edit to the text before or inside a range shifts what gets
        // highlighted, so each color span and its bold span must keep the same pair.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 46, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CC3827")), 79, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 79, 89, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CC3827")), 151, 154, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 151, 154, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CC3827")), 157, 170, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 157, 170, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        indtroduceTv.setText(spannableString);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("点击查看完整");
        SpannableString spannableString1 = new SpannableString("《程控告知书》");
        // The spans cover the whole bracketed title from 0 to its length, so the full label is
        // tappable and colored; flag 0 is passed instead of a named SPAN constant.
        spannableString1.setSpan(new spanClick(), 0, spannableString1.length(), 0);
        spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_3072F6)), 0, spannableString1.length(), 0);
        spannableStringBuilder.append(spannableString1);
        spannableStringBuilder.append("\n");
        spannableStringBuilder.append(new SpannableString("如有任何疑问，请您反馈意见或拨打客服电话："));
        SpannableString spannableString2 = new SpannableString("4000000000");
        spannableString2.setSpan(new phoneClick(), 0, spannableString2.length(), 0);
        spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C_3072F6)), 0, spannableString2.length(), 0);
        spannableStringBuilder.append(spannableString2);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps; the transparent
        // highlight hides the default pressed background behind the tapped text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableStringBuilder);
    }


    /**
     * Opens the notice page in WebActivity, choosing the test or production address by
     * RemoteSettingUtils.isTest(), then reports the click to the analytics helper.
     */
    public class spanClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String loadUrl;
            if (RemoteSettingUtils.isTest()) {
                loadUrl = "https://res.example/html/protocol/test/protocol_remotectrl_notice.html";
            } else {
                loadUrl = "https://res.example/html/protocol/protocol_remotectrl_notice.html";
            }
            WebActivity.Companion.start(getContext(), loadUrl, "");
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the color set by the ForegroundColorSpan but removes the underline that
            // ClickableSpan draws by default.
            ds.setUnderlineText(false);
        }
    }

    public class phoneClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // Tapping the number opens the call assistant dialog for the current activity instead
            // of dialing from here.
            AssistantDialog.showCallAssistant(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @OnClick(R.id.mCheckRl)
    protected void ClickCheck() {
        if (mCheck) {
            mCheck = false;
            mCheckImg.setImageResource(R.drawable.icon_check_box_blue);
            mTipImg.setImageResource(R.drawable.icon_check_tip_blue);
        } else {
            mCheck = true;
            mCheckImg.setImageResource(R.drawable.icon_check_box_blue_select);
            mTipImg.setImageResource(R.drawable.icon_check_tip_blue_select);
        }
    }

    /**
     * Prompts for feedback text. Blank or whitespace-only input shows a toast and returns false.
     * Otherwise the trimmed note and UserUtils' user id are sent, and true is returned at once,
     * before the request finishes.
     */
    private void addFeedback() {
        InputDialog.showDialog(getActivity(), "请填写反馈意见", new InputDialog.OnOkListener() {
            @Override
            public boolean callback(String input) {
                if (StringUtils.isBlank(input)) {
                    UiUtils.showToast(getContext(), "请填写反馈意见");
                    return false;
                }
                ApiService apiService = RetrofitTools.createApi(ApiService.class);
                ParamMap map = new ParamMap()
                        .addParam("note", input.trim()).addParam("user_id", UserUtils.getUserId());
                Ant.build(getActivity()).run(apiService.addFeedback(map), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The thank-you toast appears only from onSuccess.
                        UiUtils.showToast(getContext(), "感谢您的反馈，我们将努力做到更好！");
                    }
                });
                return true;
            }
        });

    }

    @OnClick(R.id.button)
    public void onButton() {
        // Saves the state whether checked or not, so unchecking and then confirming clears an
        // earlier read flag for this user.
        SpTools.saveProp("KEY_APPOINTMENT_GUIDE_READ" + patientId, mCheck);
        dismiss();
    }
}

/*
 * Shows the diary instruction page in a WebView with an acknowledgement checkbox, then closes.
 * When opened with the DIARY flag it first starts DbsDiaryActivity with the date and show-add flag
 * it was given. startActivity packs those three values as extras, build reads the flag and locks
 * the checkbox if this user already acknowledged, and jumpToActivity stores the acknowledgement
 * before continuing.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.utils.LogUtils;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.Date;

public class DbsDiaryPreInfoActivity extends BaseActivity {

    private static final String P_SHOW_ADD = "P_SHOW_ADD";
    private static final String P_CURRENT_DATE = "P_CURRENT_DATE";
    private static final String DIARY = "DIARY";
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.check_box)
    CheckBox checkBox;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dbs_pre_activity;
    }

    @Override
    protected void build() {
        setTitleBack(R.mipmap.icon_cancel);
        setTitle("帕金森日记填写说明");
        JSHookAop.loadUrl(webview, "https://diary-res.example/html/description/diary_dbs.html");
        webview.loadUrl("https://diary-res.example/html/description/diary_dbs.html");
        LogUtils.log("本地Url" + "https://diary-res.example/html/description/diary_dbs.html");
        diary = getIntent().getBooleanExtra(DIARY,false);
        // The read flag is keyed per user; once set, the box stays checked and cannot be toggled.
        if (SpTools.getBoolean("KEY_APPOINTMENT_GUIDE_READ"+userId, false)) {
            checkBox.setChecked(true);
            checkBox.setClickable(false);
        }

    }

    /**
     * Comes from the DIARY extra, false when absent; build sets it before any click can arrive.
     */
    boolean diary;

    @OnClick(R.id.button)
    public void jumpToActivity() {
        if (checkBox.isChecked()) {
            // Only a checked box writes; unchecking never clears the stored flag.
            SpTools.saveProp("KEY_APPOINTMENT_GUIDE_READ"+userId, true);
        }
        // Defaults to true when the caller gave no value.
        boolean show_add = getIntent().getBooleanExtra(P_SHOW_ADD, true);
        Date currentDate = (Date) getIntent().getSerializableExtra(P_CURRENT_DATE);
        // Without the flag the screen only closes, returning to whatever opened it.
        if (diary){
            DbsDiaryActivity.startActivity(context, currentDate, show_add,false);
        }
        finish();
    }

    public static void startActivity(Context context, Date currentDate, boolean showAdd, boolean diary) {
        Intent intent = new Intent(context, DbsDiaryPreInfoActivity.class);
        intent.putExtra(P_SHOW_ADD, showAdd);
        intent.putExtra(P_CURRENT_DATE, currentDate);
        intent.putExtra(DIARY, diary);
        context.startActivity(intent);
    }

}

/*
 * Shows the patient's post-surgery identification cards as swipeable pages, with radio buttons
 * that track the current page and a horizontal picker when there is more than one card. build
 * resolves the patient's real id, the auth token and an MRI web page address for the current
 * environment. It then wires the card picker and both radio groups to the ViewPager and requests
 * the card list. The first card's MRI flag decides which radio group, notice block and MRI section
 * are shown, and it is passed to every banner adapter. Tapping a page snapshots it as a rotated
 * bitmap for the preview screen, and the MRI links open the web page with Base64-encoded user
 * parameters.
 */
package com.torvitor.gardaza.component.person.patientCard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.Base64Utils;
import com.torvitor.base_common.utils.BitmapUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.common.WebActivity;
import com.torvitor.gardaza.component.person.business.PatientCardInfo;
import com.torvitor.gardaza.component.remoteProgram.RemoteOldProgramMainNewActivity;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.RemoteModuleUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.AutoScrollViewPager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PatientCardInfoActivity extends BaseActivity {
    /**
     * Intent extra key for the real user id passed by startActivity.
     */
    private static final String USER_REAL_ID = "USER_REAL_ID";
    @BindView(R.id.mVp)
    AutoScrollViewPager mVp;
    @BindView(R.id.mCardRv)
    RecyclerView mCardRv;
    @BindView(R.id.attentionInfo)
    LinearLayout attentionInfo;
    @BindView(R.id.attentionInfoMri)
    LinearLayout attentionInfoMri;
    @BindView(R.id.attentionText)
    TextView attentionText;

    @BindView(R.id.radioGroupMri)
    RadioGroup radioGroupMri;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    @BindView(R.id.mriCl)
    ConstraintLayout mriCl;
    @BindView(R.id.toMri)
    TextView toMri;
    @BindView(R.id.mriRecord)
    TextView mriRecord;

    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radio2)
    RadioButton radio2;

    @BindView(R.id.radio_mri_1)
    RadioButton   radioMri1;
    @BindView(R.id.radio_mri_2)
    RadioButton   radioMri2;
    @BindView(R.id.radio_mri_3)
    RadioButton   radioMri3;
    @BindView(R.id.radio_mri_4)
    RadioButton   radioMri4;
    CardSelectAdapter mCardSelectAdapter;
    List<String> bannerList = new ArrayList<>();
    /**
     * Real user id sent to the MRI pages. It comes from the intent, or from the cached user detail
     * when the extra is absent or 0.
     */
    int realId;
    /**
     * MRI flag of the first card from the server, compared with CardMRI.haveMRI. It chooses the
     * radio group and is given to each CardBanner.
     */
    int                   mri    = 0;
    String                env    = "";
    String                MriUrl = "";
    /**
     * Authorization token read from SpTools in build and appended to the MRI page parameters.
     */
    String                token  = "";

    /**
     * Entry point for callers that know the patient's real id. Passing 0 makes build fall back to
     * the cached user detail.
     */
    public static void startActivity(Context context, int userRealId) {
        Intent intent = new Intent(context, PatientCardInfoActivity.class);
        intent.putExtra(USER_REAL_ID, userRealId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_card_info;
    }

    @Override
    protected void build() {
        setTitle("术后识别卡");
        token = SpTools.getString("KEY_AUTHORIZATION");
        //如果从intent获取不到，从本地获取
        realId = getIntent().getIntExtra(USER_REAL_ID, 0);
        // getIntExtra returns 0 when the extra is missing, so 0 means use the logged-in user's
        // detail instead.
        if (realId == 0) {
            realId = UserUtils.getUserDetail().user_real_id;
        }
        // 根据当前环境确定页面路径
        if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment.INSTANCE) {
            env = "dev";
        } else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment.INSTANCE) {
            env = "test-login";
        } else {
            env = "pro";
        }
        // Only one path segment changes by environment: dev, test-login or pro.
        MriUrl = "https://mri-res.example/html/mri/" + env + "/index.html";

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        //设置水平线排列
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mCardRv.setLayoutManager(layoutManager);
        mCardSelectAdapter = new CardSelectAdapter();
        mCardRv.setAdapter(mCardSelectAdapter);
        mCardSelectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Marks only the tapped card as selected by comparing references, refreshes the
                // picker, then rebuilds the pages for that card and resets the radio buttons.
                List<PatientCardInfo> data = (List<PatientCardInfo>) adapter.getData();
                for (PatientCardInfo info : data) {
                    if (info == data.get(position)) {
                        info.isSelect = true;
                    } else {
                        info.isSelect = false;
                    }
                }
                adapter.notifyDataSetChanged();
                initBanner(data.get(position));
                initRadio(data.size());
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio buttons move the pager, and the pager listener in initBanner checks the
                // matching button, so the two stay in step whichever one the user touches.
                switch (checkedId) {
                    case R.id.radio1:
                        mVp.setCurrentItem(0);
                        break;
                    case R.id.radio2:
                        mVp.setCurrentItem(1);
                        break;

                }
                // Reports the radio change to Sensors Data auto-tracking.
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
        radioGroupMri.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_mri_1:
                        mVp.setCurrentItem(0);
                        break;
                    case R.id.radio_mri_2:
                        mVp.setCurrentItem(1);
                        break;
                    case R.id.radio_mri_3:
                        mVp.setCurrentItem(2);
                        break;
                    case R.id.radio_mri_4:
                        mVp.setCurrentItem(3);
                        break;

                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        initCardDetail();
    }

    private void initRadio(int num) {
        // Resets both groups to their first button so they match page 0 of the rebuilt pager.
        radioMri1.setChecked(true);
        radio1.setChecked(true);
    }

    private void initCardDetail() {
        ant.run(apiService.getPatientCardDetail(
                new ParamMap().addParam("patient_id", userId)),
                new Callback<List<PatientCardInfo>>() {
                    @Override
                    public void onSuccess(List<PatientCardInfo> result) {
                        // A null or empty result leaves the screen unchanged. Otherwise the first
                        // card's mri_qualified alone decides the layout for all cards.
                        if (result != null && !result.isEmpty()) {
                            mri = result.get(0).mri_qualified;
                            if (mri == CardMRI.haveMRI) {
                                radioGroup.setVisibility(View.GONE);
                                radioGroupMri.setVisibility(View.VISIBLE);
                                attentionInfo.setVisibility(View.GONE);
                                attentionInfoMri.setVisibility(View.VISIBLE);
                                mriCl.setVisibility(View.VISIBLE);
                            } else {
                                radioGroup.setVisibility(View.VISIBLE);
                                radioGroupMri.setVisibility(View.GONE);
                                attentionInfo.setVisibility(View.VISIBLE);
                                attentionInfoMri.setVisibility(View.GONE);
                                mriCl.setVisibility(View.GONE);
                            }
                            // The first card starts selected so the picker highlight matches the
                            // pages built by initBanner below.
                            result.get(0).isSelect = true;
                            // The picker is shown only when there are at least two cards to choose
                            // between.
                            if (result.size() > 1) {
                                mCardRv.setVisibility(View.VISIBLE);
                            } else {
                                mCardRv.setVisibility(View.GONE);
                            }
                            mCardSelectAdapter.setList(result);
                            initBanner(result.get(0));
                        }
                    }
                });
    }

    private void initBanner(PatientCardInfo patientCardInfo) {
        // A new CardBanner is built on every card change, and each one receives the shared MRI
        // flag.
        CardBanner mBannerAdapter = new CardBanner(context, patientCardInfo, mri);
        mVp.setAdapter(mBannerAdapter);

        // Auto-scrolling is stopped, so pages change only by swiping or by radio selection.
        mVp.stopAutoScroll();
        mVp.setStopScrollWhenTouch(false);
        mBannerAdapter.setMListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                // The tapped view is captured as a bitmap and rotated 90 degrees. It is handed
                // over through the shared Singleton field before the preview activity starts.
                Bitmap viewbitmap = BitmapUtils.getBitmap(view);

                Bitmap adjustedBitmap = BitmapUtils.adjustBitmapRotation(viewbitmap, 90);
                Singleton.getInstance().patientCardBitmap = adjustedBitmap;
                Intent    intent  = new Intent(context, PatientCardPreviewActivity.class);
                startActivity(intent);
                return null;
            }
        });
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // In MRI mode, pages 0 to 2 map to the first three buttons and any later page to
                // the fourth. Otherwise page 0 maps to radio1 and every other page to radio2.
                if (mri == CardMRI.haveMRI) {
                    if (position == 0) {
                        radioMri1.setChecked(true);
                    } else if (position == 1) {
                        radioMri2.setChecked(true);
                    } else if (position == 2) {
                        radioMri3.setChecked(true);
                    } else {
                        radioMri4.setChecked(true);
                    }
                } else {
                    if (position == 0) {
                        radio1.setChecked(true);
                    } else {
                        radio2.setChecked(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 磁共振扫描条件确认
     */
    @OnClick(R.id.toMri)
    protected void clickToMri() {
        // The query carries patient id, real id, login name and token. It is Base64-encoded as a
        // whole and placed after the page's hash route, giving MriUrl + "#/?" + the encoded text.
        String   Param = "patientId=" + userId + "&userRealId=" + realId + "&telephone=" + SpTools.getString("KEY_LOGIN_NAME") + "&token=" + token;
        String encode   = Base64Utils.encode(Param);
        WebActivity.Companion.start(context, MriUrl + "#/?" + encode, "磁共振扫描条件确认表", 101);
    }

    /**
     * 申请记录
     */
    @OnClick(R.id.mriRecord)
    protected void clickMriRecord() {
        // Uses the same encoding as clickToMri but leaves out the telephone field, and targets the
        // applicationRecord route.
        String   Param = "patientId=" + userId + "&userRealId=" + realId + "&token=" + token;
        String encode   = Base64Utils.encode(Param);
        WebActivity.Companion.start(context, MriUrl + "#/applicationRecord?" + encode, "申请记录", 101);
    }

    /**
     * 远程调参
     */
    @OnClick(R.id.remote)
    public void clickRemote() {
        // Logged-in users go straight to the remote module, while others go through the login flow
        // first. This screen finishes in both cases.
        if (UserUtils.isLogin()) {
            RemoteModuleUtils.Companion.toRemoteModule(context);
        } else {
            ComponentUtils.openActivityOnLogin(context, RemoteOldProgramMainNewActivity.class);
        }
        finish();
    }
}

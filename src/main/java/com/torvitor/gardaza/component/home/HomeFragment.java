/*
 * Builds the home page inside a pull-to-refresh layout from several independent requests: a task
 * card, an article list, a banner carousel, an unread-notice red point, the user's detail and
 * profile list, and a grid of operation buttons drawn from cached remote settings. build wires the
 * refresh listener, loads articles and applies all five cached remote settings once, then
 * subscribes to EventBus so a posted String key refreshes one setting. onResume and
 * setUserVisibleHint reload the per-user data and trigger showDeclare, which either opens a
 * server-defined announcement dialog or follows the first home notice's link. buttonsConfigs and
 * mainIconLoad let onResume redraw the grid after an icon fails to load. The dialog, uploadDialog
 * and homeCouponDialog fields keep showDeclare from stacking popups.
 */
package com.torvitor.gardaza.component.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.torvitor.base_common.base.Environment;
import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_communication.emqx.MqttConnectManager;
import com.torvitor.base_communication.emqx.MqttConnectionClient;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.common.view.DrawableTextView;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.config.LogConst;
import com.torvitor.pins_android_log.log.PinsLog;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.buymedicine.data.model.Button;
import com.torvitor.gardaza.component.buymedicine.data.model.ButtonsConfig;
import com.torvitor.gardaza.component.buymedicine.data.model.ToatalConfig;
import com.torvitor.gardaza.component.discovery.ArticleDetailActivity;
import com.torvitor.gardaza.component.discovery.business.ArticleBean;
import com.torvitor.gardaza.component.distributary.UserDistributaryFragment1;
import com.torvitor.gardaza.component.distributary.UserDistributaryFragment2;
import com.torvitor.gardaza.component.home.adpter.HomeBannerAdapter;
import com.torvitor.gardaza.component.home.business.BannerBean;
import com.torvitor.gardaza.component.home.business.DeclareInfoBean;
import com.torvitor.gardaza.component.home.business.EventUserProfile;
import com.torvitor.gardaza.component.home.business.HomeNoticeBean;
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo;
import com.torvitor.gardaza.component.home.business.TaskBean;
import com.torvitor.gardaza.component.home.business.TaskBusiness;
import com.torvitor.gardaza.component.home.business.UnreadBean;
import com.torvitor.gardaza.component.home.business.UserProfile;
import com.torvitor.gardaza.component.person.notice.NoticeListActivity;
import com.torvitor.gardaza.component.person.setting.BindWeixinActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.manageCenter.BluetoothSettingInfo;
import com.torvitor.gardaza.manageCenter.EMQXInitData;
import com.torvitor.gardaza.manageCenter.RemoteProductInfo;
import com.torvitor.gardaza.manageCenter.SettingDispatcher;
import com.torvitor.gardaza.manageCenter.Update;
import com.torvitor.gardaza.manageCenter.UpdateLog;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.pojo.UpdateInfo;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.EmqxUtils;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UriUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.AutoScrollViewPager;
import com.torvitor.gardaza.view.Dot;
import com.torvitor.gardaza.view.RedPointDrawable;
import com.torvitor.gardaza.view.dialog.AppUpdateDialog;
import com.torvitor.gardaza.view.dialog.HomeCouponDialog;
import com.torvitor.gardaza.view.dialog.HomeDoctorDialog;
import com.torvitor.gardaza.view.dialog.ICancelUpdate;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements ICancelUpdate {

    /**
     * Static, so it is shared by every instance. While it is 0, every onResume after the first one
     * calls showDeclare. handleMessage calls showDeclare whatever its value.
     */
    public static int first_login = 0;
    @BindView(R.id.icon_notice)
    protected ImageView noticeView;

    @BindView(R.id.home_banner)
    protected ImageView homeBanner;

    @BindView(R.id.article_layout)
    protected LinearLayout homeArticleTitle;


    @BindView(R.id.task_layout)
    protected RelativeLayout taskLayout;
    @BindView(R.id.task_num)
    protected TextView taskNum;
    @BindView(R.id.task_title)
    protected TextView taskTitle;
    @BindView(R.id.task_date)
    protected TextView taskDate;
    @BindView(R.id.do_text)
    protected TextView doText;

    @BindView(R.id.article_list)
    protected LinearLayout articleGroup;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.view_pager)
    protected AutoScrollViewPager viewPager;//banner

    @BindView(R.id.ll_dots)
    protected LinearLayout dotsLl;//dots集合

    @BindView(R.id.youjia_rights_iv)
    protected ImageView youjia_rights_iv;

    @BindView(R.id.ll_main)
    protected LinearLayout ll_main;
    @BindView(R.id.ll_main_1)
    protected LinearLayout ll_main_1;
    @BindView(R.id.ll_main_2)
    protected LinearLayout ll_main_2;
    @BindView(R.id.tv_click1)
    protected DrawableTextView tv_click1;
    @BindView(R.id.tv_click2)
    protected DrawableTextView tv_click2;
    @BindView(R.id.tv_click3)
    protected DrawableTextView tv_click3;
    @BindView(R.id.tv_click4)
    protected DrawableTextView tv_click4;
    @BindView(R.id.tv_click5)
    protected DrawableTextView tv_click5;
    @BindView(R.id.tv_click6)
    protected DrawableTextView tv_click6;
    @BindView(R.id.tv_click7)
    protected DrawableTextView tv_click7;
    @BindView(R.id.tv_click8)
    protected DrawableTextView tv_click8;
    /**
     * The first onResume only clears this flag, so showDeclare is not called from onResume on the
     * first resume.
     */
    private boolean firstOpen = true;
    /**
     * While true, showDeclare returns before making any request.
     */
    private boolean showHomeCouponNext = false;
    ApiService apiService = RetrofitTools.createApi(ApiService.class);
    ParamMap taskParam = this.newParam();
    /**
     * Set by parseDialogIntent. While it is showing, showDeclare skips the home-notice request.
     */
    HomeCouponDialog homeCouponDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Wraps the notice icon; loadNotice toggles its red point from the unread count.
     */
    RedPointDrawable noticeDrawable;

    /**
     * Self-reference set in build. It is used inside showDeclare's anonymous OK listener, where
     * this would mean the listener, so the fragment can be handed to AppUpdateDialog. The
     * fragment's cancelUpdate then reruns showDeclare.
     */
    private HomeFragment fragment;

    /**
     * Set to true by checkUpdate when the server's version code is above 194.
     */
    private boolean needUpdate = false;

    /**
     * Latest announcement dialog created by showDeclare; while it is showing, showDeclare returns
     * without opening another one.
     */
    AlertDialog dialog = null;

    /**
     * Created when an announcement's OK event contains "update". showDeclare checks both its
     * update dialog and its progress dialog before showing anything.
     */
    AppUpdateDialog uploadDialog = null;

    MqttConnectionClient mqttConnection = null;

    /**
     * 标记主页：运营位 按钮是否加载出来
     */
    boolean mainIconLoad = true;
    /**
     * 运营位 button view
     */
    List<ButtonsConfig> buttonsConfigs = new ArrayList<>();

    /**
     * Order matters: the listener is attached before the first loads, and EventBus registration
     * comes last. Articles load here and on refresh but not in onResume.
     */
    @Override
    protected void build() {
        fragment = this;
        // A pull reloads user data, profile, task, articles and banner but not the notice count.
        // The spinner is stopped by loadUserData, either in its logged-out branch or in its
        // request's onComplete.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                HomeFragment.this.loadUserData();
                loadProfile();
                loadTask();
                loadArticle();
                loadBanner();
            }
        });
        // The page has no paging, so pulling up must not trigger a load-more.
        refreshLayout.setEnableLoadMore(false);
        noticeDrawable = RedPointDrawable.wrap(context, getResources().getDrawable(R.mipmap.icon_home_notice));
        noticeView.setImageDrawable(noticeDrawable);
        loadArticle();
        // An empty key makes updateDispatcher apply every cached setting without fetching, so the
        // button grid, log levels and connection state are set on first build.
        updateDispatcher("");
        EventBus.getDefault().register(this);

    }

    /**
     * Expects at least two entries: index 0 feeds the upper row (ll_main_1) and index 1 feeds the
     * lower row (ll_main_2). The whole block is hidden only when both button lists are null.
     * Example: an empty upper list with a null lower list leaves ll_main shown with both rows
     * hidden.
     */
    private void showMainButton(List<ButtonsConfig> buttonsConfig) {
        List<Button> buttons1 = buttonsConfig.get(0).getButtons();
        List<Button> buttons2 = buttonsConfig.get(1).getButtons();
        if (buttons1 == null && buttons2 == null) {
            UiUtils.hide(ll_main);
        } else {
            UiUtils.show(ll_main);
            // A null or empty list hides its row without calling initMainButton.
            if (buttons1 != null && !buttons1.isEmpty()) {
                UiUtils.show(ll_main_1);
                initMainButton(0, buttons1);

            } else {
                UiUtils.hide(ll_main_1);
            }
            if (buttons2 != null && !buttons2.isEmpty()) {
                UiUtils.show(ll_main_2);
                initMainButton(1, buttons2);
            } else {
                UiUtils.hide(ll_main_2);
            }
        }
    }

    /**
     * num 0 drives tv_click1 to tv_click3 and num 1 drives tv_click4 to tv_click8. The loop below
     * picks each view by the button's index, so a list longer than its row (4 or more for num 0, 6
     * or more for num 1) fills only the row's slots.
     */
    private void initMainButton(int num, List<Button> buttons) {
        // The slot lists are rebuilt on every call; their sizes (3 and 5) also bound the icon loop
        // below.
        List<DrawableTextView> mList1 = new ArrayList<>();
        mList1.add(tv_click1);
        mList1.add(tv_click2);
        mList1.add(tv_click3);
        List<DrawableTextView> mList2 = new ArrayList<>();
        mList2.add(tv_click4);
        mList2.add(tv_click5);
        mList2.add(tv_click6);
        mList2.add(tv_click7);
        mList2.add(tv_click8);

        // Visibility follows the count: 1 shows tv_click1, 2 shows tv_click1 and tv_click2, and
        // any count of 3 or more takes the default case and shows all three.
        if (num == 0) {
            int length = buttons.size();
            switch (length) {
                case 2:
                    UiUtils.show(ll_main_1);
                    UiUtils.show(tv_click1);
                    UiUtils.show(tv_click2);
                    UiUtils.hide(tv_click3);
                    break;
                case 1:
                    UiUtils.show(ll_main_1);
                    UiUtils.show(tv_click1);
                    UiUtils.hide(tv_click2);
                    UiUtils.hide(tv_click3);
                    break;
                case 0:
                    UiUtils.hide(ll_main_1);
                    break;
                default:
                    UiUtils.show(ll_main_1);
                    UiUtils.show(tv_click1);
                    UiUtils.show(tv_click2);
                    UiUtils.show(tv_click3);
                    break;
            }
        }
        // Counts 0 to 5 each set the visibility of tv_click4 to tv_click8. A count of 6 or more
        // matches no case, so those views keep their current visibility.
        if (num == 1) {
            int length = buttons.size();
            switch (length) {
                case 0:
                    UiUtils.hide(ll_main_2);
                    break;
                case 1:
                    UiUtils.show(ll_main_2);
                    UiUtils.show(tv_click4);
                    UiUtils.hide(tv_click5);
                    UiUtils.hide(tv_click6);
                    UiUtils.hide(tv_click7);
                    UiUtils.hide(tv_click8);
                    break;
                case 2:
                    UiUtils.show(ll_main_2);
                    UiUtils.show(tv_click4);
                    UiUtils.show(tv_click5);
                    UiUtils.hide(tv_click6);
                    UiUtils.hide(tv_click7);
                    UiUtils.hide(tv_click8);
                    break;
                case 3:
                    UiUtils.show(ll_main_2);
                    UiUtils.show(tv_click4);
                    UiUtils.show(tv_click5);
                    UiUtils.show(tv_click6);
                    UiUtils.hide(tv_click7);
                    UiUtils.hide(tv_click8);
                    break;
                case 4:
                    UiUtils.show(ll_main_2);
                    UiUtils.show(tv_click4);
                    UiUtils.show(tv_click5);
                    UiUtils.show(tv_click6);
                    UiUtils.show(tv_click7);
                    UiUtils.hide(tv_click8);
                    break;
                case 5:
                    UiUtils.show(ll_main_2);
                    UiUtils.show(tv_click4);
                    UiUtils.show(tv_click5);
                    UiUtils.show(tv_click6);
                    UiUtils.show(tv_click7);
                    UiUtils.show(tv_click8);
                    break;
            }
        }

        for (int i = 0; i < buttons.size() && i < (num == 0 ? mList1.size() : mList2.size()); i++) {
            String imgUrl = buttons.get(i).getIcon_url();
            String url = buttons.get(i).getAndroid_page_url();
            DrawableTextView mTextView;
            if (num == 0) {
                mTextView = mList1.get(i);
            } else {
                mTextView = mList2.get(i);
            }
            // i changes on every pass, so finalI captures the current index for the listener.
            // finalButtons does the same for the list.
            List<Button> finalButtons = buttons;
            int finalI = i;
            // The work happens in the listener, whose callbacks both return false so Glide still
            // completes the request. The empty SimpleTarget only gives the request somewhere to
            // deliver. Each icon finishes on its own, so mainIconLoad ends up holding the result
            // of whichever load finished last.
            Glide.with(context).load(imgUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Logs the URL, the Glide error message (or null) and the current network type
                    // at level 3, so failed icon loads can be diagnosed from the stored log.
                    LogStorePrinter.getInstance().putEvent("金刚区oss图片加载失败：Url" + imgUrl + "\n" + (e != null ? e.getMessage() : null) + "\n" + "当前网络类型：" + EasyToCallUtilsKt.getNetWorkType(context), 3, "RequestNetWork");
                    Drawable defaultDr = ContextCompat.getDrawable(context, R.mipmap.ic_global_img_default);
                    updateDrawableTextView(mTextView, defaultDr, finalButtons.get(finalI).getTitle(), url);
                    // Makes the next onResume call showMainButton again with the cached
                    // buttonsConfigs, retrying every icon.
                    mainIconLoad = false;
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    updateDrawableTextView(mTextView, resource, finalButtons.get(finalI).getTitle(), url);
                    mainIconLoad = true;
                    return false;
                }
            }).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                }
            });
        }
    }

    /**
     * 处理：运营位 view
     *
     * @param mTextView view
     * @param resource  资源内容
     * @param string    text
     * @param url       跳转Url
     */
    private void updateDrawableTextView(DrawableTextView mTextView, Drawable resource, String string, String url) {
        mTextView.drawDrawableBitmap(resource);
        mTextView.setText(string);
        // The listener is replaced on each call, so a redraw never stacks click handlers. The
        // click is tracked whether or not the URL was handled.
        mTextView.setOnClickListener(v -> {
            // parseMainUri returning false means the page URL is not supported. The user then gets
            // an upgrade prompt, and pressing OK reruns showDeclare.
            if (!UriUtils.INSTANCE.parseMainUri(getActivity(), context, url, false)) {
                AlertDialog dialog = AlertDialog.showDialog(this.context, "当前版本不支持此功能，请下载最新版本");
                dialog.showCancelButton(true);
                dialog.setOnOkShowCancelListener(new AlertDialog.OnOkListener() {
                    @Override
                    public boolean callback() {
                        showDeclare();
                        return true;
                    }
                });
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * banner 轮播图
     */
    private List<BannerBean> mBannerBeanList = new ArrayList<>();

    /**
     * Keeps the listener added on the latest adapter swap so the next swap can detach it before
     * adding a new one.
     */
    private ViewPager.OnPageChangeListener bannerPageListener;

    private void loadBanner() {
        // The version parameter is the same hardcoded string that showDeclare trims. type and
        // device are fixed request codes.
        ParamMap paramMap = new ParamMap().addParam("user_id", userId).addParam("type", 101).addParam("device", 102).addParam("version", "3.23.79.2026.11.13");
        Ant.fly(context, apiService.getBannerList(paramMap), new Callback<List<BannerBean>>() {
            @Override
            public void onSuccess(List<BannerBean> dataList) {
                // Assumes a non-null list. An empty list hides both the pager and the dot row.
                if (dataList.isEmpty()) {
                    UiUtils.hide(viewPager);
                    UiUtils.hide(dotsLl);
                } else {
                    UiUtils.show(viewPager);
                    UiUtils.show(dotsLl);
                }
                mBannerBeanList.clear();
                mBannerBeanList.addAll(dataList);
                // Returns early when the dot count already matches the list size. Example: three
                // banners on the first response create three dots and an adapter; a later
                // three-banner response refreshes mBannerBeanList but returns here, keeping the
                // earlier adapter. A single banner never matches because it gets no dots.
                if (dotsLl.getChildCount() == mBannerBeanList.size()) {
                    return;
                }
                dotsLl.removeAllViews();
                // 创建多少个小点
                if (mBannerBeanList.size() > 1) {
                    // Dots are only drawn for two or more banners. The first dot starts
                    // highlighted to match page 0.
                    for (int i = 0; i < mBannerBeanList.size(); i++) {
                        // 初始化View
                        Dot dot = new Dot(context);
                        // 设置大小
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // LayoutParams margins are in pixels, not dp.
                        params.setMargins(5, 5, 5, 5);
                        dot.setDotColor(i == 0 ? R.color.C_1A75D2 : R.color.C_F1F8FF);
                        dotsLl.addView(dot, params);
                    }
                }
                // The adapter receives dataList directly, not mBannerBeanList.
                HomeBannerAdapter adapter = new HomeBannerAdapter(HomeFragment.this, dataList);
                viewPager.setAdapter(adapter);
                // Every pass that reaches this point replaces the previous page listener, which
                // recolors the dots from the selected position.
                if (bannerPageListener != null) {
                    viewPager.removeOnPageChangeListener(bannerPageListener);
                }
                bannerPageListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {//切换选中的小圆点

                        if (dotsLl == null) {
                            return;
                        }
                        // Highlights only the dot whose index equals the selected page and dims
                        // every other one.
                        for (int i = 0; i < dotsLl.getChildCount(); i++) {
                            ((Dot) dotsLl.getChildAt(i)).setDotColor(i == position ? R.color.C_1A75D2 : R.color.C_F1F8FF);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                viewPager.addOnPageChangeListener(bannerPageListener);

            }
        });
    }

    private void loadIpgSettiong() {
        // Only fetched for a logged-in user.
        if (UserUtils.isLogin()) {
            EasyToCallUtilsKt.getIpgSetting(context);
        }
    }

    private void checkUpdate() {
        ParamMap paramMap = new ParamMap();
        // user_id is sent only when logged in; unique_identity is always sent.
        if (UserUtils.isLogin()) {
            paramMap.addParam("user_id", userId);
        }
        paramMap.addParam("unique_identity", "android_joinpins_patient");
        PinsDevApiService pinsDevApiService = RetrofitTools.createApi(PinsDevApiService.class);
        ant.run(pinsDevApiService.getAppUpdateInfo(paramMap), new Callback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo data) {
                // version_code is checked for null before getVersionCode is compared with the
                // build's number.
                if (data == null || data.version_code == null) return;
                // A server version code above 194 sets needUpdate and calls showDeclare again.
                if (194 < data.getVersionCode()) {
                    needUpdate = true;
                    showDeclare();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Articles and profile are not reloaded here; task, notice, user data, banner and the IPG
        // setting are.
        super.onResume();

        loadTask();

        loadNotice();

        loadUserData();


        loadBanner();

        loadIpgSettiong();

        // Example: the first resume only sets firstOpen to false; every later resume with
        // first_login at 0 calls showDeclare.
        if (firstOpen == false && first_login == 0) {
            showDeclare();
        } else {
            firstOpen = false;
        }

        // The activity's current intent is re-read on every resume, so its data URI is checked for
        // dialog hosts each time.
        parseDialogIntent(getActivity().getIntent());
        // The flag is false only when the most recently finished icon load failed.
        if (!mainIconLoad) {
            showMainButton(buttonsConfigs);
        }
    }

    /**
     * Any String posted on EventBus is treated as a remote-setting key and passed on.
     */
    @Subscribe
    public void onEvent(String event) {
        updateDispatcher(event);
    }

    /**
     * A non-empty key fetches that setting remotely and applies only that key in the callback; a
     * key matching none of the five branches is fetched but not applied. An empty key applies all
     * five from the local cache in the order log, buttons, connection, Bluetooth, product. The
     * argument must not be null because isEmpty is called on it.
     */
    private void updateDispatcher(String register) {
        SettingDispatcher dispatcher = SettingDispatcher.Companion.get();
        if (!register.isEmpty()) {
            dispatcher.getRemoteConfig(requireActivity(), userId, RemoteSettingUtils.getPublishId(), register, resultRemote -> {
                if (register.equals("joinpins_hp_buttons")) {
                    updateButtonView("joinpins_hp_buttons", dispatcher);
                } else if (register.equals("joinpins_global_logsetting")) {
                    updateLogLevel("joinpins_global_logsetting", dispatcher);
                } else if (register.equals("joinpins_AppServerCommunication")) {
                    updateEmqx("joinpins_AppServerCommunication", dispatcher);
                } else if (register.equals("ble_module_setting_Android")) {
                    updateBluetoothSetting("ble_module_setting_Android", dispatcher);
                } else if (register.equals("remote_product_info_android")) {
                    updateProductInfo("remote_product_info_android", dispatcher);
                }
            });
        } else {
            updateLogLevel("joinpins_global_logsetting", dispatcher);
            updateButtonView("joinpins_hp_buttons", dispatcher);
            updateEmqx("joinpins_AppServerCommunication", dispatcher);
            updateBluetoothSetting("ble_module_setting_Android", dispatcher);
            updateProductInfo("remote_product_info_android", dispatcher);
        }
    }

    /**
     * Decides whether the MQTT connection runs and stores that choice with SpTools. With the
     * remote flag on, it connects only for a logged-in user. With the flag off, production
     * disconnects, while any other environment still connects for a logged-in user. Example: flag
     * off, test environment, logged in leads to connect.
     */
    private void updateEmqx(String buttons, SettingDispatcher dispatcher) {
        Update settingItem = dispatcher.getLocalRemoteSetting(requireActivity(), buttons, userId, RemoteSettingUtils.getPublishId());
        // Relies on the cached item and its parsed content both being non-null.
        EMQXInitData emqxInitData = JsonTools.fromJson(settingItem.getItem_content(), EMQXInitData.class);
        if (emqxInitData.getEmqx_mqtt_connect()) {
            if (UserUtils.isLogin()) {
                SpTools.saveProp("KEY_CONNECT_EMQX", true);
                //emqx 链接
                EmqxUtils.Companion.initEMQX(context);
            } else {
                SpTools.saveProp("KEY_CONNECT_EMQX", false);
                MqttConnectManager.INSTANCE.disconnect();
            }

        } else {
            if (RemoteSettingUtils.getEnvironment().equals(Environment.ProductionEnvironment.INSTANCE)) {
                SpTools.saveProp("KEY_CONNECT_EMQX", false);
                MqttConnectManager.INSTANCE.disconnect();
            } else {
                if (UserUtils.isLogin()) {
                    SpTools.saveProp("KEY_CONNECT_EMQX", true);
                    EmqxUtils.Companion.initEMQX(context);
                } else {
                    SpTools.saveProp("KEY_CONNECT_EMQX", false);
                    MqttConnectManager.INSTANCE.disconnect();
                }
            }


        }
    }

    private void updateBluetoothSetting(String buttons, SettingDispatcher dispatcher) {
        Update settingItem = dispatcher.getLocalRemoteSetting(requireActivity(), buttons, userId, RemoteSettingUtils.getPublishId());
        // Only a non-null parse result copies use_remote_module into the shared RemoteKeyInfo.
        BluetoothSettingInfo remoteModuleInfo = JsonTools.fromJson(settingItem.getItem_content(), BluetoothSettingInfo.class);
        if (remoteModuleInfo != null) {
            RemoteKeyInfo.INSTANCE.setUse_remote_module(remoteModuleInfo.getUse_remote_module());
            LogUtils.log("RemoteKeyInfo1111: " + RemoteKeyInfo.INSTANCE.getUse_remote_module());
        }
    }

    private void updateProductInfo(String buttons, SettingDispatcher dispatcher) {
        Update settingItem = dispatcher.getLocalRemoteSetting(requireActivity(), buttons, userId, RemoteSettingUtils.getPublishId());
        // The flag is set to true whenever the content parses to any non-null object; the parsed
        // fields are not read.
        RemoteProductInfo remoteProductInfoInfo = JsonTools.fromJson(settingItem.getItem_content(), RemoteProductInfo.class);
        if (remoteProductInfoInfo != null) {
            RemoteKeyInfo.INSTANCE.setRemote_product_info(true);
            LogUtils.log("RemoteKeyInfo222: " + RemoteKeyInfo.INSTANCE.getRemote_product_info());
        }
    }

    /**
     * Clears and refills the same buttonsConfigs instance that onResume later reuses, then redraws
     * the grid. The config version is logged at warning level.
     */
    private void updateButtonView(String buttons, SettingDispatcher dispatcher) {
        Update settingItem = dispatcher.getLocalRemoteSetting(requireActivity(), buttons, userId, RemoteSettingUtils.getPublishId());
        LogStorePrinter.getInstance().putEvent("金刚区配置版本：" + settingItem.getItem_version(), LogConst.warning, "RequestNetWork");
        ToatalConfig remoteMainButtonsBean = JsonTools.fromJson(settingItem.getItem_content(), ToatalConfig.class);
        buttonsConfigs.clear();
        buttonsConfigs.addAll(remoteMainButtonsBean.getButtonsConfig());
        showMainButton(buttonsConfigs);
        PinsLog.log(remoteMainButtonsBean.getEnv());

    }

    private void updateLogLevel(String loggglobal, SettingDispatcher dispatcher) {
        Update settingItem = dispatcher.getLocalRemoteSetting(requireActivity(), loggglobal, userId, RemoteSettingUtils.getPublishId());
        UpdateLog updateLog = JsonTools.fromJson(settingItem.getItem_content(), UpdateLog.class);
        // The upload and flush level names are translated through LogConst.mapLevel before being
        // handed to the log printer.
        LogStorePrinter.getInstance().setUpload_level(LogConst.mapLevel.get(updateLog.getUpload_level()), LogConst.mapLevel.get(updateLog.getFlush_level()));
    }

    private void putLog(String content, int level) {
        // Writes to the stored log under the "ChargeDataCollect" tag.
        LogStorePrinter.getInstance().putEvent(content, level, "ChargeDataCollect");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads notice, user data and profile, then schedules showDeclare
        // through the handler one second later.
        if (isVisibleToUser) {
            loadNotice();
            loadUserData();
            loadProfile();
            Message msg = Message.obtain();
            msg.what = 1;
            mHandler.sendMessageDelayed(msg, 1000);
        } else {
            // Clears every pending message, so leaving the tab within that second cancels the
            // scheduled showDeclare.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * builds the fragment. Every what == 1 branch calls showDeclare.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (first_login == 1) {
                    showDeclare();
                } else if (showHomeCouponNext) {
                    showDeclare();
                } else {
                    showDeclare();
                }
            }
        }
    };

    private void loadNotice() {
        // No request for a logged-out user, so the red point keeps its last state.
        if (!UserUtils.isLogin()) {
            return;
        }
        ParamMap paramMap = new ParamMap().addParam("user_id", UserUtils.getUserId());
        Ant.fly(context, apiService.getUnreadNoticeSize(paramMap), new Callback<UnreadBean>() {

            @Override
            public void onSuccess(UnreadBean data) {
                // A null response or a count of zero hides the red point.
                noticeDrawable.setShowRedPoint(data != null && data.getUnread_count() > 0);
            }
        });
    }

    private void loadArticle() {
        // patient_id is sent even when no user is logged in.
        Ant.fly(context, apiService.getHomeArticleList(this.newParam().addParam("patient_id", userId)), new Callback<List<ArticleBean>>() {
            @Override
            public void onSuccess(List<ArticleBean> articleBeans) {

                // Any exception from clearing the old rows is ignored so the new list can still be
                // drawn.
                try {
                    articleGroup.removeAllViews();
                } catch (Exception e) {

                }
                // The section header is hidden only for a non-null, empty list while the header
                // view exists; other responses show it.
                if (articleBeans != null && articleBeans.size() == 0 && homeArticleTitle != null) {
                    homeArticleTitle.setVisibility(View.GONE);
                } else {
                    homeArticleTitle.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < articleBeans.size(); i++) {
                    // Only the last row is flagged, so buildArticleItem can drop its divider and
                    // round its bottom corners.
                    boolean isLastItem = i == articleBeans.size() - 1;
                    buildArticleItem(articleBeans.get(i), isLastItem);
                }
            }
        });
    }

    private void loadTask() {
        // A logged-out user has no tasks, so the card is hidden without a request.
        if (!UserUtils.isLogin()) {
            UiUtils.hide(taskLayout);
            return;
        }
        Ant.fly(context, apiService.getTaskList(userId), new Callback<List<TaskBean>>() {
            @Override
            public void onSuccess(List<TaskBean> data) {
                // Assumes a non-null list. The card shows the total count but only the first
                // task's text, date and action.
                if (data.isEmpty()) {
                    UiUtils.hide(taskLayout);
                } else {
                    UiUtils.show(taskLayout);
                    taskNum.setText(String.valueOf(data.size()));
                    TaskBean taskBean = data.get(0);
                    taskTitle.setText(taskBean.description);

                    taskDate.setText(TaskBusiness.getDateText(taskBean));
                    // A blank label falls back to the default action text.
                    if (StringUtils.isBlank(taskBean.label)) {
                        doText.setText("去完成");
                    } else {
                        doText.setText(taskBean.label);
                    }
                    TaskBusiness.setButtonEvent(doText, taskBean);
                }
            }
        });
    }

    private void loadProfile() {
        if (!UserUtils.isLogin()) {
            return;
        }
        ParamMap param = this.newParam().addParam("user_id", userId);
        Ant.fly(context, apiService.getProfileList(param), new Callback<List<UserProfile>>() {
            @Override
            public void onSuccess(List<UserProfile> data) {
                // Stores the profiles, then posts EventUserProfile for any subscriber that depends
                // on them.
                UserUtils.putUserProfile(data);
                EventBus.getDefault().post(new EventUserProfile());
            }
        });
    }

    private void loadUserData() {
        if (!UserUtils.isLogin()) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
                youjia_rights_iv.setVisibility(View.GONE);
                return;
            }

        }
        Ant.fly(context, apiService.getUserDetail(userId), new Callback<PatientDetail>() {
            @Override
            public boolean onAppError(@NonNull HttpResponse<PatientDetail> rawData) {

                int code = rawData.error_code;


                switch (code) {
                    case 504:
                        UiUtils.showToast(context, "账号异常，请联系客服！");
                        ComponentUtils.finishAllActivities();
                        break;

                    case 503:
                    case 506:
                        UserUtils.logout(context);
                        ComponentUtils.restartToLogin(context);
                        UiUtils.showToast(context, "请重新登录");
                        break;
                }
                return true;
            }

            @Override
            public void onSuccess(PatientDetail data) {
                boolean finish = data.user_real_id != 0 || "1".equals(data.operation_status);

                // The rights image is shown only for a non-empty URL starting with "http".
                // Example: an empty value or another scheme hides it.
                if (!StringUtils.isEmpty(data.yj_scheme_url) && !data.yj_scheme_url.isEmpty() && data.yj_scheme_url.startsWith("http")) {
                    youjia_rights_iv.setVisibility(View.VISIBLE);
                } else {
                    youjia_rights_iv.setVisibility(View.GONE);
                }
                // Calls alertEmpty on the patient detail.
                showSettingDialog(data);

                //判断是否弹起 申请领养弹窗
                showUserdistributary(data);

                // Stored after the popup check and before clickYoujiaRights reads it back through
                // UserUtils.getUserDetail.
                UserUtils.putUserDetail(data);

                //判断是否弹起微信弹窗
                showWeixinDialog(data);
            }

            @Override
            public void onComplete() {
                // Runs on every outcome and stops the pull-to-refresh spinner.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void showDeclare() {
        // Decides between showing a server announcement and following the first home notice, in
        // that priority.
        if (showHomeCouponNext) return;
        // Only the first three dot-separated parts are sent as app_version. Example: "a.b.c.d"
        // becomes "a.b.c", while a two-part "a.b" becomes "a.b." because the dot is appended after
        // every part but the third.
        String[] appVersions = "3.23.79.2026.11.13".split("\\.");
        StringBuilder appVersion = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (i < appVersions.length) {
                appVersion.append(appVersions[i]);
                if (i != 2) {
                    appVersion.append(".");
                }
            }
        }
        ParamMap paramMap = newParam().addParam("app_version", appVersion.toString()).addParam("unique_identity", "android_joinpins_patient").addParam("user_id", userId);
        PinsDevApiService pinsDevApiService = RetrofitTools.createApi(PinsDevApiService.class);
        Ant.fly(context, pinsDevApiService.getDeclareInfo(paramMap), new Callback<DeclareInfoBean>() {
            @Override
            public void onSuccess(DeclareInfoBean data) {
                boolean isShow = false;
                if (data != null) {
                    // The read flag is kept per announcement id, so a new id shows again even
                    // after an older one was read.
                    isShow = SpTools.getBoolean("KEY_USER_DECLARE_READ" + data.id, false);
                }
                if (data != null && !isShow) {
                    if (isShow && data.ok_btn_event != null && !data.ok_btn_event.contains("update")) {
                        return;
                    }
                    if (isShow && data.cancel_btn_show == 1) {
                        return;
                    }
                    if (isShow && !needUpdate) {
                        checkUpdate();
                        return;
                    }

                    // Returns while any of the three known popups is on screen, so the
                    // announcement never stacks over them.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                    if (uploadDialog != null && uploadDialog.UpDialogShow()) {
                        return;
                    }
                    if (uploadDialog != null && uploadDialog.progressDialog != null && uploadDialog.progressDialog.isShowing()) {
                        return;
                    }
                    // With empty dialog_content nothing is shown, yet the method still returns
                    // below, skipping the home-notice request.
                    if (!TextUtils.isEmpty(data.dialog_content)) {
                        dialog = AlertDialog.showDialog(context, data.dialog_content);
                        // Not cancelable, so the dialog can only be closed by its buttons.
                        dialog.setCancelable(false);
                        if (!TextUtils.isEmpty(data.dialog_title)) {
                            dialog.setTitle(data.dialog_title);
                        }
                        if (data.cancel_btn_show == 1) {
                            dialog.showCancelButton(true);
                        } else {
                            dialog.showCancelButton(false);
                        }
                        if (!TextUtils.isEmpty(data.ok_btn_label)) {
                            dialog.setOkLabel(data.ok_btn_label);
                        }
                        // The cancel label is set only when the cancel button is enabled.
                        if (!TextUtils.isEmpty(data.cancel_btn_label) && data.cancel_btn_show == 1) {
                            dialog.setCancelBtnLabel(data.cancel_btn_label);
                        }
                        dialog.setOnOkListener(new AlertDialog.OnOkListener() {
                            @Override
                            public boolean callback() {
                                //如果按钮的事件包含 update 马上触发更新检查
                                if (!TextUtils.isEmpty(data.ok_btn_label) && data.ok_btn_event != null && data.ok_btn_event.contains("update")) {
                                    uploadDialog = new AppUpdateDialog(context, fragment, data.id);
                                    uploadDialog.checkAppUpdate(true);
                                } else {
                                    SpTools.saveProp("KEY_USER_DECLARE_READ" + data.id, true);
                                }
                                return true;
                            }
                        });

                        dialog.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Canceling always marks this announcement id as read.
                                SpTools.saveProp("KEY_USER_DECLARE_READ" + data.id, true);
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        });
                    }
                    return;
                }


                // Reached only when there is no announcement or it is already read. It needs a
                // logged-in user and no coupon dialog on screen.
                if (!UserUtils.isLogin()) {
                    return;
                } else if (homeCouponDialog != null && homeCouponDialog.isShowing()) {

                } else {
                    Ant.fly(context, apiService.getHomeNoticeList(newParam().addParam("user_id", userId)), new Callback<List<HomeNoticeBean>>() {
                        @Override
                        public void onSuccess(List<HomeNoticeBean> data) {
                            // Only the first notice is acted on. A "joinpins" scheme goes to
                            // parseUri; any other scheme goes to parseMainUri.
                            if (!data.isEmpty()) {
                                String url = data.get(0).getValue();
                                Uri uri = Uri.parse(url);
                                if (TextUtils.equals(uri.getScheme(), "joinpins")) {
                                    UriUtils.INSTANCE.parseUri(context, url, false);
                                } else {
                                    UriUtils.INSTANCE.parseMainUri(context, getActivity(), url, false);
                                }
                                // The notice is marked read on the server unless its authority is
                                // the private doctor note page, so that one is opened again on
                                // later calls.
                                if (!TextUtils.equals(uri.getAuthority(), "show_scs_private_doctor_note_page")) {
                                    Ant.fly(context, apiService.readHomeNotice(newParam().addParam("id", data.get(0).getId())), new Callback<Object>() {
                                        @Override
                                        public void onSuccess(Object data) {
                                        }
                                    });
                                }

                            }
                        }
                    });
                }
            }
        });
    }


    public void onMainActivityNewIntent(Intent intent) {
        // Routes a newly delivered intent through the same host checks as onResume.
        parseDialogIntent(intent);
    }

    private void parseDialogIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        // Each host is checked independently; only the coupon dialog is kept in a field, which is
        // the one showDeclare checks.
        if (uri != null) {
            String host = uri.getHost();
            if ("present_coupon_notice_page".equals(host)) {
                homeCouponDialog = new HomeCouponDialog(context);
                homeCouponDialog.show();
            }
            if ("present_doctor_notice".equals(host)) {
                HomeDoctorDialog homeDoctorDialog = new HomeDoctorDialog(context);
                homeDoctorDialog.show();
                homeDoctorDialog.showDoctorInfo(uri);
            }
        }
    }


    private void showUserdistributary(PatientDetail data) {
        // The skip flag is stored per user id. An empty patient_disease opens the first page.
        // Otherwise the second page opens only when operation_status is null and user_real_id is
        // 0.
        boolean read = SpTools.getBoolean("KEY_USER_DISTRIBUTARY_READ" + userId, false);
        if (!read) {
            if (StringUtils.isEmpty(data.patient_disease)) {
                //为空的话说明，用户还没有填写第一页的领养信息，弹出第一页
                ComponentUtils.openFragmentOnLogin(context, UserDistributaryFragment1.class);
            } else {
                if (data.operation_status == null && data.user_real_id == 0) {
                    //为空的话说明，用户还没有填写第二页的领养信息，弹出第二页
                    ComponentUtils.openFragmentOnLogin(context, UserDistributaryFragment2.class);
                }

            }
        }
    }

    private void showSettingDialog(PatientDetail data) {
        data.alertEmpty();
    }

    private void showWeixinDialog(PatientDetail data) {
        // Prompts for rebinding only when openid is non-blank and unionid is blank.
        if (StringUtils.isBlank(data.openid) || StringUtils.isNotBlank(data.unionid)) return;
        AlertDialog.showDialog(context, "微信登录信息失效，请重新绑定", new AlertDialog.OnOkListener() {
            @Override
            public boolean callback() {
                ComponentUtils.openActivityOnLogin(context, BindWeixinActivity.class);
                return true;
            }
        });
    }

    public void buildArticleItem(final ArticleBean ar, Boolean isLastItem) {
        // Inflated with attachToRoot false so the layout params come from articleGroup, then added
        // explicitly at the end.
        View article = layoutInflater.inflate(R.layout.item_discovery_list102, articleGroup, false);
        ViewHolder holder = new ViewHolder(article);
        ConstraintLayout container = holder.get(R.id.container);
        TextView title = holder.get(R.id.title);
        ImageView img = holder.get(R.id.imageview);
        TextView abstractx = holder.get(R.id.abstractx);
        TextView source = holder.get(R.id.source);
        TextView time = holder.get(R.id.time);
        // The divider id is read from another module's R class.
        View divider = holder.get(com.netease.nim.uikit.R.id.view_line);


        title.setText(ar.getTitle());
        ImageUtils.displayRound15(img, ar.getImage_src(), R.mipmap.ic_global_img_default);

        abstractx.setText(ar.getArticle_abstract());
        source.setText(ar.getSource());
        time.setText(DateFormatUtils.formatDateDot(ar.getPublish_date()));

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track(ar.getId());
                ArticleDetailActivity.startActivity(context, ar.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Only the last row loses its divider and gets a background with rounded bottom corners.
        if (isLastItem) {
            // 非最后item 需要展示 下方的分割线
            UiUtils.hide(divider);
            article.setBackgroundResource(R.drawable.corner_10_bottom_ffffff);
        }

        articleGroup.addView(article);


    }

    private void track(int id) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends an "ArticleRead" event with the article id before opening the detail page; a
            // JSONException is only printed.
            jsonObject.put("articleId", id);
            SensorsDataAPI.sharedInstance().track("ArticleRead", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.task_more)
    protected void clickTaskMore() {
        ComponentUtils.openActivityOnLogin(context, TaskListActivity.class);
    }

    /**
     * Casts the host activity to MainActivity and switches to tab index 2; any other host would
     * throw a ClassCastException.
     */
    @OnClick({R.id.article_more, R.id.article_date})
    protected void clickArticleMore() {
        //跳转到发现
        ((MainActivity) getActivity()).changeFragment(2);
    }

    @OnClick({R.id.notice_layout})
    protected void clickNotice(View v) {
        ComponentUtils.openActivityOnLogin(context, NoticeListActivity.class);
    }

    @OnClick(R.id.youjia_rights_iv)
    protected void clickYoujiaRights() {
        // Reads the detail stored by loadUserData; the image is clickable only after that load
        // made it visible.
        PatientDetail patientDetail = UserUtils.getUserDetail();
        String youjia_scheme_url = patientDetail.yj_scheme_url;
        if (!StringUtils.isBlank(youjia_scheme_url) && !youjia_scheme_url.isEmpty()) {
            YouJiaRightsWebActivity.Companion.start(getContext(), youjia_scheme_url,"我的权益");
        }
    }

    /**
     * Called after an update is canceled; showDeclare runs again because the update path did not
     * mark the announcement read.
     */
    @Override
    public void cancelUpdate() {
        showDeclare();
    }
}

/*
 * Hosts the app's four main tabs (home, doctor, health, mine) in a ViewPager linked to a
 * TabLayout. The starting tab comes from a deep link's select_tab_index parameter; other deep
 * links go to UriUtils. parseTabIntent must run before buildUI, because buildUI selects
 * initViewPagerItemPosition. The activity watches the IM online status; when kicked out, it shuts
 * down its MQTT connections and opens AlarmFinishActivity. EventBus subscriptions switch tabs,
 * launch incoming video calls after a server check that the channel is alive, and toggle a red dot
 * on the doctor tab.
 */
package com.torvitor.gardaza.component.home;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.torvitor.brasavel.mq.MqttConnection;
import com.torvitor.brasavel.mq.Singleton;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.base_communication.emqx.MqttConnectManager;
import com.torvitor.common.view.OnViewPagerChangeListener;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pinscomponentremoteprogram.mq.RemoteMqttConnection;
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.home.business.ChannelStatusBean;
import com.torvitor.gardaza.component.home.business.EventHome;
import com.torvitor.gardaza.component.home.business.EventImNotice;
import com.torvitor.gardaza.component.home.business.EventVideoCall;
import com.torvitor.gardaza.component.im.VideoCallActivity;
import com.torvitor.gardaza.component.user.LoginNewActivity2;
import com.torvitor.gardaza.component.user.LoginVerifyActivity;
import com.torvitor.gardaza.database.GreenDaoManager;
import com.torvitor.gardaza.database.SQLiteOpenHelper;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.im.extension.VideoCallContent;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.ImUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.PermissionUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UriUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.RedPointDrawable;
import com.torvitor.utils.JsonTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

  @BindView(R.id.tabLayout)
  protected TabLayout tabLayout;
  @BindView(com.netease.nim.avchatkit.R.id.viewPager)
  protected ViewPager viewPager;

  private MyAdapter mAdapter;

  private int[] tabNames = {
      R.string.tab_name_home, R.string.tab_name_doctor,
      R.string.tab_name_healthy, R.string.tab_name_mine
  };

  private int[] tabIcons = {
      R.drawable.selector_main_tab_1, R.drawable.selector_main_tab_5,
      R.drawable.selector_main_tab_healthy, R.drawable.selector_main_tab_4
  };
  /**
   * Set only as a side effect of MyAdapter.getItem, and null before that adapter creates the page.
   * That is why onNewIntent checks for null.
   */
  HomeDoctorFragment doctorFragment;
  HomeFragment homeFragment;


  /**
   * Written by parseTabIntent and read when selecting a page. It keeps its last value if a later
   * intent has no select_tab_index.
   */
  private int initViewPagerItemPosition = 0;
  /**
   * Created for tab 1 in buildUI. eventImNotice uses it to show or hide the red dot.
   */
  RedPointDrawable doctorDrawable;

  /**
   * Ignores every status except KICKOUT and KICK_BY_OTHER_CLIENT. Each of the three disconnect
   * calls sits in its own try block, so one failure does not skip the others, and
   * AlarmFinishActivity opens in every case.
   */
  Observer<StatusCode> imOnlineListener = code -> {
    if (StatusCode.KICKOUT == code || StatusCode.KICK_BY_OTHER_CLIENT == code) {
      try {
        MqttConnection connection = Singleton.getMqttConnection();
        if (connection.isConnected()) {
          connection.removeAllNotices();
          connection.disconnect();
        }
      } catch (Exception e) {
        LogUtils.e("mqtt disconnect failed", e);
      }
      try {
              RemoteMqttConnection remoteMqttConnection = RemoteSingleton.getMqttConnection();
              if (remoteMqttConnection.isConnected()){
                  remoteMqttConnection.removeAllNotices();
                  remoteMqttConnection.disconnect();
              }
      } catch (Exception e) {
        LogUtils.e("remote mqtt disconnect failed", e);
      }
      try {
        MqttConnectManager.INSTANCE.disconnect();
      } catch (Exception e) {
        LogUtils.e("mqtt manager disconnect failed", e);
      }
      ComponentUtils.openActivity(this, AlarmFinishActivity.class);
    }
  };


  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    parseTabIntent(intent);
    // Re-selects the page, because the new intent may have changed initViewPagerItemPosition.
    viewPager.setCurrentItem(initViewPagerItemPosition);
    if (doctorFragment != null) {
      doctorFragment.onMainActivityNewIntent(intent);
    }
    if (homeFragment != null) {
      homeFragment.onMainActivityNewIntent(intent);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }


  @Override
  protected void build() {
    if (UserUtils.isLogin()) {
      UserUtils.userSignTag(this);
    }
    parseTabIntent(getIntent());
    String pushAuxiliaryUri = getIntent().getStringExtra("PushAuxiliaryUri");
    // When the intent carries this extra, it is parsed with false as the last argument, while
    // parseTabIntent passes true.
    if (!TextUtils.isEmpty(pushAuxiliaryUri)) {
      UriUtils.INSTANCE.parseUri(MainActivity.this, pushAuxiliaryUri, false);
    }
    hideToolbar();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    // Lets content draw under the status bar, which the line above made transparent.
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    mAdapter = new MyAdapter(getSupportFragmentManager());
    buildUI();
    initDataBase();
    registerEvent();
    //im状态监听
    LoginNewActivity2.Companion.setImListener(s -> {
      NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imOnlineListener, true);
    });
    LoginVerifyActivity.setListener(s -> {
      NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imOnlineListener, true);
    });
  }

  private void parseTabIntent(Intent intent) {
    LogUtils.log("intent==========" + JsonTools.toString(intent.getData()));
    Uri uri = intent.getData();
    if (uri != null) {
      // A select_tab_index parameter only picks a page; it is not passed to UriUtils. For example,
      // ?select_tab_index=2 selects the health tab. A non-numeric value makes parseInt throw
      // NumberFormatException, which is not caught here.
      if (uri.getQueryParameter("select_tab_index") != null) {
        initViewPagerItemPosition =
            Integer.parseInt(uri.getQueryParameter("select_tab_index"));
      } else if (uri.getAuthority().equals("page_to_newyear_activity")) {
        String url = uri.toString();
        LogUtils.log("ntent==========1" + url);
        if (!url.contains("should_check_login")) {
          url = url + (uri.getQuery() == null ? "?" : "&") + "should_check_login=1";
          LogUtils.log("ntent==========2" + url);
        }
        UriUtils.INSTANCE.parseUri(context, url, true);
      } else {
        String urlStr = uri.toString();
        LogUtils.log("urlStr" + urlStr);
        UriUtils.INSTANCE.parseUri(context, urlStr, true);
      }
    }
  }

  private void buildUI() {
    viewPager.addOnPageChangeListener(new OnViewPagerChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // The home page keeps the transparent full-screen status bar and asks a logged-in user for
        // phone and storage permission. Other pages switch to dark status-bar icons on API 23 and
        // above.
        if (position == 0) {
          if (UserUtils.isLogin()) {
            PermissionUtils permissionUtils = new PermissionUtils();
            permissionUtils.checkPermission(MainActivity.this,permissionUtils.PHONE_STORAGE);
          }
          getWindow().getDecorView()
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          getWindow().getDecorView()
              .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The doctor tab needs a login. The page stays selected while the login screen opens on
        // top of it.
        if (position == 1 && !UserUtils.isLogin()) {
          startActivity(new Intent(context, LoginNewActivity2.class));
        }
      }
    });
    viewPager.setAdapter(mAdapter);
    // The limit is set to the tab count, so every page stays alive once created and the stored
    // fragment references remain valid.
    viewPager.setOffscreenPageLimit(tabNames.length);
    tabLayout.setupWithViewPager(viewPager);
    // This runs after setupWithViewPager, so the tab strip shows the same selection as the pager.
    viewPager.setCurrentItem(initViewPagerItemPosition);

    // Each tab gets a custom view. Tab 1 wraps its icon selector in a RedPointDrawable, so the
    // unread dot can be toggled without rebuilding the tab.
    for (int i = 0; i < tabIcons.length; i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      View inflate = LayoutInflater.from(this).inflate(R.layout.indicator_navigate, null);
      TextView mTab = inflate.findViewById(R.id.textview);
      mTab.setText(tabNames[i]);
      if (i == 1) {
        doctorDrawable = RedPointDrawable.wrap(this,
            getResources().getDrawable(R.drawable.selector_main_tab_5));
        mTab.setCompoundDrawablesWithIntrinsicBounds(null, doctorDrawable, null, null);
      } else {
        mTab.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[i], 0, 0);
      }
      tab.setCustomView(inflate);
    }
    ImUtils.loginIM();

  }

  @Override
  public void setStatusBarBgColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      getWindow().setStatusBarColor(color);
    }
  }


  private class MyAdapter extends FragmentPagerAdapter {
    public MyAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int i) {
      Fragment fragment = null;
      switch (i) {
        case 0:
          fragment = homeFragment = new HomeFragment();
          break;
        case 1:
          fragment = doctorFragment = new HomeDoctorFragment();
          break;
        case 2:
          fragment = new HealthFragment();
          break;
        case 3:
          fragment = new PersonFragment();
          break;
        default:
          fragment = new Fragment();
          break;
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return tabNames.length;
    }

    /**
     * Reports every page as changed whenever notifyDataSetChanged is called.
     */
    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }
  }

  /**
   * 改变主界面fragment
   */
  public void changeFragment(int index) {
    viewPager.setCurrentItem(index);
  }

  /**
   * 处理退出应用
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and other key handling is left entirely to onKeyExit from the base class.
    return onKeyExit(keyCode, event);
  }

  @Subscribe
  public void onHomeEvent(EventHome homeEvent) {
    if (homeEvent == null){
      return;
    }
    // The event's item is used directly as the page index.
    viewPager.setCurrentItem(homeEvent.item);
  }


  /**
   * Sticky, so a call event posted before this activity registered is still delivered. It is
   * handled only while phone_status is "call"; otherwise the event stays sticky. After 500 ms the
   * server is asked whether the channel still exists, and VideoCallActivity opens only if it does.
   */
  @Subscribe(sticky = true)
  public void onVideoCallEvent(EventVideoCall eventVideoCall) {
    VideoCallContent videoCallContent = eventVideoCall.getVideoCallContent();
    if ("call".equals(SpTools.getString("phone_status"))) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          //收到通道信息的时候先检查一下通道是否还存活
          ant.run(apiService
              .getChannelStatus(new ParamMap().addParam("channel",
                  videoCallContent.getChannel())), new Callback<ChannelStatusBean>() {
            @Override
            public void onSuccess(ChannelStatusBean channelStatusBean) {
              if (channelStatusBean.getChannel_exist()) {
                String doctorId = eventVideoCall.getDoctorId();
                Intent intent = new Intent(MainActivity.this, VideoCallActivity.class);
                intent.putExtra("channel_name", videoCallContent.getChannel());
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("videoCallContent", videoCallContent);
                // Recording the time and the event lets onResume re-post this call for up to 30
                // seconds.
                VideoCallActivity.lastMissedCallTime = System.currentTimeMillis();
                VideoCallActivity.eventVideoCall = eventVideoCall;
                MainActivity.this.startActivity(intent);
              } else {
                LogUtils.log("频道已经不在了===================");
              }
            }

            @Override
            public boolean onAppError(HttpResponse<ChannelStatusBean> bean) {
              return super.onAppError(bean);
            }
          });
          // The sticky event is removed as soon as the request is sent, not when it returns, so
          // later subscribers will not receive it again.
          EventBus.getDefault().removeStickyEvent(eventVideoCall);
        }
      }, 500);
    }
  }

  @Subscribe
  public void eventImNotice(EventImNotice eventImNotice) {
    // Any positive unread count shows the dot; zero hides it.
    doctorDrawable.setShowRedPoint(eventImNotice.getSize() > 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // For example, if the call was recorded 12 seconds ago, 12000 is below 30000, so the stored
    // event is posted sticky again and onVideoCallEvent re-checks the channel.
    long callTimer = System.currentTimeMillis() - VideoCallActivity.lastMissedCallTime;
    if (callTimer < 30 * 1000) {
      EventBus.getDefault().postSticky(VideoCallActivity.eventVideoCall);
    }
      // Registers the online-status observer again on each resume while logged in.
      if (UserUtils.isLogin()){
          NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imOnlineListener, true);
      }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the observer added in onResume and by the login callbacks.
    NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(imOnlineListener, false);
  }

  private void initDataBase() {
    new ContextWrapper(SystemTools.getApplication()).getExternalFilesDir(
        Environment.DIRECTORY_DCIM).getAbsolutePath();
    try {
      GreenDaoManager.build(new SQLiteOpenHelper.UpdateLinstener() {
        @Override
        public void startUpdate() {

        }

        @Override
        public void endUpdate() {

        }
      });
    } catch (Exception e) {
      // As in the launch screen, a failed database build is logged, shown as a toast and then ends
      // every activity.
      LogUtils.e("数据库初始化失败", e);
      UiUtils.showToast(this, R.string.database_init_error);
      ComponentUtils.finishAllActivities();
    }
  }
}

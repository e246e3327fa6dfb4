/*
 * Shows a full-screen launch screen. After one second it opens either MainActivity or
 * PrivatePolicyActivity, depending on a stored agreement flag. The one-shot timer is held as a
 * Disposable and disposed in onDestroy, so no jump fires after the activity is destroyed.
 */
package com.torvitor.gardaza.component.home;

import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.database.GreenDaoManager;
import com.torvitor.gardaza.database.SQLiteOpenHelper;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity {

  private Disposable mTimerDisposable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //设置全屏
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    // OR-ing keeps the window's existing flags and only adds the full-screen bit.
    attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    getWindow().setAttributes(attributes);

    // Lets the window extend past the screen decorations, so the launch layout can draw under the
    // status and navigation bars.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    setContentView(R.layout.activity_launcher);
    // The timer starts before initAppId and updateBindDevice run, so those calls proceed during
    // the one-second wait.
    openApp();
    EasyToCallUtilsKt.initAppId(this);
    EasyToCallUtilsKt.updateBindDevice();
  }

  private void openApp() {
    // The timer emits a single value after 1000 ms. It runs on RxJava's computation scheduler,
    // because no observeOn is applied, so accept does not run on the main thread.
    mTimerDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Consumer<Long>() {
          @Override
          public void accept(Long aLong) throws Exception {
            // The stored value defaults to false, so a first launch or a missing value goes to the
            // privacy policy screen.
            if (SpTools.getBoolean("SERVICE_AGREE",false)) {
              ComponentUtils.jumpActivity(LauncherActivity.this, MainActivity.class);
            }else{
              ComponentUtils.jumpActivity(LauncherActivity.this, PrivatePolicyActivity.class);
            }
          }
        });
  }

  @Override
  protected void onDestroy() {
    // The field can be null if onCreate did not get as far as openApp.
    if (mTimerDisposable != null) {
      mTimerDisposable.dispose();
    }
    super.onDestroy();
  }

  /**
   * 统计安装渠道
   */
  private void trackInstallation() {
    try {
      JSONObject jsonObject = new JSONObject();
      // Reports the install with the channel under the key DownloadChannel. Any failure in
      // building the JSON or sending the event is printed and swallowed.
      jsonObject.put("DownloadChannel", ThirdPartyUtils.getChannel());
      SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", jsonObject);
    } catch (Exception e) {
      e.printStackTrace();
    }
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
      // A database build failure is logged, shown as a toast and then ends every activity.
      LogUtils.e("数据库初始化失败", e);
      UiUtils.showToast(this, R.string.database_init_error);
      ComponentUtils.finishAllActivities();
    }
  }
}

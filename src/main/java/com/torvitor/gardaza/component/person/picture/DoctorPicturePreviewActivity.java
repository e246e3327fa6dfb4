/*
 * Shows a swipeable gallery of pictures passed in through the intent, with the current picture's
 * note and capture time below it. The list, the starting index and the edit flag come from the
 * extras read in build. The position field tracks the visible page and is updated by swipes, by
 * the previous and next buttons, and by initText. In edit mode the note and time can be changed
 * through dialogs and the picture can be deleted. Each change goes to the server, then the
 * captions are redrawn and an EventPictureRefresh is posted for other screens.
 */
package com.torvitor.gardaza.component.person.picture;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.torvitor.base_oss.oss.OSSBucketFolder;
import com.torvitor.base_oss.oss.PinsOssManager;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.log.LogUtils;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.person.picture.business.EventPictureRefresh;
import com.torvitor.gardaza.component.person.picture.business.PictureBean;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.view.InnerImageView;
import com.torvitor.gardaza.view.PinchImageView;
import com.torvitor.gardaza.view.codbking.DatePickDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** 查看图片 */
public class DoctorPicturePreviewActivity extends BaseActivity {

  /**
   * Intent extra keys: P_PICTURE carries a serializable List of PictureBean, P_POSITION the page
   * to open on, and P_EDIT whether editing is allowed, which defaults to true when absent.
   */
  public static final String P_PICTURE = "P_PICTURE";
  public static final String P_POSITION = "P_POSITION";
  public static final String P_EDIT = "P_EDIT";

  @BindView(com.netease.nim.uikit.R.id.activity_base_toolbar)
  Toolbar activityBaseToolbar;

  @BindView(R.id.left_back)
  InnerImageView leftBtn;
  @BindView(R.id.vp_pager)
  ViewPager viewPager;

  @BindView(R.id.iv_left)
  ImageView ivLeft;
  @BindView(R.id.ll_delete)
  LinearLayout llDelete;
  @BindView(R.id.tv_name)
  TextView tvName;
  @BindView(com.netease.nim.uikit.R.id.tv_time)
  TextView tvTime;
  @BindView(R.id.ic_time)
  ImageView icTime;
  @BindView(R.id.ic_name)
  ImageView icName;

  protected FragmentActivity context;
  private ImagePageAdapter mAdapter;
  private List<PictureBean> dataList;
  /**
   * Index of the visible picture in dataList; edits, deletion and the boundary checks all act on
   * this index.
   */
  int position;
  /**
   * When false, the delete button and edit icons are hidden and no name or time click listeners
   * are attached.
   */
  boolean edit;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_doctor_picture_preview;
  }

  @Override
  protected void build() {
    ButterKnife.bind(this);
    hideToolbar();

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    edit = getIntent().getBooleanExtra(P_EDIT, true);
    // The extra is cast without a check, so callers must pass a List of PictureBean under
    // P_PICTURE.
    dataList = (List<PictureBean>) getIntent().getSerializableExtra(P_PICTURE);
    position = getIntent().getIntExtra(P_POSITION, 0);

    context = this;
    if (!edit) {
      UiUtils.hide(llDelete);
      UiUtils.hide(icTime);
      UiUtils.hide(icName);

    } else {
      UiUtils.show(icTime);
      UiUtils.show(icName);
      UiUtils.show(llDelete);
      // These listeners read the position field when tapped, not its value at build time, so they
      // edit whichever picture is showing.
      tvName.setOnClickListener(
          v -> {
            editName(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
          });
      tvTime.setOnClickListener(
          v -> {
            editTime(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
          });
    }

    mAdapter = new ImagePageAdapter();
    viewPager.setAdapter(mAdapter);
    // Keeps position in step with swipes and redraws the captions for the newly selected page.
    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

          @Override
          public void onPageSelected(int position) {
            DoctorPicturePreviewActivity.this.position = position;
            initText(position);
          }

          @Override
          public void onPageScrollStateChanged(int state) {}
        });
    // When position is 0 the pager is already on that page and no selection event fires, so
    // initText is also called directly.
    viewPager.setCurrentItem(position);
    initText(position);
    leftBtn.setOnClickListener(
        v -> {
          onLeftBtnClicked();
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
  }

  @OnClick(R.id.iv_left)
  public void last() {
    // At index 0 a toast says this is already the first picture, and the pager does not move.
    if (position == 0) {
      Toast.makeText(this, "已经是第一张了", Toast.LENGTH_SHORT).show();
      return;
    }
    viewPager.setCurrentItem(position - 1);
  }

  @OnClick(R.id.iv_right)
  public void next() {
    // At dataList.size() - 1 a toast says this is already the last picture; with 5 pictures the
    // check triggers at index 4.
    if (position == dataList.size() - 1) {
      Toast.makeText(this, "已经是最后一张了", Toast.LENGTH_SHORT).show();
      return;
    }
    viewPager.setCurrentItem(position + 1);
  }

  public void onLeftBtnClicked() {
    finish();
  }

  @OnClick(R.id.ll_delete)
  public void onIconRightClicked() {
    deleteItem(position);
  }

  /** 删除确认 */
  private void deleteItem(final int position) {
    // Asks for confirmation first; only after OK is the delete request sent, with the picture's id
    // appended to the delete path.
    AlertDialog dialog = AlertDialog.showDialog(context, "确认删除吗？");
    dialog.showCancelButton(true);
    dialog.setOnOkShowCancelListener(
        new AlertDialog.OnOkListener() {
          @Override
          public boolean callback() {
            Ant.fly(
                context,
                apiService.pictureDeletePicture(RemoteSettingUtils.getMainUrl() + "api3/v1/picture/deletePicture/" + dataList.get(position).id),
                new Callback<Object>() {
                  @Override
                  public boolean onAppError(HttpResponse<Object> response) {
                    showToast(response.message);
                    return true;
                  }

                  @Override
                  public void onSuccess(Object o) {
                    // The stored file and the list entry are removed only after the server
                    // confirms, using the index captured when the dialog opened.
                    deleteRecord(dataList.get(position));
                    dataList.remove(position);
                    int newPosition = position;
                    // Deleting the only remaining picture posts the refresh event and closes the
                    // screen.
                    if (dataList.size() == 0) {
                      EventBus.getDefault().post(new EventPictureRefresh());
                      finish();
                      return;
                    } else {
                      // Otherwise the index is clamped into range. Deleting index 2 of 3 leaves 2
                      // items, so 2 becomes 1. Deleting index 0 of 3 keeps 0, which now shows the
                      // former second picture.
                      if (newPosition < 0) {
                        newPosition = 0;
                      } else if (newPosition >= dataList.size()) {
                        newPosition = dataList.size() - 1;
                      }
                    }

                    // Setting the adapter again rebuilds every page from the shortened list; the
                    // adapter does not override getItemPosition, so existing pages would otherwise
                    // stay in place.
                    viewPager.setAdapter(mAdapter);
                    viewPager.setCurrentItem(newPosition);
                    initText(newPosition);
                    EventBus.getDefault().post(new EventPictureRefresh());
                  }
                });
            return true;
          }
        });
  }

  /**
   * Deletes the picture's file from the PRPicture folder of object storage; the outcome is only
   * logged, and the caller removes the list entry whatever the result.
   */
  private void deleteRecord(PictureBean record) {
    PinsOssManager.Companion.getInstance()
        .deleteRecord(
            record.file_src,
            OSSBucketFolder.PRPicture,
            (Boolean success) -> {
              if (success) {
                LogUtils.log("删除成功");
              } else {
                LogUtils.log("删除失败");
              }
              return null;
            });
  }

  /**
   * Besides filling the captions, this assigns the position field, so calling it with an index
   * also makes that index the one later edits apply to.
   */
  public void initText(int position) {
    this.position = position;
    String message = dataList.get(position).message;
    if (!message.isEmpty()) {
      tvName.setText(message);
    } else {
      tvName.setText("添加名称");
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // The capture date is preferred and the creation date is the fallback; if both are null, the
    // time text keeps its previous content.
    if (dataList.get(position).picture_date != null) {
      tvTime.setText("拍摄时间：" + format.format(dataList.get(position).picture_date));
    } else if (dataList.get(position).createdate != null) {
      tvTime.setText("拍摄时间：" + format.format(dataList.get(position).createdate));
    }
    if (edit) {
      UiUtils.show(llDelete);
      UiUtils.show(icTime);
      UiUtils.show(icName);
      tvName.setClickable(true);
      tvTime.setClickable(true);
    }
  }

  public void editName(int position) {
    PopWindowAddNoteDialog popWindowAddNoteDialog =
        new PopWindowAddNoteDialog(context, dataList.get(position).message);
    popWindowAddNoteDialog.show(
        context,
        new PopWindowAddNoteDialog.OnOkListener() {
          @Override
          public void callback(String msg) {
            // Empty input is ignored, so the note cannot be cleared here; a non-empty note is
            // written into the bean before the update request.
            if (!TextUtils.isEmpty(msg)) {
              dataList.get(position).message = msg;
              updateItem(dataList.get(position));
            }
          }
        });
  }

  public void editTime(int position) {
    if (edit) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      DatePickDialog dateDialog = new DatePickDialog(context);
      // 设置上下年分限制
      dateDialog.setMessageFormat("yyyy-MM-dd HH:mm");
      dateDialog.setType(DateType.TYPE_YMDHM);
      // The picker opens at the picture's current capture date.
      dateDialog.setStartDate(dataList.get(position).picture_date);
      dateDialog.setNowToMiniYear(102);
      dateDialog.setOnSureLisener(
          new OnSureLisener() {
            @Override
            public void onSure(Date date) {
              simpleDateFormat.format(date);
              // The chosen date is written into the bean and then sent with the bean's other
              // editable fields.
              dataList.get(position).picture_date = date;
              updateItem(dataList.get(position));
            }
          });
      dateDialog.show();
    }
  }

  /** 修改 */
  private void updateItem(PictureBean bean) {
    // Sends both the note and the capture date with the user id, so one request serves both name
    // and time edits.
    ParamMap map = new ParamMap();
    map.addParam("id", bean.id);
    map.addParam("message", bean.message);
    map.addParam("picture_date", bean.picture_date);
    map.addParam("user_id", userId);
    ant.run(
        apiService.updateImageOrVideo(map),
        new Callback<Object>() {
          @Override
          public void onSuccess(Object o) {
            // On success the captions are redrawn for the current page through the position field,
            // and other screens are told to reload.
            initText(position);
            EventBus.getDefault().post(new EventPictureRefresh());
          }
        });
  }

  /**
   * Builds one zoomable image view per page on demand and removes it when the pager discards that
   * page.
   */
  private class ImagePageAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return dataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Glide loads file_src into the view, centred inside its bounds, and shows the fallback
      // drawable if loading fails.
      PictureBean url = dataList.get(position);
      PinchImageView imageView = new PinchImageView(container.getContext());
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      RequestOptions options = new RequestOptions().centerInside();
      Glide.with(imageView.getContext())
          .asBitmap()
          .load(url.file_src)
          .apply(options)
          .error(R.drawable.corner_transparent_default)
          .into(imageView);
      container.addView(imageView);
      // This listener only records an analytics event; a tap on the picture does nothing else.
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
      });
      return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the view itself as the page key, so comparing identity is enough.
      return view == object;
    }
  }
}

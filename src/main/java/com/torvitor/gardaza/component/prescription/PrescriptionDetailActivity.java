/*
 * Shows one prescription's photo and lets the user open it full-screen or go on to ordering
 * medicine for it. build() reads the prescription id from the Intent and closes the screen when it
 * is 0; otherwise it fetches the detail, and onResume() fetches it again each time the screen
 * comes back to the front. The fetched PrescriptionDetail is kept in a field that both click
 * handlers read, and its status decides whether the photo or the failure text is visible. The
 * photo is loaded with Glide and labelled with the current user id before display, while
 * saveData() downloads the original image file into the app's external DCIM folder on background
 * threads.
 */
package com.torvitor.gardaza.component.prescription;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.medicine.MedicineOrderConfirmActivity;
import com.torvitor.gardaza.component.medicine.MedicineOrderDetailActivity;
import com.torvitor.gardaza.component.prescription.viewmodel.PrescriptionDetail;
import com.torvitor.gardaza.network.CallBack;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.EasyToCallUtilsKt;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.support.bean.RefreshEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class PrescriptionDetailActivity extends BaseActivity {

    /**
     * Intent extra keys shared by the startActivity overloads and build(), so each key must stay
     * the same on the writing and reading side.
     */
    private static final String EXTRA_PRESCRIPTION_ID = "EXTRA_PRESCRIPTION_ID";
    private static final String EXTRA_TRUE = "EXTRA_TRUE";
    private static final String ORDER_TYPE = "ORDER_TYPE";

    /**
     * Opens the detail screen with a flag that build() stores in show.
     */
    public static void startActivity(Context context, int prescriptionId, boolean IsShow) {
        Intent intent = new Intent(context, PrescriptionDetailActivity.class);
        intent.putExtra(EXTRA_PRESCRIPTION_ID, prescriptionId);
        intent.putExtra(EXTRA_TRUE, IsShow);
        context.startActivity(intent);
    }
    /**
     * With only the id supplied, build() falls back to show false and orderType 0.
     */
    public static void startActivity(Context context, int prescriptionId) {
        Intent intent = new Intent(context, PrescriptionDetailActivity.class);
        intent.putExtra(EXTRA_PRESCRIPTION_ID, prescriptionId);
        context.startActivity(intent);
    }
    /**
     * The orderType given here is only a starting value, because a successful fetch overwrites it
     * with the server's order_type.
     */
    public static void startActivity(Context context, int prescriptionId,int orderType) {
        Intent intent = new Intent(context, PrescriptionDetailActivity.class);
        intent.putExtra(EXTRA_PRESCRIPTION_ID, prescriptionId);
        intent.putExtra(ORDER_TYPE, orderType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prescription_detail;
    }

    @BindView(R.id.image)
    ImageView imageView;
    @BindView(R.id.buy_set_button)// 下单按钮
    Button button;

    @BindView(R.id.failure)
    TextView failure;

    PrescriptionDetail prescriptionDetail;

    private long prescriptionId;


    boolean show ;

    int orderType;

    /**
     * A missing id extra reads as 0, and 0 finishes the screen before any request is made, so
     * callers must pass a nonzero id.
     */
    @Override
    protected void build() {
        setTitle(R.string.prescription_detail);
        setTitleRight(v -> {
        });

        prescriptionId = getIntent().getIntExtra(EXTRA_PRESCRIPTION_ID, 0);
        show = getIntent().getBooleanExtra(EXTRA_TRUE,false);
        orderType = getIntent().getIntExtra(ORDER_TYPE,0);
        if (prescriptionId == 0) {
            finish();
            return;
        }
        getData();
        // The back arrow goes through onBackPressed() so it posts the same refresh event as the
        // system back key.
        setTitleBack(v -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Posts RefreshEvent(true) on the default EventBus before closing, so subscribers elsewhere
     * can reload; it calls finish() directly and not super.onBackPressed().
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new RefreshEvent(true));
        finish();
    }

    /**
     * Requests the detail by id, sent as a string, through the shared ant runner; only onSuccess
     * is overridden here, so this method itself does nothing to the views when a request fails.
     */
    private void getData() {
        ParamMap paramMap = new ParamMap()
                .addParam("prescription_id",prescriptionId);
        ant.run(
                apiService.getPrescriptionDetail(String.valueOf(prescriptionId)),
                new Callback<PrescriptionDetail>() {
                    @Override
                    public void onSuccess(PrescriptionDetail data) {
                        // REVIEWED (103) shows the photo and INVALID (106) swaps it for the
                        // failure text; every other status, for example TO_SEND (100), also shows
                        // the photo, so INVALID is the only status that hides it.
                        int s = data.getStatus();
                        if (s == PrescriptionStatus.REVIEWED){
                            UiUtils.show(imageView);
                            UiUtils.hide(failure);
                        } else if ( s== PrescriptionStatus.INVALID){
                            UiUtils.hide(imageView);
                            UiUtils.show(failure);
                        }else {
                            UiUtils.hide(failure);
                            UiUtils.show(imageView);
                        }
                        // The response is stored before the image loads so the click handlers see
                        // the newest data, and the server's order_type replaces whatever came in
                        // the Intent.
                        orderType = data.order_type;
                        prescriptionDetail = data;
                        initImage(data.getPhotoUrl());
                    }
                });


    }

    /**
     * Glide decodes the url as a Bitmap; onResourceReady draws the label on it and sets the result
     * on imageView itself, returning true so Glide does not also put the unlabelled bitmap into
     * the target. onLoadFailed returns false, which leaves Glide's normal failure handling for the
     * target in place.
     */
    private void initImage(String url) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Stamp the image with the current user id before showing it
                        Bitmap bitmap = EasyToCallUtilsKt.createLables(resource,UserUtils.getUserId());
                        imageView.setImageBitmap(bitmap);
                        return true;
                    }
                })
                .into(imageView);
    }

    /**
     * Before the first successful fetch prescriptionDetail is null and a retry toast is shown; an
     * INVALID prescription ignores the tap, and any other status opens the photo viewer with the
     * same url.
     */
    @OnClick(R.id.image)
    public void onImageClick() {
        if (prescriptionDetail == null) {
            UiUtils.showToast(this, "数据获取失败，请重试");
        } else if (prescriptionDetail.getStatus() != PrescriptionStatus.INVALID) {
            ComponentUtils.startPhotoActivity(this, prescriptionDetail.getPhotoUrl(), true);
        }
    }

    /**
     * Shows a progress indicator tied to callback, downloads the original image with Glide on the
     * io scheduler, then copies it on a new thread into the external DCIM folder. The progress is
     * removed on error or on completion.
     */
    private void saveData(){
        CallBack callback = new CallBack() {
            @Override
            public void onSuccess(Object o) {
            }
        };
        showProgress(callback);

        Disposable disposable = Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                // Glide's get() blocks until the file is ready, which is why subscribe runs on
                // Schedulers.io(); in the catch branch only a toast is posted to the UI thread,
                // and neither onError nor onComplete is emitted.
                try {
                    File file = Glide.with(PrescriptionDetailActivity.this)
                            .load(prescriptionDetail.getPhotoUrl())
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(file);
                    emitter.onComplete();
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        UiUtils.showToast(PrescriptionDetailActivity.this, "下载失败");
                    });
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // Uses the application context so the folder lookup does not depend on
                        // this activity; getExternalFilesDir returns an app-specific folder, and
                        // mkdirs() creates it when it is absent.
                        ContextWrapper cw = new ContextWrapper(SystemTools.getApplication());
                        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DCIM);
                        File mediaImage = new File(directory,  "");
                        if ( !mediaImage.exists() ){
                            mediaImage.mkdirs();
                        }
                        // The file name is the current epoch milliseconds, for example
                        // 1700000000000.jpg, so saves made at different milliseconds get different
                        // names.
                        String a = System.currentTimeMillis()+".jpg";
                        File myFile = new File(mediaImage, a);
                        copy(file,myFile);
                        runOnUiThread(() -> {
                            UiUtils.showToast(PrescriptionDetailActivity.this, "您的处方已经保存到:\n"+ directory.getPath()+a);
                        });
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(myFile.getPath()))));
                    }
                }, throwable -> {
                    removeProgress(callback);
                }, () -> {
                    removeProgress(callback);
                });

        callback.setDisposable(disposable);
    }
    /**
     * Copies src into dst in 1024-byte chunks until read() returns a count that is not above 0,
     * which is -1 at end of file. Exceptions are printed and not rethrown, and both streams are
     * closed in finally.
     */
    public void copy(File src,  File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buff = new byte[1024];
            int len;
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * With a blank order_sn the confirm screen opens with the prescription id; otherwise the
     * detail screen for that order opens with its order number.
     */
    @OnClick(R.id.buy_set_button) //下单
    public void clickButton(){
        if (prescriptionDetail == null) {
            UiUtils.showToast(this, "数据获取失败，请重试");
            return;
        }
        if (StringUtils.isBlank(prescriptionDetail.order_sn)) {
            Intent intent = new Intent(context, MedicineOrderConfirmActivity.class);
            intent.putExtra("com.gardaza.presId", prescriptionId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, MedicineOrderDetailActivity.class);
            intent.putExtra("com.gardaza.orderSn", prescriptionDetail.order_sn);
            startActivity(intent);
        }
    }


}

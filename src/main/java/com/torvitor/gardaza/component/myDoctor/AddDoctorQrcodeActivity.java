/*
 * Scans a doctor's QR code with the camera view and asks the server to link that doctor to the
 * current patient. Spotting starts in onStart after a 500 ms delay, and the camera stops in
 * onStop. A successful decode stops spotting, sends the add request and vibrates. Every server
 * reply, success or failure, closes the screen. The fromList extra decides whether a successful
 * add also opens the doctor's detail screen.
 */
package com.torvitor.gardaza.component.myDoctor;

import android.os.Vibrator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.myDoctor.business.AddDoctorEvent;
import com.torvitor.gardaza.component.myDoctor.business.DoctorIdBean;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.support.listerner.CommonCallback;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.view.zxingview.QRCodeView;
import com.torvitor.gardaza.view.zxingview.ZXingView;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;

public class AddDoctorQrcodeActivity extends BaseActivity implements QRCodeView.Delegate {

    @BindView(R.id.zxingview)
    ZXingView zXingView;
    @BindView(R.id.flash_light)
    TextView flashlightButton;

    /**
     * Local record of the torch state, changed only by clickFlashLight. It is never read back from
     * the camera view, so it starts false and flips on each click.
     */
    boolean isFlashLight = false;

    /**
     * Read from the intent in build. When true, a successful add opens DoctorInfoNewActivity for
     * the returned doctor_id before this screen finishes.
     */
    boolean fromList = false;


    @Override
    protected void build() {
        fromList = getIntent().getBooleanExtra("fromList", false);
        hideToolbar();
        // Sends decode results and camera-open errors to onScanQRCodeSuccess and
        // onScanQRCodeOpenCameraError.
        zXingView.setDelegate(this);


    }

    /**
     * 搜索医生
     */
    @OnClick(R.id.search_doctor)
    protected void clickSearchDoctor() {
        ComponentUtils.openActivity(context, SearchDoctorActivity.class);
    }

    /**
     * 打开/关闭闪光灯
     */
    @OnClick(R.id.flash_light)
    protected void clickFlashLight() {
        if (!isFlashLight) {
            zXingView.openFlashlight();
            isFlashLight = true;
        } else {
            zXingView.closeFlashlight();
            isFlashLight = false;
        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.iv_back)
    protected void clickBack() {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_doctor_qrcode;
    }

    @Override
    protected void onStart() {
        super.onStart();
        zXingView.startCamera();
        zXingView.showScanRect();
        // The first decode attempt waits 500 ms after the camera and scan frame are shown.
        zXingView.startSpotDelay(500);
    }


    @Override
    protected void onStop() {
        // The camera is released before the superclass stop, so it is freed each time the screen
        // leaves the foreground. onStart reopens it.
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }


    @Override
    public void onScanQRCodeSuccess(String result) {
        // Spotting stops first, so no further codes are decoded while the add request for this
        // result is in flight.
        zXingView.stopSpot();
        addDoctor(result);
        vibrate();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showToast("打开相机出错");
    }

    private void addDoctor(String result) {
        sendRequset(new Function<String, ObservableSource<HttpResponse<DoctorIdBean>>>() {
            @Override
            public ObservableSource<HttpResponse<DoctorIdBean>> apply(String s) throws Exception {
                ApiService apiService = RetrofitTools.createApi(ApiService.class);
                // The request body pairs the raw scanned text with the patient id stored under
                // KEY_USER_ID in SpTools.
                ParamMap paramMap = newParam().addParam("qrcode_content", result)
                        .addParam("patient_id", SpTools.getString("KEY_USER_ID"));
                return apiService.addDoctorByQrcode(header(), paramMap);
            }
        }, new ResponseConsumer<DoctorIdBean>(context) {
            @Override
            protected void consume(HttpResponse<DoctorIdBean> doctorIdBeanHttpResponse) {
                // On failure, error_code 100 shows the server's own message, and any other code
                // shows a generic failure toast. Both branches close the scanner.
                if (!doctorIdBeanHttpResponse.success) {
                    if (doctorIdBeanHttpResponse.error_code != 100) {
                        finish();
                        showToast("添加医生失败");
                    } else {
                        finish();
                        showToast(doctorIdBeanHttpResponse.message);
                    }
                } else {
                    showToast("添加医生成功");
                    // Tells EventBus subscribers that a doctor was added, before this screen
                    // finishes.
                    EventBus.getDefault().post(new AddDoctorEvent());
                    if (fromList) {
                        DoctorInfoNewActivity.startActivity(context,
                                doctorIdBeanHttpResponse.data.doctor_id);
                    }
                    finish();
                }
            }
        }, new CommonCallback<Void>() {
            @Override
            public void callback(Void bean) {
                // When sendRequset invokes this callback, decoding restarts after 2000 ms, undoing
                // the stopSpot call made in onScanQRCodeSuccess.
                zXingView.startSpotDelay(2000);
            }
        });
    }
}

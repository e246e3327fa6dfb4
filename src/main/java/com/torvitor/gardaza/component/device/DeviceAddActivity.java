/*
 * Lets the user register a product by its serial number. build shows a reference image and a
 * right-hand save action. clickTitleRight checks the serial, sends it upper-cased along with the
 * user id to addMyProduct, and on success posts EventDeviceAdd and closes the screen. When the
 * intent carries is_from_afterSale=true, the new product's id, product id, model and serial are
 * also saved to preferences under fixed keys for the after-sale screen. Errors are shown as toasts
 * and leave the screen open.
 */
package com.torvitor.gardaza.component.device;

import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.DateFormatUtils;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.device.business.EventDeviceAdd;
import com.torvitor.gardaza.component.device.business.MyProductBean;
import com.torvitor.gardaza.network.PinsDevApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.common.HttpResponse;
import com.torvitor.gardaza.support.http.common.RequestFunction;
import com.torvitor.gardaza.support.http.common.ResponseConsumer;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.view.ClearableEditText;

import io.reactivex.ObservableSource;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DeviceAddActivity extends BaseActivity {
    final static public String P_PRODUCT = "P_PRODUCT";
    @BindView(com.lihang.R.id.text)
    ClearableEditText textView;
    @BindView(R.id.imageview)
    ImageView imageview;

    /**
     * Format template with two %s slots: the serial group, then a date string used as a query
     * value.
     */
    String URL = "https://images.example/app_images/product/serial_%s.png?%s";

    @Override
    protected void build() {
        setTitle("添加产品");
        setTitleRight("保存");

        // Appending the formatted current date makes the image address change as the date changes,
        // so a copy cached under an earlier date is not reused.
        String serviceLine = String.format(URL, "C701/C732", DateFormatUtils.formatDate(new Date()));
        LogUtils.log("本地url" + serviceLine);
        ImageUtils.display(imageview, serviceLine, 0);
    }

    @OnClick(R.id.title_right)
    protected void clickTitleRight() {
        // Read once and captured as final, so the request built later uses exactly this text.
        final String serial = textView.getText().toString();

        // isBlank rejects null, empty and whitespace-only input, such as "   ", before any request
        // is made.
        if (StringUtils.isBlank(serial)) {
            showToast("请填写产品编号");
            return;
        }

        sendRequset(new RequestFunction<MyProductBean>() {
            @Override
            protected ObservableSource<HttpResponse<MyProductBean>> createRequestObservable() {
                PinsDevApiService apiService = RetrofitTools.createApi(PinsDevApiService.class);
                ParamMap paramMap = newParam();

                // The serial is sent upper-cased, so "c701x" and "C701X" are submitted as the same
                // value.
                paramMap.addParam("serial", serial.toUpperCase())//大写
                        .addParam("patient_id", userId);
                return apiService.addMyProduct(header(), paramMap);
            }
        }, new ResponseConsumer<MyProductBean>(context) {
            @Override
            protected void consume(HttpResponse<MyProductBean> response) {
                // On any error the activity stays open, so the user can correct the serial and
                // save again.
                if (response.error()) {
                    // 140: device already added
                    if (response.error_code == 140) {
                        showToast("不能添加重复设备");
                    } else {
                        // Any other error shows the server's message as it is.
                        showToast(response.message);
                    }
                } else {
                    //添加成功
                    postEvent(new EventDeviceAdd());

                    //要传给售后界面
                    if (getIntent().getBooleanExtra("is_from_afterSale", false)) {
                        // response.data is read only on the after-sale path; the four saved values
                        // come from it.
                        MyProductBean bean = response.data;
                        //保存 主键
                        SpTools.saveProp("KEY_AFTERSALE_SAVE_MINE_ID", bean.id);
                        //保存 产品
                        SpTools.saveProp("KEY_AFTERSALE_SAVE_PRODUCT_ID", bean.product_id);
                        //保存 型号
                        SpTools.saveProp("KEY_AFTERSALE_SAVE_PRODUCT_MODEL", bean.model);
                        //保存 产品编号
                        SpTools.saveProp("KEY_AFTERSALE_SAVE_PRODUCT_CODE", bean.serial);
                    }

                    // Runs on every success, whether or not the after-sale values were saved.
                    finish();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add;
    }
}

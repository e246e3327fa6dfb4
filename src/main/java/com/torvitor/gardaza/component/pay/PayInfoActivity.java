/*
 * Shows a payment page for one order, confirms on the server whether it is already paid, then
 * starts a WeChat or Alipay payment and returns a result code to the caller. Order data comes from
 * intent extras written by the startActivity helpers, and a Bundle injected by ARouter overrides
 * some of those values when present. Deposit and maintenance orders take an after-sale route that
 * only ends in WeChat; other orders follow the checked payment box. Alipay finishes on a worker
 * thread and sets the result there, while the WeChat outcome arrives as a PayEvent over EventBus,
 * registered in initView and unregistered in onDestroy. Both back paths ask for confirmation
 * before leaving.
 */
package com.torvitor.gardaza.component.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.PayTask;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.MoneyFormat;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.common.view.AlertDialog;
import com.torvitor.network.Callback;
import com.torvitor.network.HttpResponse;
import com.torvitor.pins_android_log.log.LogUtils;
import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.pay.data.PayEvent;
import com.torvitor.gardaza.component.pay.data.WeiXinPayInfo;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils;
import com.torvitor.gardaza.utils.FormatUtils;
import com.torvitor.gardaza.utils.IpUtils;
import com.torvitor.gardaza.utils.ThreadUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.pins_android_log.config.LogConst;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("NonConstantResourceId")
@Route(path = "/gardaZa/payInfoActivity")
public class PayInfoActivity extends BaseActivity {

    /**
     * Result codes handed to setResult; a caller started through the helpers reads them in
     * onActivityResult under request code PAY_REQUEST.
     */
    public static final int PAY_RESULT_SUCCESS = 200;
    public static final int PAY_RESULT_FAILED = 400;

    public static final int PAY_REQUEST = 100;

    /**
     * Keys shared by the helpers, initView and the injected bundle; put and get both go through
     * these constants, so only their values must match.
     */
    private static final String EXTRA_CREATEDATE = "EXTRA_CREATEDATE";
    private static final String EXTRA_ORDER_TYPE = "EXTRA_ORDER_TYPE";
    private static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
    private static final String EXTRA_DOCTOR_NAME = "EXTRA_DOCTOR_NAME";
    private static final String EXTER_DESCRIPTION = "EXTER_DESCRIPTIOM0";
    private static final String EXTRA_MONEY = "EXTRA_MONEY";
    private static final long END_TIME = 30 * 60 * 1000;    // 结束时间：30分钟

    /**
     * The values are not contiguous: 0 to 3 for consultation and medicine orders, 101 and 102 for
     * after-sale fees; initView falls back to -1, which matches none of them.
     */
    @IntDef({
            OrderType.TYPE_MEDICINE, OrderType.TYPE_REMOTE, OrderType.TYPE_INQUIRY, OrderType.TYPE_VIDEO,
            OrderType.TYPE_DEPOSIT, OrderType.TYPE_MAINTENAMCE})
    public @interface OrderType {
        int TYPE_MEDICINE = 3;
        int TYPE_REMOTE = 0;
        int TYPE_INQUIRY = 1;
        int TYPE_VIDEO = 2;
        //设备押金
        int TYPE_DEPOSIT =101;
        //维修费
        int TYPE_MAINTENAMCE =102;
    }

    @BindView(R.id.tv_prompt_time_limit)
    TextView tvPromptTimeLimit;

    @BindView(R.id.ll_money)
    LinearLayout llMoney;
    @BindView(R.id.ll_weixin)
    LinearLayout llWeixin;
    @BindView(R.id.ll_zhifubao)
    LinearLayout llZhifubao;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.cb_weixin)
    CheckBox cbWeiXin;
    @BindView(R.id.cb_zhifubao)
    CheckBox cbZhiFuBao;
    @BindView(R.id.module_name)
    TextView moduleName;
    @BindView(R.id.tv_pay_money)
    TextView tvPayMoney;
    @BindView(R.id.tv_doctor_name)
    TextView tvDoctorName;
    @BindView(R.id.tv_money)
    TextView tvMoney;

    /**
     * Set by ARouter.inject in onCreate; it stays null when the page was opened through one of the
     * startActivity helpers.
     */
    @Autowired(name = "/gardaZa/payInfoActivity")
    Bundle bundle;

    @OrderType
    int orderType;
    /**
     * Which of orderId and after_sale_id is meaningful depends on the helper used: the after-sale
     * helper stores an int under EXTRA_ORDER_ID, the others a String, and the getter of the other
     * type yields its default, null or 0.
     */
    String orderId;
    String doctorName = "";
    String description;
    /**
     * Amount passed to MoneyFormat.fenToYuan before display, not already formatted text.
     */
    int price;
    /**
     * Filled from EXTRA_CREATEDATE and shown as the time-limit prompt; null when the caller gave
     * no create date.
     */
    String pay_alert = "";
    int after_sale_id=0;

    ApiService apiService = RetrofitTools.createApi(ApiService.class);

    /**
     * Opens the page for result with request code PAY_REQUEST; without a create date the prompt
     * text stays null.
     */
    public static void startActivity(Activity context, @OrderType int orderType, String orderId, String doctorName, int money) {
        Intent intent = new Intent(context, PayInfoActivity.class);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_DOCTOR_NAME, doctorName);
        intent.putExtra(EXTRA_MONEY, money);
        context.startActivityForResult(intent, PAY_REQUEST);
    }

    /**
     * Same as the helper above, plus the create date that becomes the prompt, which only medicine
     * orders show.
     */
    public static void startActivity(Activity context, @OrderType int orderType, String orderId, String doctorName, int money, String createDate) {
        Intent intent = new Intent(context, PayInfoActivity.class);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_DOCTOR_NAME, doctorName);
        intent.putExtra(EXTRA_MONEY, money);
        intent.putExtra(EXTRA_CREATEDATE, createDate);
        context.startActivityForResult(intent, PAY_REQUEST);
    }

    /**
     * After-sale entry: the id goes in as an int under the order-id key, no doctor name is set,
     * and description is later sent with the WeChat order request.
     */
    public static void startActivity(Activity context, int afterSaleId,@OrderType int orderType, int money, String description) {
        Intent intent = new Intent(context, PayInfoActivity.class);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType);
        intent.putExtra(EXTRA_MONEY, money);
        intent.putExtra(EXTRA_ORDER_ID, afterSaleId);
        intent.putExtra(EXTER_DESCRIPTION, description);
        context.startActivityForResult(intent, PAY_REQUEST);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads bundle to override the intent values.
        ARouter.getInstance().inject(this);

        LogUtils.log("gardaZa_payInfoActivity:" + JsonTools.toString(bundle));
        initView();
    }

    private void initView() {
        // The title-bar back shares the confirmation dialog with the hardware back key.
        setTitleBack(v -> {
            showPayPrompt();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        setTitle(R.string.pay);

        pay_alert = getIntent().getStringExtra(EXTRA_CREATEDATE);
        orderType = getIntent().getIntExtra(EXTRA_ORDER_TYPE, -1);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        after_sale_id=getIntent().getIntExtra(EXTRA_ORDER_ID,0);
        doctorName = getIntent().getStringExtra(EXTRA_DOCTOR_NAME);
        price = getIntent().getIntExtra(EXTRA_MONEY, 0);
        description = getIntent().getStringExtra(EXTER_DESCRIPTION);

        // Only type, id, doctor name and money are overridden; pay_alert, description and
        // after_sale_id keep their intent values, and a missing id becomes "0".
        if (bundle != null) {
            orderType = bundle.getInt(EXTRA_ORDER_TYPE, -1);
            orderId = bundle.getString(EXTRA_ORDER_ID, "0");
            doctorName = bundle.getString(EXTRA_DOCTOR_NAME, "");
            price = bundle.getInt(EXTRA_MONEY, 0);
        }

        tvPromptTimeLimit.setText(pay_alert);

        // WeChat starts selected, so checkPay has a method even if the user never taps a row.
        cbWeiXin.setChecked(true);
        cbZhiFuBao.setChecked(false);

        // Medicine orders show the time-limit prompt and never fill tvDoctorName; the title
        // changes on doctorName, so "" or "0" picks the second title and any other name the first.
        if (orderType == OrderType.TYPE_MEDICINE) {
            UiUtils.show(tvPromptTimeLimit);
            if (!TextUtils.isEmpty(doctorName) && !TextUtils.equals("0", doctorName)) {
                moduleName.setText("续方购药");
            }else{
                moduleName.setText("处方购药");
            }
        } else {
            UiUtils.hide(tvPromptTimeLimit);

            // A type outside these branches, such as -1, leaves moduleName with its layout text.
            if (orderType == OrderType.TYPE_INQUIRY) {
                moduleName.setText(R.string.module_inquiry);
            } else if (orderType == OrderType.TYPE_REMOTE) {
                moduleName.setText(R.string.module_telectrl);
            } else if (orderType == OrderType.TYPE_VIDEO) {
                moduleName.setText("视频问诊");
            }else if (orderType == OrderType.TYPE_DEPOSIT) {
                moduleName.setText("设备押金");
            }else if (orderType == OrderType.TYPE_MAINTENAMCE) {
                moduleName.setText("维修费");
            }
            // Deposit and maintenance fees are paid only through getWeiXinOrder with pay_type 101,
            // so the Alipay row is hidden for them.
            if (orderType == OrderType.TYPE_DEPOSIT || orderType==OrderType.TYPE_MAINTENAMCE){
                UiUtils.hide(llZhifubao);
            }else{
                UiUtils.show(llZhifubao);
            }

            tvDoctorName.setText(doctorName);
        }

        String priceStr = MoneyFormat.fenToYuan(price);
        tvMoney.setText(FormatUtils.getMoneyFormat(priceStr));
        tvPayMoney.setText(FormatUtils.getMoneyFormat(priceStr));

        // Paired with unregister in onDestroy; from here onPayEventReceive can receive WeChat
        // results.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void build() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * super is not called, so the key alone never closes the page; leaving goes through the
     * dialog's cancel button.
     */
    @Override
    public void onBackPressed() {
        showPayPrompt();
    }

    /**
     * Makes the two checkboxes act like radio buttons: after either row is tapped exactly one is
     * checked, and any id other than ll_weixin selects Alipay.
     */
    @OnClick({R.id.ll_weixin, R.id.ll_zhifubao})
    public void onPayMethodClick(View v) {
        if (v.getId() == R.id.ll_weixin) {
            cbWeiXin.setChecked(true);
            cbZhiFuBao.setChecked(false);
        } else {
            cbWeiXin.setChecked(false);
            cbZhiFuBao.setChecked(true);
        }
    }

    @OnClick(R.id.tv_pay)
    public void onPayClick() {
        // Returns without acting while UiUtils.isFastClickLarge() is true, so a second quick tap
        // does not start another status check.
        if (UiUtils.isFastClickLarge()) {
            return;
        }
        if (orderType==OrderType.TYPE_DEPOSIT || orderType == OrderType.TYPE_MAINTENAMCE){
            checkAfterSale();
        }else{
            checkPay();
        }

    }

    /**
     * Asks getPayState with the after-sale id and type: true closes with a success result, while
     * false or any error goes on to create a WeChat order.
     */
    private void checkAfterSale() {
        ParamMap param = new ParamMap()
                .addParam("after_sale_id", after_sale_id)
                .addParam("order_type",orderType);
        ant.run(pinsDevApiService.getPayState(param), new Callback<Boolean>(){
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    PayInfoActivity.this.setResult(PayInfoActivity.PAY_RESULT_SUCCESS);
                    finish();
                }else{
                    getWeiXinOrder();
                }
            }

            @Override
            public boolean onError(Throwable throwable) {
                getWeiXinOrder();
                return  true;
            }
        });
    }

    /**
     * pay_type 101 is the same code checkPay saves for WeChat; the server's WeiXinPayInfo goes
     * straight to startWeiXinPay.
     */
    private void getWeiXinOrder() {
        ParamMap param = new ParamMap()
                .addParam("after_sale_id", after_sale_id)
                .addParam("order_type",orderType)
                .addParam("pay_type",101)
                .addParam("description",description);
        ant.run(pinsDevApiService.getafterSalePay(param), new Callback<WeiXinPayInfo>(){
            @Override
            public void onSuccess(WeiXinPayInfo weiXinPayInfo) {
                startWeiXinPay(weiXinPayInfo);
            }
        });
    }


    /**
     * URL is the main url plus the path and orderId, with "/102" added for medicine orders; for
     * orderId "8" the medicine form ends in "checkPayment/8/102".
     */
    private void checkPay() {
        String requestUrl = RemoteSettingUtils.getMainUrl() + "api3/v1/pay/checkPayment/" + orderId;
        if (orderType == OrderType.TYPE_MEDICINE) {
            requestUrl = requestUrl + "/102";
        }
        // A successful response closes the page with a success result. An app-level error
        // response is what leads into payment.
        ant.run(apiService.checkPaymentResult(requestUrl), new Callback<Object>(){
            @Override
            public void onSuccess(Object o) {
                PayInfoActivity.this.setResult(PAY_RESULT_SUCCESS);
                finish();
            }

            @Override
            public boolean onAppError(HttpResponse<Object> response) {
                // The chosen code is saved with SpTools before the request, 101 for WeChat and 102
                // for Alipay, so it is stored even if fetching parameters fails.
                if (cbWeiXin.isChecked()) {
                    SpTools.saveProp("payType", 101);
                    getWeixinPayInfo();
                } else if (cbZhiFuBao.isChecked()) {
                    SpTools.saveProp("payType", 102);  // 支付宝
                    getAlipayInfo();
                } else {
                    UiUtils.showToast(context, "请选择支付方式");
                }

                return true;
            }
        });
    }

    /**
     * Only events with type 1 are handled; every other type is ignored and the page stays open.
     */
    @Subscribe
    public void onPayEventReceive(PayEvent event) {
        if (event.type == 1) {
            checkWeixin(event);
        }
    }

    /**
     * Only the cancel button finishes the page, and since it sets no result the caller gets
     * RESULT_CANCELED; the continue button keeps the user here.
     */
    private void showPayPrompt() {
        AlertDialog dialog = AlertDialog.showDialog(context, getString(R.string.cancel_pay_prompt),
                () -> true, true);

        dialog.setOkLabel(getString(R.string.cancel_order_prompt_continue));
        dialog.setCancelBtnLabel(getString(R.string.cancel_order_prompt_leave));

        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
    /**
     * The description is a fixed text for medicine orders and otherwise the title initView placed
     * in moduleName, so it depends on initView having run.
     */
    private void getAlipayInfo() {
        ParamMap map = newParam().addParam("order_id", orderId);
        String description = orderType == OrderType.TYPE_MEDICINE ? "药品" : moduleName.getText().toString();
        map.addParam("description", description);

        ant.run(apiService.getAlipayParam(map), new Callback<Map<String, String>>(){

            @Override
            public void onSuccess(Map<String, String> data) {
                String orderInfo = data.get("orderInfo");
                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread
                // instead of the main thread.
                ThreadUtils.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> result = new PayTask(PayInfoActivity.this).payV2(orderInfo, true);
                        String resultStatus = result.get("result");

                        // Success is decided by the literal quoted "Success" inside the "result"
                        // entry; any other text sets PAY_RESULT_FAILED.
                        if (resultStatus.contains("\"Success\"")) {
                            PayInfoActivity.this.setResult(PAY_RESULT_SUCCESS);
                        } else {
                            PayInfoActivity.this.setResult(PAY_RESULT_FAILED);
                        }

                        // The result text is stored in the log before the page closes, whatever
                        // the outcome.
                        postLog(JsonTools.toString(resultStatus));

                        finish();
                    }
                });
            }
        });
    }

    private void postLog(String result) {
        // Records the payment result as a warning-level event under the "PagePath" tag.
        LogStorePrinter.getInstance().putEvent("支付结果：" + result, LogConst.warning, "PagePath");
    }

    private void getWeixinPayInfo() {
        String description = orderType == OrderType.TYPE_MEDICINE ? "药品" : moduleName.getText().toString();

        // Sends the order id, the same description rule as getAlipayInfo, and the device IP
        // address from IpUtils.
        ParamMap param = new ParamMap()
                .addParam("order_id", orderId)
                .addParam("description", description)
                .addParam("ip", IpUtils.getIPAddress(this));

        ant.run(apiService.getWeiXinPayInfo(param), new Callback<WeiXinPayInfo>(){

            @Override
            public void onSuccess(WeiXinPayInfo weiXinPayInfo) {
                startWeiXinPay(weiXinPayInfo);
            }
        });
    }

    /**
     * A null response closes the page without a result; a missing WeChat app shows an alert and
     * leaves the page open for another try.
     */
    private void startWeiXinPay(WeiXinPayInfo weiXinPayInfo) {
        if (weiXinPayInfo == null) {
            finish();
            return;
        }
        // The app id here must equal req.appId below, since the request is sent through this API
        // instance.
        IWXAPI weiXinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        if (!weiXinAPI.isWXAppInstalled()) {
            showAlert("请先安装微信客户端");
            return;
        }

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = weiXinPayInfo.getPartnerId();
        req.prepayId = weiXinPayInfo.getPrepay_id();
        req.nonceStr = weiXinPayInfo.getNonceStr();  //随机字符串
        req.timeStamp = String.valueOf(weiXinPayInfo.getTimestamp());
        // Fixed package value the WeChat SDK expects; the other signed fields come from the server
        // response.
        req.packageValue = "Sign=WXPay";
        req.sign = weiXinPayInfo.getSign();

        // Returns before payment completes; the outcome comes back later as a PayEvent handled by
        // onPayEventReceive.
        weiXinAPI.sendReq(req);
    }

    /**
     * Status code 0 counts as success and any other value as failure; the page finishes in both
     * cases.
     */
    private void checkWeixin(PayEvent event) {
        if (event.statusCode == 0) {
            setResult(PAY_RESULT_SUCCESS);
        } else {
            setResult(PAY_RESULT_FAILED);
        }

        finish();
    }

}

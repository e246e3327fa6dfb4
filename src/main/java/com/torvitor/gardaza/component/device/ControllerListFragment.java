/*
 * Lists the user's devices on top of the inherited list screen and works in one of two modes,
 * chosen by the "is_from_afterSale" argument read in build. In after-sale mode, tapping a row
 * returns that device's serial, model, product id and id to the calling activity and closes it.
 * Otherwise, rows may show a demo-video link and can open an update detail screen. onResume closes
 * the host activity when an after-sale product id is stored in preferences. An EventDeviceAdd
 * event reloads the list from the start.
 */
package com.torvitor.gardaza.component.device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.gardaza.component.common.VideoPlayNewActivity;
import com.torvitor.gardaza.component.device.business.EventDeviceAdd;
import com.torvitor.gardaza.component.device.business.MyProductBean;
import com.torvitor.gardaza.component.remoteDataECG.business.ProductDetailBean;
import com.torvitor.gardaza.component.remoteUpdate.UpdateDetailActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.gardaza.utils.UiUtils;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.gardaza.view.recycleView.ViewHolder;
import com.torvitor.utils.JsonTools;

import org.greenrobot.eventbus.Subscribe;

public class ControllerListFragment extends PulserListFragment {
    public static final String VIDEO_802 = "https://media.example/html/description/controller_802.mp4";
    public static final String MODEL_802 = "R802";
    /**
     * Read once in build; buildAdapterView dereferences it for user_real_id, so build must run
     * before any row is bound.
     */
    PatientDetail detail;

    /**
     * Stays false unless the fragment arguments set it; controls both row behaviour and what
     * clickButton forwards.
     */
    Boolean isFromAfterSale = false;

    @Override
    protected void build() {
        super.build();
        button.setText("添加设备");
        if (getArguments() != null) {
            // Bundle.getBoolean yields false when the key is absent.
            isFromAfterSale = getArguments().getBoolean("is_from_afterSale");
        }
        detail = UserUtils.getUserDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Close once an after-sale product has already been chosen
        int id = SpTools.getInt("KEY_AFTERSALE_SAVE_PRODUCT_ID", 0);
        // 0 is the default when the key is missing and means no product is stored.
        if (id != 0) {
            Activity activity = getActivity();
            if (activity != null) activity.finish();
        }
    }

    @Override
    protected void clickButton() {
        Intent intent = new Intent(context, DeviceAddActivity.class);
        // The flag is passed on so the add screen is opened in the same mode.
        if (isFromAfterSale) {
            intent.putExtra("is_from_afterSale", true);
        }
        startActivity(intent);
    }

    @Override
    protected void buildAdapterView(ViewHolder holder, MyProductBean bean) {
        TextView textView = (TextView) holder.get(com.lihang.R.id.text);
        RelativeLayout relativeLayout = (RelativeLayout) holder.get(com.torvitor.gardaza.R.id.mDetailRv);
        // Picking mode hides the demo label and the detail area, and the whole row becomes a
        // selector.
        if (isFromAfterSale) {
            UiUtils.hide(textView);
            UiUtils.hide(relativeLayout);
            holder.itemView.setOnClickListener(v -> {
                Activity activity = getActivity();
                Intent intent = new Intent();
                intent.putExtra("DEVICEINFO_CODE", bean.serial);
                intent.putExtra("DEVICEINFO_MODEL", bean.model);
                intent.putExtra("PRODUCT_ID", bean.product_id);
                intent.putExtra("DEVICE_ID", bean.id);
                // The caller reads the four extras by these keys from the RESULT_OK intent.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            });

        } else {
            // The demo link appears only when the model equals "R802" exactly and the user's real
            // id is non-zero.
            if (MODEL_802.equals(bean.model) && detail.user_real_id != 0) {
                textView.setText("操作演示");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.log("本地url:" + VIDEO_802);
                        Intent intent = new Intent(context, VideoPlayNewActivity.class);
                        intent.putExtra("path", VIDEO_802);
                        context.startActivity(intent);
                    }
                });
                UiUtils.show(textView);
            } else {
                // Holders are recycled, so the label must be hidden explicitly here or a previous
                // R802 row's link would stay visible.
                UiUtils.hide(textView);
            }

            holder.itemView.setOnClickListener(v -> {
                // Uses contains, so any model holding one of these five codes (e.g. "C701-A") does
                // nothing on tap; every other model opens the update detail screen.
                if (!bean.model.contains("C701") && !bean.model.contains("C732") && !bean.model.contains("R801") && !bean.model.contains("R803") && !bean.model.contains("R805")) {
                    ProductDetailBean productDetailBean = new ProductDetailBean(bean.icon_url, bean.model, bean.name, bean.serial, bean.recharge);
                    Intent intent = new Intent(context, UpdateDetailActivity.class);
                    // The detail bean is passed as a JSON string under "DETAIL".
                    intent.putExtra("DETAIL", JsonTools.toString(productDetailBean));
                    startActivity(intent);
                }
            });
        }

    }

    @Subscribe
    public void onEvent(EventDeviceAdd event){
        // false reloads from the first page rather than appending.
        loadData(false);
    }
    @Override
    protected int getType() {
        return 602;
    }
}

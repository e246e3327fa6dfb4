/*
 * Shows the doctor contacts tab with a scan entry. Once camera and storage permission is granted,
 * that entry opens the QR-code add-doctor screen.
 */
package com.torvitor.gardaza.component.myDoctor;

import android.content.Intent;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.utils.ComponentUtils;
import com.torvitor.gardaza.utils.PermissionUtils;

public class ContactsFragment extends BaseFragment {

    @BindView(R.id.ll_scan)
    LinearLayout scanView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_doctor_contact;
    }

    @Override
    protected void build() {

    }

    @OnClick(R.id.ll_scan)
    protected void clickScan() {
        PermissionUtils permissionUtils = new PermissionUtils();
        // Only a granted result opens the scanner, and a denial does nothing. fromList is set so
        // that a successful add goes on to the doctor's detail page. The launch goes through
        // openActivityOnLogin.
        permissionUtils.setListener(granted -> {
            if (granted) {
                Intent intent = new Intent(context, AddDoctorQrcodeActivity.class);
                intent.putExtra("fromList", true);
                ComponentUtils.openActivityOnLogin(context, intent);
            }
            return null;
        });
        permissionUtils.checkPermission(getActivity(), permissionUtils.CAMERA_STORAGE);
    }

}

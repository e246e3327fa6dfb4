/*
 * Asks the patient, through two radio buttons, whether a pacemaker is implanted, and saves the
 * answer as operation_status. Each radio button can also be chosen by tapping its image. On a
 * successful save it sends the bypass flag, updates the cached patient detail with the same value
 * and closes. The skip control closes without saving.
 */
package com.torvitor.gardaza.component.distributary;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.base_common.utils.SpTools;
import com.torvitor.network.Ant;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.ImageUtils;
import com.torvitor.gardaza.utils.UserUtils;

public class UserDistributaryFragment2 extends BaseSupportFragment {


    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.jump)
    TextView jump;
    @BindView(R.id.user_no_pacemaker)
    ImageView userNoPacemaker;
    @BindView(R.id.user_pacemaker)
    ImageView userPacemaker;
    @BindView(R.id.radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radio2)
    RadioButton radio2;
    @BindView(R.id.button)
    Button button;
    PatientDetail detail;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_distributary_2;
    }

    @Override
    protected void build() {
        // Sets the same per-user seen flag as the first step.
        SpTools.saveProp("KEY_USER_DISTRIBUTARY_READ" + userId, true);

        // Reads the cached detail only; no request is made here.
        detail = UserUtils.getUserDetail();
        showInfo();
    }

    private void showInfo() {
        // No URL is given, so the default mipmap is shown.
        ImageUtils.displayRound(image, null, R.mipmap.icon_default_doctor);
    }


    @OnClick(R.id.user_no_pacemaker)
    public void noPacemakerClick() {
        // A tap on the option that is already chosen does nothing. Otherwise radio1 is checked and
        // radio2 cleared, so at most one stays checked.
        if (radio1.isChecked()) {
            return;
        } else {
            if (radio2.isChecked()) {

                radio1.setChecked(true);
                radio2.setChecked(false);
            } else {
                radio1.setChecked(true);
            }
        }
    }

    @OnClick(R.id.user_pacemaker)
    public void pacemakerClick() {
        // Mirror of noPacemakerClick for radio2.
        if (radio2.isChecked()) {
            return;
        } else {
            if (radio1.isChecked()) {
                radio1.setChecked(false);
                radio2.setChecked(true);
            } else {
                radio2.setChecked(true);
            }
        }
    }

    @OnClick(R.id.button)
    protected void ckickButton() {

        // With nothing checked, getCheckedRadioButtonId returns -1 and findViewById returns null,
        // so the save is refused with a hint.
        if (radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()) == null) {
            showToast("\u8bf7\u9009\u62e9\u662f\u5426\u690d\u5165\u8d77\u640f\u5668 \u6216 \u70b9\u51fb\u53f3\u4e0a\u89d2\u8df3\u8fc7");
            return;
        }

        ApiService apiService = RetrofitTools.createApi(ApiService.class);

        ParamMap paramMap = newParam();
        paramMap.addParam("patient_id", userId);
        // radio1 maps to "0" and radio2 to "1"; the cache update below uses the same mapping.
        if (radio1.isChecked()) {
            paramMap.addParam("operation_status", "0");
        } else if (radio2.isChecked()) {
            paramMap.addParam("operation_status", "1");
        }

        ant.run(apiService.setPatientDetail(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // Send the bypass flag for this patient to the server
                Ant.fly(context, apiService.setPatientDetail(new ParamMap().addParam("bypass", 1).addParam("patient_id", userId)), new Callback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }
                });

                // Unlike the first step, the bypass flag and the cache update wait for the save to
                // succeed. The radio state is read again here to store the value just sent.
                PatientDetail patientDetail = UserUtils.getUserDetail();
                if (radio1.isChecked()) {
                    patientDetail.operation_status = "0";
                } else if (radio2.isChecked()) {
                    patientDetail.operation_status = "1";
                }
                UserUtils.putUserDetail(patientDetail);
                finishActivity();
            }
        });
    }

    @OnClick(R.id.jump)
    public void clickJump() {
        // Closes without saving or sending the bypass flag.
        finishActivity();
    }


}

/*
 * Lets the patient edit their current-symptom note. `build` reads the user detail once and
 * pre-fills the text box. Saving checks the text first, then sends `patient_id` and the note
 * through `setPatientDetail`, and closes the screen when the request succeeds.
 */
package com.torvitor.gardaza.component.person.patient;

import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.torvitor.imageselector.utils.StringUtils;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;
import com.torvitor.gardaza.network.ApiService;
import com.torvitor.gardaza.network.RetrofitTools;
import com.torvitor.gardaza.support.http.ParamMap;
import com.torvitor.gardaza.utils.UserUtils;

public class PatientSetCurrentDescribeActivity extends BaseActivity {

    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.button)
    Button button;

    /**
     * Cached at build time and used only to pre-fill; saving sends the edited text without
     * updating this object.
     */
    PatientDetail detail;

    @Override
    protected void build() {
        setTitle("当前症状");
        detail = UserUtils.getUserDetail();
        showUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_set_current_describe;
    }

    public void showUserInfo() {
        editText.setText(detail.patient_health_note);
    }

    /**
     * An empty box and a whitespace-only box get different alerts, and either stops the request.
     * Any text with at least one non-blank character is sent unchanged, including surrounding
     * spaces.
     */
    @OnClick(R.id.button)
    protected void clickSave() {

        if (editText.length() == 0) {
            showAlert("请填写当前症状");
            return;
        } else if (StringUtils.isBlank(editText.getText())) {
            showAlert("请正确填写症状");
            return;
        }


        ApiService apiService = RetrofitTools.createApi(ApiService.class);
        ParamMap paramMap = newParam();
        paramMap.addParam("patient_id", userId);
        paramMap.addParam("patient_health_note", editText.getText().toString());
        // The request runs through `ant` and `finish()` is called only from `onSuccess`.
        ant.run(apiService.setPatientDetail(paramMap), new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                finish();
            }
        });
    }
}

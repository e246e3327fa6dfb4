/*
 * Shows the bitmap held in the shared Singleton as a full-screen, portrait-locked image and closes
 * when the image is tapped. If no bitmap has been stored there before launch, the activity
 * finishes at once without inflating a layout.
 */
package com.torvitor.gardaza.component.person.patientCard;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.torvitor.gardaza.R;
import com.torvitor.brasavel.mq.Singleton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class PatientCardPreviewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Singleton.getInstance().patientCardBitmap == null) {
            finish();
            return;
        }
        // requestWindowFeature has to run before setContentView, and the fullscreen flags are also
        // applied before the layout is set, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_patient_card_preview);
        ImageView relativeLayout = (ImageView) findViewById(R.id.imageView);
        relativeLayout.setImageBitmap(Singleton.getInstance().patientCardBitmap);
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap closes the preview, and the analytics call then records the click.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}

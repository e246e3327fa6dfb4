/*
 * Wires DiaryVnsDiaryActivity to its layout. Sixteen views are stored in activity fields, and
 * eight views get click listeners that call activity methods. tvDate, tvNext and userBaseInfo are
 * both stored and clickable, while previous and btn_1 to btn_4 only forward clicks and are never
 * set as fields. unbind reverses everything: fields first, then listeners, then the base binding.
 */
package com.torvitor.gardaza.component.diary.vns;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DiaryVnsDiaryActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * This is null after unbind, and the check at the top of unbind relies on that.
     */
    private DiaryVnsDiaryActivity target;

    /**
     * Each clickable view is held here only so unbind can remove its listener.
     */
    private View tvDateView;
    private View tvNextView;
    private View userBaseInfoView;
    private View previousView;
    private View btn1View;
    private View btn2View;
    private View btn3View;
    private View btn4View;

    @UiThread
    public DiaryVnsDiaryActivity_ViewBinding(DiaryVnsDiaryActivity target) {
        // Uses the decor view, so every id is searched across the whole activity window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DiaryVnsDiaryActivity_ViewBinding(DiaryVnsDiaryActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // The lookup text names both the field and the method, so a missing tv_date is reported
        // against both.
        view = Utils.findRequiredView(source, R.id.tv_date, "field 'tvDate' and method 'selectDate'");
        target.tvDate = Utils.castView(view, R.id.tv_date, "field 'tvDate'", TextView.class);
        this.tvDateView = view;
        // The listener captures target, so it must be removed in unbind to stop the view holding
        // on to the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectDate();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'next'");
        target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
        this.tvNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.next();
            }
        });

        // The whole userBaseInfo block, typed as ConstraintLayout, is the click area for
        // jumpBaseInfo.
        view = Utils.findRequiredView(source, R.id.user_base_info, "field 'userBaseInfo' and method 'jumpBaseInfo'");
        target.userBaseInfo = Utils.castView(view, R.id.user_base_info, "field 'userBaseInfo'", ConstraintLayout.class);
        this.userBaseInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.jumpBaseInfo();
            }
        });

        // Display-only views need no listener, so one typed lookup binds each. A missing id or a
        // view of another class throws IllegalStateException at bind time.
        target.tvOutbreakTime = Utils.findRequiredViewAsType(source, R.id.tv_outbreak_time, "field 'tvOutbreakTime'", TextView.class);
        target.tvNoteTime = Utils.findRequiredViewAsType(source, R.id.tv_note_time, "field 'tvNoteTime'", TextView.class);
        target.tvTakeMedicineTime = Utils.findRequiredViewAsType(source, R.id.tv_take_medicine_time, "field 'tvTakeMedicineTime'", TextView.class);
        target.recyclerViewOutbreak = Utils.findRequiredViewAsType(source, R.id.recycler_view_outbreak, "field 'recyclerViewOutbreak'", RecyclerView.class);
        target.recyclerViewNote = Utils.findRequiredViewAsType(source, R.id.recycler_view_note, "field 'recyclerViewNote'", RecyclerView.class);
        target.recyclerViewTakeMedicine = Utils.findRequiredViewAsType(source, R.id.recycler_view_take_medicine, "field 'recyclerViewTakeMedicine'", RecyclerView.class);
        target.height = Utils.findRequiredViewAsType(source, R.id.height, "field 'height'", TextView.class);
        target.weight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'weight'", TextView.class);
        target.clEffect = Utils.findRequiredViewAsType(source, R.id.cl_effect, "field 'clEffect'", ConstraintLayout.class);
        target.rlNote = Utils.findRequiredViewAsType(source, R.id.rl_note, "field 'rlNote'", RelativeLayout.class);
        target.rlMedicine = Utils.findRequiredViewAsType(source, R.id.rl_medicine, "field 'rlMedicine'", RelativeLayout.class);
        target.rlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'rlTime'", RelativeLayout.class);
        target.LLAdd = Utils.findRequiredViewAsType(source, R.id.ll_add, "field 'LLAdd'", LinearLayout.class);

        // previous has no activity field; the view is kept only in previousView for unbinding.
        view = Utils.findRequiredView(source, R.id.previous, "method 'previous'");
        this.previousView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.previous();
            }
        });

        // The four buttons follow the same pattern, each forwarding to its own click method.
        view = Utils.findRequiredView(source, R.id.btn_1, "method 'clickBtn1'");
        this.btn1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // As with every listener here, a burst of taps is debounced, so the method runs
                // once.
                target.clickBtn1();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_2, "method 'clickBtn2'");
        this.btn2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtn2();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_3, "method 'clickBtn3'");
        this.btn3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtn3();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_4, "method 'clickBtn4'");
        this.btn4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBtn4();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local lets this.target be nulled at once, so a repeated unbind fails fast
        // while the fields below are still cleared on the old reference.
        DiaryVnsDiaryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these lets the view tree be released even if the activity object lives on.
        target.tvDate = null;
        target.tvNext = null;
        target.userBaseInfo = null;
        target.tvOutbreakTime = null;
        target.tvNoteTime = null;
        target.tvTakeMedicineTime = null;
        target.recyclerViewOutbreak = null;
        target.recyclerViewNote = null;
        target.recyclerViewTakeMedicine = null;
        target.height = null;
        target.weight = null;
        target.clEffect = null;
        target.rlNote = null;
        target.rlMedicine = null;
        target.rlTime = null;
        target.LLAdd = null;

        // Each listener is detached before its holder field is nulled, because setOnClickListener
        // needs the view still referenced.
        this.tvDateView.setOnClickListener(null);
        this.tvDateView = null;
        this.tvNextView.setOnClickListener(null);
        this.tvNextView = null;
        this.userBaseInfoView.setOnClickListener(null);
        this.userBaseInfoView = null;
        this.previousView.setOnClickListener(null);
        this.previousView = null;
        this.btn1View.setOnClickListener(null);
        this.btn1View = null;
        this.btn2View.setOnClickListener(null);
        this.btn2View = null;
        this.btn3View.setOnClickListener(null);
        this.btn3View = null;
        this.btn4View.setOnClickListener(null);
        this.btn4View = null;

        // The base bindings are released last, after this class's own.
        super.unbind();
    }
}

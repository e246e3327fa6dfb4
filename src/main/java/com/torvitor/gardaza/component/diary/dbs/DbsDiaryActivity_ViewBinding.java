/*
 * Binds DbsDiaryActivity's views from a root view, wires their clicks, and undoes all of it on
 * unbind. The constructor looks up each required view by id and stores it, cast to its declared
 * type, in the activity's fields. For eight of those views it also installs a debouncing click
 * listener that forwards to an activity method: selectDate, previous, next, and clickAddDiary for
 * five buttons. Each of those eight clickable views is also kept in a field here so unbind can
 * detach its listener. unbind may run only once; it clears the activity's fields, then the
 * listeners and kept views, then hands off to the base binding.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DbsDiaryActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private DbsDiaryActivity target;

    /**
     * Clickable views are kept only so unbind can remove their listeners; views without click
     * handlers are not held here.
     */
    private View tvDateView;
    private View tvPreviousView;
    private View tvNextView;
    private View btn1View;
    private View btn2View;
    private View btn3View;
    private View btn4View;
    private View btn5View;

    public DbsDiaryActivity_ViewBinding(DbsDiaryActivity target) {
        // Uses the window's decor view as the search root, so every id must exist somewhere in the
        // activity's inflated window.
        this(target, target.getWindow().getDecorView());
    }

    public DbsDiaryActivity_ViewBinding(DbsDiaryActivity target, View source) {
        // The base binding runs first, so its views are bound before this class's own.
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws an exception naming the field and method if the id is absent, so
        // a missing view fails here instead of leaving the field null.
        view = Utils.findRequiredView(source, R.id.tv_date, "field 'tvDate' and method 'selectDate'");
        target.tvDate = Utils.castView(view, R.id.tv_date, "field 'tvDate'", TextView.class);
        tvDateView = view;
        // The listener captures the constructor's target parameter, so it keeps the activity
        // reachable until unbind detaches it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectDate();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_previous, "field 'tvPrevious' and method 'previous'");
        target.tvPrevious = Utils.castView(view, R.id.tv_previous, "field 'tvPrevious'", TextView.class);
        tvPreviousView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.previous();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'next'");
        target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
        tvNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });

        // The recycler view id comes from the com.torvitor.lifecommon R class rather than this
        // module's, so the layout must use that library's id.
        target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);

        // All five buttons route to the same clickAddDiary and pass the clicked view, which is how
        // the activity can tell them apart.
        view = Utils.findRequiredView(source, R.id.btn_1, "field 'btn1' and method 'clickAddDiary'");
        target.btn1 = Utils.castView(view, R.id.btn_1, "field 'btn1'", TextView.class);
        btn1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAddDiary(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_2, "field 'btn2' and method 'clickAddDiary'");
        target.btn2 = Utils.castView(view, R.id.btn_2, "field 'btn2'", TextView.class);
        btn2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAddDiary(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_3, "field 'btn3' and method 'clickAddDiary'");
        target.btn3 = Utils.castView(view, R.id.btn_3, "field 'btn3'", TextView.class);
        btn3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAddDiary(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_4, "field 'btn4' and method 'clickAddDiary'");
        target.btn4 = Utils.castView(view, R.id.btn_4, "field 'btn4'", TextView.class);
        btn4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAddDiary(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_5, "field 'btn5' and method 'clickAddDiary'");
        target.btn5 = Utils.castView(view, R.id.btn_5, "field 'btn5'", TextView.class);
        btn5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAddDiary(v);
            }
        });

        // Views without click handlers are only looked up and cast; a different widget type in the
        // layout makes the cast fail here.
        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
        target.addBtnBox = Utils.findRequiredViewAsType(source, R.id.add_btn_box, "field 'addBtnBox'", LinearLayout.class);
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relation, "field 'relativeLayout'", RelativeLayout.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.line, "field 'linearLayout'", LinearLayout.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.Nested, "field 'nestedScrollView'", NestedScrollView.class);
        target.rlAnalyse = Utils.findRequiredViewAsType(source, R.id.rl_analyse, "field 'rlAnalyse'", RelativeLayout.class);
        target.rlDetail = Utils.findRequiredViewAsType(source, R.id.rl_detail, "field 'rlDetail'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Reads the field into a local first so the field can be nulled before the activity's
        // fields are cleared.
        DbsDiaryActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDate = null;
        target.tvPrevious = null;
        target.tvNext = null;
        target.recyclerView = null;
        target.btn1 = null;
        target.btn2 = null;
        target.btn3 = null;
        target.btn4 = null;
        target.btn5 = null;
        target.textView = null;
        target.addBtnBox = null;
        target.relativeLayout = null;
        target.linearLayout = null;
        target.nestedScrollView = null;
        target.rlAnalyse = null;
        target.rlDetail = null;


        // Detaching each listener drops the reference it holds to the activity; the kept views are
        // then nulled so this binding holds no views.
        tvDateView.setOnClickListener(null);
        tvDateView = null;
        tvPreviousView.setOnClickListener(null);
        tvPreviousView = null;
        tvNextView.setOnClickListener(null);
        tvNextView = null;
        btn1View.setOnClickListener(null);
        btn1View = null;
        btn2View.setOnClickListener(null);
        btn2View = null;
        btn3View.setOnClickListener(null);
        btn3View = null;
        btn4View.setOnClickListener(null);
        btn4View = null;
        btn5View.setOnClickListener(null);
        btn5View = null;

        // The base binding is released last, after this class's own fields and listeners.
        super.unbind();
    }
}

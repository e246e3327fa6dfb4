package com.torvitor.common.view.guide;

import android.content.Context;

import com.torvitor.common.view.guide.listener.OnGuideChangedListener;
import com.torvitor.common.view.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a first-use guide over an activity: NewbieGuide.with(activity).setLabel(..)
 * .addGuidePage(..).show(). A label's guide is shown at most showCounts times unless alwaysShow.
 */
public class NewbieGuide {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        final Context context;
        String label = "";
        boolean alwaysShow;
        int showCounts = 1;
        OnGuideChangedListener listener;
        final List<GuidePage> pages = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder alwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public Builder setShowCounts(int showCounts) {
            this.showCounts = showCounts;
            return this;
        }

        public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        public Controller show() {
            Controller controller = new Controller(this);
            controller.show();
            return controller;
        }
    }
}

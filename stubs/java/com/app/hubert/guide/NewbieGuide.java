// Stand-in for NewbieGuide (com.app.hubert.guide): shows guide pages one after another as an
// overlay over the activity; a tap moves on, the last tap removes the overlay. With
// alwaysShow(false) a label already shown is not shown again (not the real library).
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {

    /** Where the labels already shown are kept. */
    private static final String PREFS = "NewbieGuide";
    /** The dimmed backdrop behind each page's layout. */
    private static final int BACKGROUND = 0xb2000000;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String label;
        private boolean alwaysShow;
        private final List<GuidePage> pages = new ArrayList<>();

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder alwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        public void show() {
            SharedPreferences shown = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (!alwaysShow && shown.getBoolean(label, false)) return;
            // With no pages this returns quietly, where NewbieGuide throws when show() is called
            // before any page is added.
            if (pages.isEmpty()) return;
            shown.edit().putBoolean(label, true).apply();

            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final FrameLayout overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(BACKGROUND);
            overlay.setClickable(true);
            final int[] current = {0};
            showPage(overlay, 0);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current[0]++;
                    if (current[0] < pages.size()) {
                        showPage(overlay, current[0]);
                    } else {
                        decor.removeView(overlay);
                    }
                }
            });
            decor.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private void showPage(FrameLayout overlay, int index) {
            overlay.removeAllViews();
            LayoutInflater.from(activity).inflate(pages.get(index).getLayoutRes(), overlay, true);
        }
    }
}

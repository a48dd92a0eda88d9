/*
 * Lets the user pick the streaming quality from the values of EQuality. The whole page, a header
 * with a back action and title above a vertical list of rows, is built in code. showQualities
 * reads the stored quality from QualityPrefs and draws one row per value. A tap stores that value
 * and redraws the rows, so the check mark moves to the new choice.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

import app.resources3.ResourceUtils;
import config.ThemeColors;
import quality.QualityPrefs;

/** The streaming quality setting: one row per quality, the stored one checked; a tap stores the choice. */
public class FragQualityChooser extends Fragment {

    /**
     * Label keys are looked up by EQuality ordinal in showQualities, so their order must follow
     * the enum's declaration order and give a key for each constant.
     */
    private static final String[] LABELS = {"setting_Quality_Fluency", "setting_Quality_High", "setting_Quality_Super"};
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ThemeColors.backgroundColor);
        // 16 dp turned into pixels; at density 2.0 this gives 32 px of padding.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(getActivity());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(getActivity());
        back.setText(ResourceUtils.getString("setting_Back"));
        back.setTextColor(ThemeColors.accentColor);
        // Pops this page when the fragment manager's back stack has entries; otherwise the page is
        // the activity's first, so the activity is finished.
        back.setOnClickListener(v -> {
            if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                getParentFragmentManager().popBackStack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        });
        header.addView(back);
        TextView title = new TextView(getActivity());
        title.setText(ResourceUtils.getString("setting_Quality"));
        title.setTextColor(ThemeColors.titleTextColor);
        title.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes the title take the rest of the header beside the back label
        // and centre its text there.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(header);
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        showQualities();
        return root;
    }

    private void showQualities() {
        // The rows are rebuilt from scratch each time, so after a tap only the newly stored
        // quality is marked.
        list.removeAllViews();
        EQuality current = QualityPrefs.getQuality(getActivity());
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        for (final EQuality quality : EQuality.values()) {
            TextView row = new TextView(getActivity());
            row.setPadding(pad, pad, pad, pad);
            boolean checked = quality == current;
            // The stored quality gets a check mark after its label and the accent colour; the
            // others use the title colour.
            row.setText(ResourceUtils.getString(LABELS[quality.ordinal()]) + (checked ? "  \u2713" : ""));
            row.setTextColor(checked ? ThemeColors.accentColor : ThemeColors.titleTextColor);
            row.setBackgroundColor(Color.TRANSPARENT);
            row.setOnClickListener(v -> {
                // Storing first and then redrawing makes the new row read the saved value back
                // through QualityPrefs.getQuality.
                QualityPrefs.saveQuality(getActivity(), quality);
                showQualities();
            });
            list.addView(row);
        }
    }
}

/*
 * Builds a two-row bottom list in code, one row to open the current play list page and one to
 * cancel, with both rows made by the shared addRow helper. Each row dismisses the popup first; the
 * queue row then starts CurrPlayListActivity from the activity passed in.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.view.pagesmsccenter.CurrPlayListActivity;

import app.resources3.ResourceUtils;

/**
 * Bottom options of the play views' saved current queue: open the queue page, or cancel.
 */
public class OptionPopupWindow extends PopupWindow {

    public OptionPopupWindow(final Activity activity) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 16 density-independent pixels converted to pixels, for example 32 on a screen of density
        // 2.0.
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        TextView queueRow = addRow(list, ResourceUtils.getString("playview_Current"), pad);
        queueRow.setOnClickListener(v -> {
            dismiss();
            activity.startActivity(new Intent(activity, CurrPlayListActivity.class));
        });
        TextView cancelRow = addRow(list, ResourceUtils.getString("playview_Cancel"), pad);
        cancelRow.setOnClickListener(v -> dismiss());
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Creates a centered black text row with equal padding on all sides, appends it to the list
     * and returns it so the caller can attach its click handler.
     */
    private static TextView addRow(LinearLayout list, String text, int pad) {
        TextView row = new TextView(list.getContext());
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.BLACK);
        row.setText(text);
        list.addView(row);
        return row;
    }
}

package com.galsaza.view.dlg;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

/**
 * Drop-down of a music list page: a manage row and a preset row, shown at a screen position
 * (below the page header). With nothing to act on (enabled false) both rows are disabled. The
 * listener decides whether a click dismisses it.
 */
public class MusicItemPopupMenu extends PopupWindow {

    public interface PopupMenuListener {
        void onManageClick();

        void onPresetClick();
    }

    private final Activity activity;
    private final int x;
    private final int y;
    private final TextView manageView;
    private final TextView presetView;
    private PopupMenuListener listener;

    public MusicItemPopupMenu(Activity activity, int x, int y, boolean showPreset, boolean enabled) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_music_item_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.x = x;
        this.y = y;
        manageView = (TextView) getContentView().findViewById(R.id.vmanage);
        presetView = (TextView) getContentView().findViewById(R.id.vpreset);
        presetView.setVisibility(showPreset ? View.VISIBLE : View.GONE);
        manageView.setEnabled(enabled);
        presetView.setEnabled(enabled);
        manageView.setOnClickListener(v -> {
            if (listener != null) listener.onManageClick();
        });
        presetView.setOnClickListener(v -> {
            if (listener != null) listener.onPresetClick();
        });
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(PopupMenuListener listener) {
        this.listener = listener;
    }

    /** Shows the menu at the position given to the constructor; a closing activity shows nothing. */
    public void show() {
        if (activity == null || activity.isFinishing()) return;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, x, y);
    }

    public void setHeaderTitle(String title) {
        manageView.setText(title);
    }

    public void setPresetText(String text) {
        presetView.setText(text);
    }
}

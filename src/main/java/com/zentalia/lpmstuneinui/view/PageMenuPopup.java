/*
 * Builds a white vertical list of text entries when constructed, leaving out the entry for the
 * current page type, and wraps it in a full-width focusable popup. A tap on an entry closes the
 * popup first. It then calls the matching method of whatever listener is set at that moment, so
 * setOnMenuClickListener may be called after construction.
 */
package com.zentalia.lpmstuneinui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentalia.lpmstuneinui.PageType;

import app.resources3.ResourceUtils;

/**
 * The drop-down menu of the TuneIn index: home, browse, favourites, account and settings. The
 * entry of the page shown now is left out. A tap closes the menu and tells the listener.
 */
public class PageMenuPopup extends PopupWindow {

    public interface OnMenuClickListener {
        void onHome();

        void onAccount();

        void onSetting();

        void onFavorite();

        void onBrowse();
    }

    private OnMenuClickListener listener;

    public PageMenuPopup(Context context, PageType current) {
        super(context);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        if (current != PageType.HOME) {
            addEntry(menu, ResourceUtils.getString("mymusic_Home"), () -> listener.onHome());
        }
        if (current != PageType.BROWSE) {
            addEntry(menu, ResourceUtils.getString("content_Browse"), () -> listener.onBrowse());
        }
        if (current != PageType.FAVORITE) {
            addEntry(menu, ResourceUtils.getString("favorite_Favorites"), () -> listener.onFavorite());
        }
        // Account has no page-type check, so it is listed on every page.
        addEntry(menu, ResourceUtils.getString("account"), () -> listener.onAccount());
        if (current != PageType.SETTING) {
            addEntry(menu, ResourceUtils.getString("content_Settings"), () -> listener.onSetting());
        }
        setContentView(menu);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // The background is half-transparent black. Together with setOutsideTouchable, it lets a
        // touch outside the menu close it.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void addEntry(LinearLayout menu, String title, final Runnable action) {
        TextView entry = new TextView(menu.getContext());
        // Turns 16 density-independent pixels into pixels, e.g. 48 at density 3.0; the cast drops
        // any fraction.
        int padding = (int) (16 * menu.getResources().getDisplayMetrics().density);
        entry.setPadding(padding, padding, padding, padding);
        entry.setText(title);
        entry.setOnClickListener((View v) -> {
            dismiss();
            // Without a listener, the tap only closes the menu.
            if (listener != null) {
                action.run();
            }
        });
        menu.addView(entry);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }
}

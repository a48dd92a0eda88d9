/*
 * Adapts a list of TuneCustomRadioItem objects for a ListView. getView reuses or builds a Row,
 * fills it from the item at that position and sends a tap on the whole row to the
 * ItemClickListener with that position. Row keeps itself as its root's tag, so a recycled view is
 * refilled without being rebuilt.
 */
package com.galsaza.action.tune;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.model.tunein.TuneCustomRadioItem;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/**
 * The list of the user's custom radio stations: name over stream link, with a check box while the
 * list is being edited (item.bEdit, ticked by item.bChecked). Taps go to the ItemClickListener.
 */
public class AudioSettings extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Starts empty, and setItems puts an empty list in place of null, so getCount and getView
     * never see a null list.
     */
    private List<TuneCustomRadioItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public AudioSettings(Context context) {
        this.context = context;
    }

    public void setItems(List<TuneCustomRadioItem> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TuneCustomRadioItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view carries its Row as the tag set in the Row constructor, so the cast
        // recovers the existing child views; only a fresh row builds new ones.
        Row row = convertView != null ? (Row) convertView.getTag() : new Row(context);
        TuneCustomRadioItem item = getItem(position);
        row.name.setText(item.name);
        row.link.setText(item.link);
        row.check.setVisibility(item.bEdit ? View.VISIBLE : View.GONE);
        row.check.setChecked(item.bChecked);
        // Set again on every bind so a recycled row reports its current position; the check box is
        // neither clickable nor focusable, so a tap on it lands on the root.
        row.root.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
        return row.root;
    }

    private static final class Row {
        final LinearLayout root;
        final TextView name;
        final TextView link;
        final CheckBox check;

        Row(Context context) {
            // 12 dp converted to pixels for the screen density, e.g. 24 px at a density of 2.0.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextColor(ThemeColors.titleTextColor);
            link = new TextView(context);
            link.setTextColor(ThemeColors.hintTextColor);
            link.setSingleLine(true);
            texts.addView(name);
            texts.addView(link);
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            // Width 0 with weight 1 gives the text column all the width the check box leaves, and
            // GONE on the box hands it the full row.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(check);
            root.setTag(this);
        }
    }
}

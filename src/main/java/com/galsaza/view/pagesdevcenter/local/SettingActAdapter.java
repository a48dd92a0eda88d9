/*
 * Backs a list of setting rows built from SettingActItem entries: each row shows a title, a
 * description and an optional arrow icon tinted from ThemeColors, and forwards taps to one
 * OnItemClickListener. Rows are recycled through a ViewHolder kept in the view tag, so getView
 * inflates only when it receives no old view. setItems swaps the list without notifying the list
 * view, so callers must call notifyDataSetChanged themselves.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

public class SettingActAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount is 0 before setItems; setItems may also store null, which getCount
     * treats as 0.
     */
    private List<SettingActItem> items = new ArrayList<>();
    /**
     * May be null; taps are then ignored.
     */
    OnItemClickListener listener;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder
    {
        public View rootView;
        public TextView titleView;
        public TextView descriptionView;
        ImageView moreIcon;
        View divider;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, SettingActItem item);
    }

    public SettingActAdapter(Context context) {
        this.context = context;
    }

    /**
     * Runs on every bind, so rows pick up the current ThemeColors even when recycled; the arrow
     * drawable is fetched and tinted again each time.
     */
    private void styleViewHolder(ViewHolder holder) {
        holder.titleView.setTextColor(ThemeColors.shadowColor);
        holder.descriptionView.setTextColor(ThemeColors.placeholderColor);

        Drawable arrowDrawable = context.getResources().getDrawable(R.drawable.global_next_highlighted);
        int placeColor = ThemeColors.placeholderColor;
        // The same placeholder color is passed for both arguments, so the arrow gets one tint
        // whatever its state.
        ColorStateList tintColors = ResourceUtils.createColorStateList(placeColor, placeColor);
        Drawable toSetDrawable = ResourceUtils.tintDrawable(ResourceUtils.wrapDrawable(arrowDrawable), tintColors);
        // If tinting yields null, the icon keeps whatever drawable it already had.
        if (null != toSetDrawable){
            holder.moreIcon.setImageDrawable(toSetDrawable);
        }
    }

    public void setItems(List<SettingActItem> items) {
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position itself, not the SettingActItem; the click listener receives the item
     * directly instead.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView (final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the list view attaches the row itself.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_setting_act, null);
            holder.rootView = view;
            holder.descriptionView = view.findViewById(R.id.vdesc);
            holder.titleView = view.findViewById(R.id.vtitle);
            holder.moreIcon = view.findViewById(R.id.vmore);
            holder.divider = view.findViewById(R.id.divide);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final SettingActItem item = items.get(position);
        holder.titleView.setText(item.mTitle);
        holder.descriptionView.setText(item.mDiscription);
        // GONE rather than INVISIBLE, so rows without an arrow give up the icon's space.
        holder.moreIcon.setVisibility(item.moreVisible ? View.VISIBLE : View.GONE);
        styleViewHolder(holder);
        // A fresh listener is set on every bind, so a recycled row always reports its current
        // position and item; the field listener is read at click time, so setListener also affects
        // rows already shown.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });

        return view;
    }
}

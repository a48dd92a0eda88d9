/*
 * Shows AlexaSettingItem rows in a RecyclerView using two row layouts. Items of type 2 get a row
 * with a switch; type 1 and any other type get the language row. The caller supplies the list with
 * setItems and registers the two listeners. Row taps go to the item listener, and user switch
 * toggles go to the switch listener, each with the bound position and item. setItems only swaps
 * the reference, so the caller must trigger the refresh afterwards.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.AlexaSettingItem;

import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class AlexaSettingAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, not copied. getItemCount treats null as empty, but the bind and view-type
     * methods index it directly.
     */
    List<AlexaSettingItem> items = new ArrayList<>();
    LayoutInflater inflater;
    private OnSettingItemClickListener itemListener;
    private OnSettingSwitchListener switchListener;


    public AlexaSettingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(OnSettingItemClickListener listener) {
        itemListener = listener;
    }

    public void setSwitchListener(OnSettingSwitchListener listener) {
        this.switchListener = listener;
    }

    public static interface OnSettingSwitchListener {
        void onSwitchChanged(int position, AlexaSettingItem item);

    }

    public static interface OnSettingItemClickListener {
        void onItemClicked(int position, AlexaSettingItem item);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls the indexing methods for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the model type to a view type: 1 becomes 0 (language layout) and 2 becomes 1
        // (switch layout). Anything else falls back to 0, so type 3 binds as a language row.
        if (items.get(position).getType() == 1) return 0;
        if (items.get(position).getType() == 2) return 1;
        return 0;
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the XML layout params apply
        // without adding the view to the parent yet.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_alexa_setting_lan, parent, false);
            return new LanguageViewHolder(view);
        }
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_alexa_setting_other, parent, false);
            return new OtherSettingViewHolder(view);
        }

        // getItemViewType only yields 0 or 1, so this branch is not reached through it.
        return null;
    }

    public void setItems(List<AlexaSettingItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlexaSettingItem item = items.get(position);
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
            viewHolder.chooseLanView.setText(item.getTitle());
            viewHolder.currentLanView.setText(item.getDesc());
            // Hidden items stay in the list but collapse with GONE, so adapter positions still
            // match list indexes.
            viewHolder.root.setVisibility(item.isbVisible() ? View.VISIBLE : View.GONE);
            // Only when both AppConfig flags are set is the arrow on row 0 hidden; no other row is
            // affected.
            if (AppConfig.firstRowDividerHidden && AppConfig.firstRowHeaderHidden) {
                if (position == 0) {
                    viewHolder.moreView.setVisibility(View.GONE);
                }
            }
            // Black is reset on every bind so a recycled holder does not keep an earlier row's
            // color. Theme colors override it when enabled.
            viewHolder.chooseLanView.setTextColor(Color.BLACK);
            viewHolder.currentLanView.setTextColor(Color.BLACK);
            if (AppConfig.useThemeColors) {
                viewHolder.chooseLanView.setTextColor(ThemeColors.titleTextColor);
                viewHolder.currentLanView.setTextColor(ThemeColors.titleTextColor);
            }
            // The lambda captures the position and item as they were at bind time.
            viewHolder.root.setOnClickListener(v -> onItemClick(position, item, v));
        } else if (holder instanceof OtherSettingViewHolder) {
            OtherSettingViewHolder viewHolder = (OtherSettingViewHolder) holder;
            // The cast requires the inner layout to sit in a LinearLayout; any other parent type
            // throws ClassCastException here.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.layout.getLayoutParams();
            // Visible rows get the width_101 dimension as height and full width. Hidden rows get
            // 0x0 so they take no space even if the parent ignores visibility.
            if (item.isbVisible()) {
                viewHolder.layout.setVisibility(View.VISIBLE);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.width_101);
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                viewHolder.layout.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            // The params object read from the inner layout is applied to the root view as well.
            viewHolder.root.setLayoutParams(layoutParams);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.descView.setText(item.getDesc());
            viewHolder.titleView.setTextColor(Color.BLACK);
            viewHolder.descView.setTextColor(ThemeColors.placeholderColor);
            if (AppConfig.useThemeColors) {
                viewHolder.titleView.setTextColor(ThemeColors.titleTextColor);
                viewHolder.descView.setTextColor(ThemeColors.hintTextColor);
            }
            // The track is loaded by resource name and tinted with a hint/accent state list when
            // one is built. The switch keeps its default track if loading yields null.
            Drawable trackDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList colorStateList = ResourceUtils.createSwitchColorStateList(ThemeColors.hintTextColor, ThemeColors.accentColor);
            if (colorStateList != null) {
                trackDrawable = ResourceUtils.tintDrawable(trackDrawable, colorStateList);
            }
            if (trackDrawable != null) {
                viewHolder.switchView.setTrackDrawable(trackDrawable);
            }
            // setChecked runs while the listener from an earlier bind of this holder may still be
            // attached. The isPressed guard below keeps that programmatic change from touching the
            // model.
            viewHolder.switchView.setChecked(item.isInChecked());
            viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only a change made by the user's press counts. Binding-time setChecked calls
                    // neither update the item nor reach the switch listener.
                    if (compoundButton.isPressed()) {
                        // The model is updated before the callback, so the listener already sees
                        // the new checked state.
                        item.setInChecked(b);
                        if (switchListener != null) {
                            switchListener.onSwitchChanged(position, item);
                        }
                    }
                }
            });
            // Switch rows route taps through onRowClick, which drops taps on items that are not
            // enabled.
            viewHolder.root.setOnClickListener(v ->  onRowClick(item, position, v));
        }
    }

    private void onItemClick(final int position, final AlexaSettingItem item, View view) {
        if (itemListener != null) {
            itemListener.onItemClicked(position, item);
        }
    }

    /**
     * Disabled items swallow the tap. Enabled ones reach the same itemListener used by language
     * rows.
     */
    private void onRowClick(final AlexaSettingItem item, final int position, View view) {
        if (!item.isInEnable()) {
            return;
        }
        if (itemListener != null) {
            itemListener.onItemClicked(position, item);
        }
    }

    /**
     * Caches the language row's views by id; root is the whole item view, used for visibility and
     * clicks.
     */
    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView chooseLanView;
        AutofitTextView currentLanView;
        ImageView moreView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            chooseLanView = itemView.findViewById(R.id.choose_lan_txt);
            currentLanView = itemView.findViewById(R.id.curr_lan);
            moreView = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Caches the switch row's views. layout is the inner container whose params drive the row's
     * collapsed or expanded size.
     */
    public static class OtherSettingViewHolder extends RecyclerView.ViewHolder {
        private View root;
        RelativeLayout layout;
        private TextView titleView;
        private TextView descView;
        private Switch switchView;

        public OtherSettingViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            layout = itemView.findViewById(R.id.layout_1);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            switchView = itemView.findViewById(R.id.switch_onoff);
        }
    }
}

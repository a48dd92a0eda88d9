/*
 * Shows a mixed list of timer rows in a RecyclerView, each drawn either as a titled row with an
 * on/off switch or as a row with a rate, a zero-padded time and a status text. getItemViewType
 * maps each item's own numeric type to one of two layouts. onCreateViewHolder inflates the
 * matching layout into a holder, and onBindViewHolder hands that holder to the bind method for its
 * layout. User actions leave through two listener interfaces set by the owner: switch flips go to
 * OnTimeSwitchListener, and taps on the rate area or the time go to OnRateItemListener. The
 * adapter only reads item data and does not change it.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalRateItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeLightSwitchItem;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

public class TimeLightSwitchAdapter extends RecyclerView.Adapter {
    /**
     * Untyped list in which every element must be an IOT4NormalTimeLightSwitchItem, because
     * getItemViewType and both bind methods cast to that type.
     */
    private List items;
    private Context context;
    private OnRateItemListener rateListener;
    private OnTimeSwitchListener switchListener;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; they are
     * separate from the item's own type numbers.
     */
    private final int TYPE_TIME = 0;
    private final int TYPE_RATE = 1;

    /**
     * Receives taps on a rate row, with the item that was bound when the row's click handlers were
     * last set.
     */
    public interface OnRateItemListener {
        void onRateClick(IOT4NormalRateItem item);

        void onTimeClick(IOT4NormalRateItem item);

    }

    /**
     * Receives user flips of a time row's switch, with the new checked state first.
     */
    public interface OnTimeSwitchListener {
        void onSwitchChanged(boolean check, IOT4NormalTimeItem item);
    }

    public TimeLightSwitchAdapter(Context context) {
        this.items = new ArrayList();
        this.context = context;
    }

    /**
     * Stores the given list by reference and triggers no refresh, so the caller notifies the
     * adapter after replacing the list.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setRateListener(OnRateItemListener listener) {
        this.rateListener = listener;
    }

    public void setSwitchListener(OnTimeSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no position is ever requested for binding.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item types 0 and 2 give the switch layout and 1 and 3 give the rate layout. Any other
        // value, for example 5, falls back to the switch layout.
        IOT4NormalTimeLightSwitchItem item = (IOT4NormalTimeLightSwitchItem) this.items.get(position);
        if (item.getType() == 0 || item.getType() == 2) {
            return TYPE_TIME;
        } else if (item.getType() == 3 || item.getType() == 1) {
            return TYPE_RATE;
        } else {
            return TYPE_TIME;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than on the view type; a holder of neither class
        // is left as it is.
        if ((holder instanceof TimeViewHolder) == true) {
            this.bindTimeItem((TimeViewHolder) holder, position);
        } else if ((holder instanceof RateViewHolder) == true) {
            this.bindRateItem((RateViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TIME) {
            View itemView = this.inflateItemView(R.layout.item_iot4normal_timelightswitch_time);
            return new TimeViewHolder(itemView);
        } else if (viewType == TYPE_RATE) {
            View itemView = this.inflateItemView(R.layout.item_iot4normal_timelightswitch_rate);
            return new RateViewHolder(itemView);
        }
        // Reached only for a view type other than TYPE_TIME or TYPE_RATE, which getItemViewType
        // never returns.
        return null;
    }

    private View inflateItemView(int layout) {
        View itemView = View.inflate(this.context, layout, null);
        return itemView;
    }

    private void bindTimeItem(TimeViewHolder holder, int position) {
        IOT4NormalTimeLightSwitchItem i = (IOT4NormalTimeLightSwitchItem) this.items.get(position);
        // A switch-layout row whose item is not an IOT4NormalTimeItem returns here without
        // updating the holder.
        if ((i instanceof IOT4NormalTimeItem) == false) {
            return;
        }
        IOT4NormalTimeItem item = (IOT4NormalTimeItem) i;

        // theme support
        if (AppConfig.customTheme == true) {
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
            holder.description.setTextColor(WAApplication.appResources.getColor(R.color.color_B3B5B7));
            holder.title.setTextColor(ThemeColors.shadowColor);
        }

        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());

        // The track is tinted with a checked-state list built from the hint and accent colors. If
        // no list is built, the plain drawable is used, and if tinting yields null the track is
        // left unchanged.
        Drawable thumbDrawable = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "global_switch_track");
        ColorStateList list = ResourceUtils.checkedColorList(ThemeColors.hintTextColor, ThemeColors.accentColor);
        if (list != null) {
            Drawable drawable1 = ResourceUtils.tintDrawable(thumbDrawable, list);
            if (drawable1 != null) {
                holder.toggle.setTrackDrawable(drawable1);
            }
        } else {
            if (thumbDrawable != null) {
                holder.toggle.setTrackDrawable(thumbDrawable);
            }
        }

        // The checked state is set before the new listener is attached. A listener left from an
        // earlier bind still sees this change, but it ignores it through the isPressed check
        // below.
        holder.toggle.setChecked(item.isChecked());
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made by a touch are forwarded; programmatic changes, such as
                // setChecked during binding, are not pressed and stop here.
                if (buttonView.isPressed() == false) {
                    return;
                }
                if (switchListener != null) {
                    switchListener.onSwitchChanged(isChecked, item);
                }
            }
        });
    }

    private void bindRateItem(RateViewHolder holder, int position) {
        IOT4NormalTimeLightSwitchItem i = (IOT4NormalTimeLightSwitchItem) this.items.get(position);
        if ((i instanceof IOT4NormalRateItem) == false) {
            return;
        }
        IOT4NormalRateItem item = (IOT4NormalRateItem) i;

        // theme support
        if (AppConfig.customTheme == true) {
            holder.rootView.setBackgroundColor(Color.TRANSPARENT);
            holder.rate.setTextColor(WAApplication.appResources.getColor(R.color.color_B3B5B7));
            holder.time.setTextColor(ThemeColors.shadowColor);
            holder.status.setTextColor(ThemeColors.accentColor);
        }

        holder.rate.setText(item.getRate());
        // Hour and minute are each zero-padded to two digits, so hour 7 and minute 5 show as
        // 07:05.
        holder.time.setText(String.format("%02d", item.getHour()) + ":" + String.format("%02d", item.getMintue()));
        holder.status.setText(item.getApm());

        // A tap anywhere in the rate area reports onRateClick, and a tap on the time text reports
        // onTimeClick, each with this row's item. With no listener set, the tap is dropped.
        holder.rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateListener != null) {
                    rateListener.onRateClick(item);
                }
            }
        });

        holder.time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateListener != null) {
                    rateListener.onTimeClick(item);
                }
            }
        });
    }

    /**
     * Caches the switch layout's title, description and switch, plus the root view that the theme
     * code colors.
     */
    public class TimeViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView title, description;
        private Switch toggle;

        public TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.title = itemView.findViewById(R.id.tv_title);
            this.description = itemView.findViewById(R.id.tv_desc1);
            this.toggle = itemView.findViewById(R.id.switch_onoff);
        }
    }

    /**
     * Caches the rate layout's three texts and the clickable rate area.
     */
    public class RateViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView rate, time, status;
        private LinearLayout rateLayout;

        public RateViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.rate = itemView.findViewById(R.id.tv_rate);
            this.rateLayout = itemView.findViewById(R.id.tv_rate_layout);
            this.time = itemView.findViewById(R.id.tv_time);
            this.status = itemView.findViewById(R.id.tv_status);
        }
    }
}

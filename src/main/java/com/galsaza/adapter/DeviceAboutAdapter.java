/*
 * Builds the rows of a device information list from DeviceListItem objects. For each position
 * getView inflates a new row, choosing the layout from itemType first and groupType second, and
 * fills one holder with the same set of child views. It then binds title and value, applies
 * colours and the status arrow or update icon, and styles the switch. Per-type blocks decide which
 * of arrow, content text and switch stay visible and attach handlers. Those handlers forward
 * events to one of four listener fields. Each field is set through its own setter, is read only
 * when an event fires, and is cleared together by clearListeners. Status rows also read the
 * globally selected device from WAApplication.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListItem;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class DeviceAboutAdapter extends BaseAdapter
{
    /**
     * Raw list whose elements getView casts to DeviceListItem.
     */
    List          items                = new ArrayList();
    private Context       context;
    /**
     * Forwards raw checked changes from rows of type 18.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Receives taps on the type 19 switch through handleSwitchClick.
     */
    private OnSwitchClickListener clickListener;
    /**
     * Receives type 21 switch changes and type 10 arrow or row taps.
     */
    private OnSwitchToggleListener listener;
    // never changed here, so the item of type 18 always starts unchecked
    private boolean checked = false;
    
    public DeviceAboutAdapter(Context context)
    {
        this.context = context;
    }
    
    /**
     * CompoundButton toggles itself before its click listener runs, so isChecked here is already
     * the state after the tap.
     */
    private void handleSwitchClick(DeviceListItem item, View view)
    {
        if(null != this.clickListener)
        {
            Switch sw = (Switch) view;
            this.clickListener.onClick2(sw, sw.isChecked(), item);
        }
    }
    
    public List getItems()
    {
        return items;
    }
    
    /**
     * Replaces the list and notifies at once, so the ListView rebuilds its rows.
     */
    public void setItems(List items)
    {
        this.items = items;
        this.notifyDataSetChanged();
    }
    
    /**
     * Nulls all four listener slots. Every handler checks its slot for null when it fires, so rows
     * already on screen stop forwarding events instead of failing.
     */
    public void clearListeners() {
        listener = null;
        switchListener = null;
        clickListener = null;
        checkedChangeListener = null;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is not used: every call inflates a fresh row. Handlers attached below
        // therefore never carry over to another position. hintView is looked up only in the type
        // 19 layout and stays null in the others.
        View localView;
        DeviceAboutViewHolder holder;
        final DeviceListItem item = (DeviceListItem) this.items.get(position);
        
        // automatic upgrade setting
        if (item.itemType == 19)
        {
            holder = new DeviceAboutViewHolder();
            View reNameView = LayoutInflater.from(this.context)
                                            .inflate(R.layout.item_about_device_silenceupgrade_setting,
                                                     null);
            holder.nameView = (TextView) reNameView.findViewById(R.id.vName);
            holder.hintView = (TextView) reNameView.findViewById(R.id.txt_hint_autoupgrade);
            holder.contentView = (TextView) reNameView.findViewById(R.id.vContent);
            holder.moreView = (ImageView) reNameView.findViewById(R.id.vMore);
            holder.switchView = (Switch) reNameView.findViewById(R.id.onOff);
            holder.container = (ViewGroup) reNameView.findViewById(R.id.rl_container);
            localView = reNameView;
        }
        // Wi-Fi password item
        else if(item.itemType == 10)
        {
            holder = new DeviceAboutViewHolder();
            View reNameView = LayoutInflater.from(this.context)
                                            .inflate(R.layout.item_about_device_wifipass,
                                                     null);
            holder.nameView = (TextView) reNameView.findViewById(R.id.vName);
            holder.contentView = (TextView) reNameView.findViewById(R.id.vContent);
            holder.moreView = (ImageView) reNameView.findViewById(R.id.vMore);
            holder.switchView = (Switch) reNameView.findViewById(R.id.onOff);
            holder.container = (ViewGroup) reNameView.findViewById(R.id.rl_container);
            localView = reNameView;
        }
        else
        {
            // group title
            if(item.groupType == 30)
            {
                holder = new DeviceAboutViewHolder();
                View reNameView = LayoutInflater.from(this.context)
                                                .inflate(R.layout.item_about_device_group_title,
                                                         null);
                holder.nameView = (TextView) reNameView.findViewById(R.id.vName);
                holder.contentView = (TextView) reNameView.findViewById(R.id.vContent);
                holder.moreView = (ImageView) reNameView.findViewById(R.id.vMore);
                holder.switchView = (Switch) reNameView.findViewById(R.id.onOff);
                holder.container = (ViewGroup) reNameView.findViewById(R.id.rl_container);
                localView = reNameView;
            }
            // bottom row of a group
            else if(item.groupType == 28)
            {
                holder = new DeviceAboutViewHolder();
                View reNameView = LayoutInflater.from(this.context).inflate(R.layout.item_about_device_bottom, null);
                holder.nameView = (TextView) reNameView.findViewById(R.id.vName);
                holder.contentView = (TextView) reNameView.findViewById(R.id.vContent);
                holder.moreView = (ImageView) reNameView.findViewById(R.id.vMore);
                holder.switchView = (Switch) reNameView.findViewById(R.id.onOff);
                holder.container = (ViewGroup) reNameView.findViewById(R.id.rl_container);
                localView = reNameView;
            }
            // top or normal row of a group
            else if(item.groupType == 27 || item.groupType == 29)
            {
                holder = new DeviceAboutViewHolder();
                View reNameView = LayoutInflater.from(this.context).inflate(R.layout.item_about_device_top_or_normal, null);
                holder.nameView = (TextView) reNameView.findViewById(R.id.vName);
                holder.contentView = (TextView) reNameView.findViewById(R.id.vContent);
                holder.moreView = (ImageView) reNameView.findViewById(R.id.vMore);
                holder.switchView = (Switch) reNameView.findViewById(R.id.onOff);
                holder.container = (ViewGroup) reNameView.findViewById(R.id.rl_container);
                localView = reNameView;
            }
            else
            {
                holder = new DeviceAboutViewHolder();
                View reNameView = LayoutInflater.from(this.context).inflate(R.layout.item_about_device,
                                                                            null);
                holder.nameView = (TextView) reNameView.findViewById(R.id.vName);
                holder.contentView = (TextView) reNameView.findViewById(R.id.vContent);
                holder.moreView = (ImageView) reNameView.findViewById(R.id.vMore);
                holder.switchView = (Switch) reNameView.findViewById(R.id.onOff);
                holder.container = (ViewGroup) reNameView.findViewById(R.id.rl_container);
                localView = reNameView;
                localView.setTag(holder);
            }
        }
        
        // value may be null, because the type 10 block checks it for null; setText then shows an
        // empty string.
        holder.nameView.setText(item.title);
        holder.contentView.setText(item.value);
        
        // long values of type 4 get a smaller font
        if (!TextUtils.isEmpty(item.value) && item.itemType == 4)
        {
            // Example: a 25-character value drops to font_12, given in pixels because getDimension
            // returns pixels, while a 24-character value keeps its layout size.
            if (item.value.length() > 24)
            {
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                               WAApplication.appResources.getDimension(R.dimen.font_12));
            }
        }
        
        // group header row
        if (item.itemType == -1)
        {
            if(AppConfig.useNewTheme)
            {
                holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.color_14272d));
               
                holder.nameView.setTextColor(ThemeColors.accentColor);
            }
            else
            {
                holder.container.setBackgroundColor(this.context.getResources()
                                                                .getColor(R.color.deviceinfo_group_bg));
                holder.nameView.setTextColor(this.context.getResources()
                                                         .getColor(R.color.deviceinfo_groupname_color));
            }
            holder.contentView.setTextColor(this.context.getResources()
                                                        .getColor(R.color.deviceinfo_groupname_color));
        }
        else
        {
            if(AppConfig.useNewTheme)
            {
                holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.transparent));
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.gray));
            }
            else
            {
                holder.container.setBackgroundColor(this.context.getResources().getColor(R.color.white));
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
            }
            holder.contentView.setTextColor(this.context.getResources().getColor(R.color.gray));
        }
        
        holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        holder.contentView.setTextColor(context.getResources().getColor(R.color.white));
        holder.container.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        
        // Arrow and switch start hidden; the status check and the per-type blocks below turn on
        // only what each row needs.
        holder.moreView.setVisibility(View.GONE);
        holder.switchView.setVisibility(View.GONE);
        
        // Status 0 keeps the arrow hidden. Any other status shows it, and status 2 also swaps in
        // an icon based on the device's state.
        if (item.status == 0)
        {
            holder.moreView.setVisibility(View.GONE);
        }
        else
        {
            holder.moreView.setVisibility(View.VISIBLE);
            
            // firmware update indicator
            if (item.status == 2)
            {
                // A status 2 row requires a selected device with devStatus and devInfoExt set,
                // since both are dereferenced without checks.
                DeviceItem deviceitem = WAApplication.instance.selectedDevice;
                // The backup error icon takes priority and is always shown; the update icon is
                // used only when no build backup is reported.
                if (deviceitem.devStatus
                    .isBuildBackup()) {
                    holder.moreView.setImageResource(R.drawable.icon_build_backup_error);
                    holder.moreView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.moreView.setImageResource(R.drawable.icon_dev_update_new);
                    if(AppConfig.useNewTheme)
                    {
                        int skinColor = ThemeColors.accentColor;
                        // The default icon is used as is, otherwise it is tinted with the accent
                        // colour. If the lookup returns null, the plain update drawable set just
                        // before stays.
                        Drawable d = AppConfig.useDefaultIcon ?
                                ResourceUtils.getDrawable("device_update") :
                                ResourceUtils.getTintedDrawable("device_update", skinColor);
                        if (d != null)
                            holder.moreView.setImageDrawable(d);
                    }
                    // With any flag other than 1 the icon is INVISIBLE rather than GONE, so it
                    // still keeps its space in the row.
                    if (deviceitem.devInfoExt.getVerUpdateFlag() == 1)
                        holder.moreView.setVisibility(View.VISIBLE);
                    else
                        holder.moreView.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Every row's switch is styled, even when it stays hidden. The track is tinted with a
        // state list made from the subtext and accent colours. If no list is built the track stays
        // untinted, and if no drawable loads the switch keeps its own track.
        if (null != holder.switchView)
        {
            holder.switchView.setBackground(null);
            int skinColor = ThemeColors.accentColor;
            holder.switchView.setThumbResource(R.drawable.global_switch_thumb);
            Drawable trackDrawable = ResourceUtils.loadDrawable(WAApplication.instance,0,"global_switch_track");
            ColorStateList temp = ResourceUtils.createColorStateList(ThemeColors.subtextColor, skinColor);
            if (temp != null)
            {
                trackDrawable = ResourceUtils.applyTintList(trackDrawable, temp);
            }
            if (trackDrawable != null)
                holder.switchView.setTrackDrawable(trackDrawable);
        }
        // switch items; type 15 shows the inverted value
        if(    item.itemType == 14
            || item.itemType == 15)
        {
            holder.moreView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            // The switch is handed the arrow's own LayoutParams object, so both views share it and
            // its width_10 right margin.
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.moreView.getLayoutParams();
            params2.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
            holder.switchView.setLayoutParams(params2);
            // Example: type 14 is checked for "1" and for anything other than "0"; type 15 is
            // checked only for "0", so "1" shows it off. value must be non-null here.
            boolean value = true;
            if(item.itemType == 14)
            {
                value = !item.value.equalsIgnoreCase("0");
            }
            else
            {
                value = item.value.equalsIgnoreCase("0") ? true : false;
            }
            // The state is set before the listener is attached, so binding does not report a
            // change.
            holder.switchView.setChecked(value);
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // The listener gets the switch's own state, so for type 15 the boolean is the
                    // inverse of what value holds.
                    if(null != switchListener)
                    {
                        switchListener.onChecked((Switch)buttonView, isChecked, item);
                    }
                }
            });
        }
        
        if( item.itemType == 21)
        {
            holder.moreView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.moreView.getLayoutParams();
            params2.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
            holder.switchView.setLayoutParams(params2);
            // Only "0" means off; any other value, including "2", shows the switch on.
            if(item.value.equals("0")){
                holder.switchView.setChecked(false);
            }else{
                holder.switchView.setChecked(true);
            }
            // The flag lives on the item, so it is true by the time any change can reach the
            // listener below, and it stays true for later binds.
            item.initialized = true;

            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // a change before the item is initialized only marks it as initialized
                    if(item.initialized)
                    {
                        if(null != listener)
                        {
                            listener.onToggle((Switch)buttonView, isChecked, item);
                        }
                    } else
                    {
                        item.initialized = true;
                    }
                }
            });
        }

        if(item.itemType == 19)
        {
            // hintView exists only in the type 19 layout; the null check keeps this safe if that
            // layout lacks the view.
            final TextView txtHintStandby = holder.hintView;
            if(txtHintStandby!=null){
                txtHintStandby.setText(ResourceUtils.getString("devicelist_The_speaker_will_upgrade_automatically"));
            }
            holder.moreView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.moreView.getLayoutParams();
            params2.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
            holder.switchView.setLayoutParams(params2);
            // Unlike type 21, only "1" means on here; any other value, "2" included, shows the
            // switch off.
            if(item.value.equals("1")){
                holder.switchView.setChecked(true);
            }else{
                holder.switchView.setChecked(false);
            }

            // A click listener rather than a checked-change listener, so only user taps are
            // reported and setChecked during binding is not.
            holder.switchView.setOnClickListener(view -> {
                handleSwitchClick(item, view);
            });

        }
        
        if(    item.itemType == 10)
        {
            // content2 is looked up on the row itself and is expected in the type 10 layout.
            // hotspotState must be non-null for the checks below.
            TextView detailView = (TextView)localView.findViewById(R.id.content2);
            
            if(!item.hotspotState.equalsIgnoreCase("0"))
            {
                holder.moreView.setVisibility(View.GONE);
                detailView.setText(ResourceUtils.getString("devicelist_The_hotspot_will_be_hidden_when_the_speaker_is_connected_to_the_home_LAN__and_will_visible_again_if_"));
            } else {
                holder.moreView.setVisibility(View.VISIBLE);
                detailView.setText(String.format(ResourceUtils.getString("devicelist_To_Connect_Using_Wi_Fi_n1__Choose____in_your_Wi_Fi_settings_on_your_device_or_computer__n2__Enter_th"),
                                                 item.password));
            }
            holder.contentView.setVisibility(View.VISIBLE);
            holder.switchView.setVisibility(View.GONE);
            // Changes the arrow's own params object in place, so its right margin becomes
            // width_10.
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.moreView.getLayoutParams();
            params2.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
            String offNsTR  =ResourceUtils.getString("devicelist_OFF");
            String itemValue = item.value;
            // Computed once per bind and captured by both click handlers, so each tap reports the
            // state seen when the row was bound. The switch argument is null because this row has
            // no active switch.
            final boolean isOff;
            if (itemValue != null){
                isOff = itemValue.toUpperCase().contains(offNsTR);
            }else{
                isOff = false;
            }
          
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onToggle(null, isOff, item);
                    }
                }
            });
            
            // The whole row is clickable only when hotspotState is "0", the same case in which the
            // arrow is shown.
            if(item.hotspotState.equalsIgnoreCase("0"))
            {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != listener)
                        {
                            listener.onToggle(null, isOff, item);
                        }
                    }
                });
            }
        }
        else if(item.itemType == 18) {
            holder.moreView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            // Here the switch's own params are changed in place rather than shared with the arrow.
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.switchView.getLayoutParams();
            params2.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
            // Each bind sets the state from the checked field, not from the item, so a toggle on
            // screen is not restored after the row is rebuilt.
            holder.switchView.setChecked(checked);
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(null != checkedChangeListener) {
                        checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            });
        }
            
        // Types 11 and 9 show the arrow whatever their status; this runs last, so it overrides the
        // GONE set earlier.
        if (item.itemType == 11)
        {
            holder.moreView.setVisibility(View.VISIBLE);
        }
        
        if (item.itemType == 9)
        {
            holder.moreView.setVisibility(View.VISIBLE);
        }
        
        DeviceItem deviceitem = WAApplication.instance.selectedDevice;
        
        return localView;
    }
    
    /**
     * Used only by rows of type 18.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        this.checkedChangeListener = listener;
    }
    
    /**
     * Filled in each layout branch; hintView is set only by the type 19 layout.
     */
    class DeviceAboutViewHolder
    {
        public TextView  nameView;
        public TextView  hintView;
        public TextView  contentView;
        public ImageView moreView;
        public Switch    switchView;
        public ViewGroup container;
    }
    
    /**
     * Called for type 21 with the Switch and its new state, and for type 10 with a null Switch and
     * the isOff value captured at bind time.
     */
    public interface OnSwitchToggleListener
    {
        public abstract void onToggle(Switch sw, boolean checked, DeviceListItem item);
    }
    
    public void setToggleListener(OnSwitchToggleListener listener)
    {
        this.listener = listener;
    }
    
    private OnSwitchCheckedListener switchListener = null;
    
    public interface OnSwitchCheckedListener
    {
        public abstract void onChecked(Switch sw, boolean checked, DeviceListItem item);
    }
    
    /**
     * Replaces the listener for type 14 and 15 switches; passing null stops those rows from
     * reporting.
     */
    public void setSwitchListener(OnSwitchCheckedListener onLedChangedListener)
    {
        switchListener = onLedChangedListener;
    }
    
    /**
     * Called for type 19 with the switch's state after the tap.
     */
    public interface OnSwitchClickListener
    {
        public abstract void onClick2(Switch sw, boolean checked, DeviceListItem item);
    }
    
    public void setClickListener(OnSwitchClickListener listener)
    {
        clickListener = listener;
    }
}

/*
 * Builds rows for the input-mode switching menu from MenuSlideItem entries, drawing the
 * switch-mode group items. Each row maps its type string to a mode number and a highlighted icon.
 * It then compares the menu bar's current mode type, read from the shared MenuSlideModel singleton
 * on every bind, to choose one of three looks. The back-mode look applies when the current mode
 * equals the back mode, the highlighted look when it equals the row's number, and a dimmed look
 * otherwise. Group ordinals serve as view types, and separator rows are disabled.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menubar.MenuBarModel;
import com.galsaza.model.menuslide.MenuSlideModel;

import java.util.List;

public class MenuSwitchModeAdapter extends BaseAdapter {
    Context context;

    List items;

    int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public MenuSwitchModeAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        // Must be set through setItems before the widget asks for a count, because size is read
        // without a null check.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MenuSlideItem item = (MenuSlideItem) items.get(position);
        return item.slideGroup.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuSlideItem item = (MenuSlideItem) items.get(position);
        if(item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {

            return buildView(item, position, convertView, parent);
        }

        return null;
    }

    private View buildView(MenuSlideItem item, final int position, View v, ViewGroup parent) {
        SwitchModeViewHolder holder = null;
        // A fresh row looks up the icon, the title and the switch-mode marker once and stores them
        // in the tag. A recycled row reuses them, which is why every branch below sets the
        // background, alpha, text color and marker visibility again.
        if (v == null) {
            holder = new SwitchModeViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_menu_slide_switchmode, null);
            holder.icon = (ImageView) v.findViewById(R.id.vicon);
            holder.title = (TextView) v.findViewById(R.id.vtitle);
            holder.switchModeIcon = (ImageView) v.findViewById(R.id.vswitchmode);

            v.setTag(holder);
        } else {
            holder = (SwitchModeViewHolder) v.getTag();
        }

        bindView(holder, item);

        // Read on each bind, so a mode change appears once the rows are rebuilt.
        MenuBarModel mbm = MenuSlideModel.getInstance().getMenuBar();
        int nCurModeType = mbm.getCurrentModeType();
        int nCurModeType_back = mbm.getBackModeType();
        // unknown types keep the back value, so they never show as selected
        int currentType = nCurModeType_back;
        // Stays 0 for types with no branch. Such rows never reach the highlighted branch that uses
        // it: their currentType equals the back value, so either the first branch matches or
        // neither does.
        int iconID = 0;

        String modetype = item.type;

        if (modetype.equals("plm_line-in")) {
            currentType = 1;
            iconID = R.drawable.icon_menu_interf_bp;
        } else if (modetype.equals("plm_bluetooth")) {
            currentType = 2;
            iconID = R.drawable.icon_menu_bt_p;
        } else if (modetype.equals("plm_udisk") || modetype.equals("plm_ext_usb") || modetype.equals("plm_pc_usb")) {
            currentType = 3;
            iconID = R.drawable.icon_menu_usb_p;
        } else if (modetype.equals("plm_tfcard")) {
            currentType = 9998;
            iconID = R.drawable.icon_menu_tf_pressed;
        } else if (modetype.equals("plm_rca")) {
            currentType = 5;
            iconID = R.drawable.icon_menu_rcaf;
        } else if (modetype.equals("plm_optical")) {
            currentType = 4;
            iconID = R.drawable.icon_menu_interf_ap;
        } else if (modetype.equals("plm_coaxial")) {
            currentType = 6;
            iconID = R.drawable.sourcemanage_sourcehome_037_selected;
        } else if(modetype.equals("plm_xlr")){
            currentType = 9;
            iconID = R.drawable.sourcemanage_sourcehome_035_selected;
        }
        else if (modetype.equals("PLM_HDMI")) {
            // The HDMI icon depends on the current device's project; with no current device the
            // standard icon is used.
            currentType = 10;
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null && DeviceProperty.DevicePropertyChecks.hasAltHdmiIcon(device.project)) {
                iconID = R.drawable.sourcemanage_sourcehome_043_selected_muzo2;
            } else {
                iconID = R.drawable.sourcemanage_sourcehome_043_selected;
            }
        } else if (modetype.equals("plm_phono")) {
            currentType = 16;
            iconID = R.drawable.sourcemanage_sourcehome_049_selected;
        } else if (modetype.equals("plm_optical2")) {
            // The second optical and coaxial inputs reuse the first ones' icons but have their own
            // mode numbers, so only the row whose number matches lights up.
            currentType = 18;
            iconID = R.drawable.icon_menu_interf_ap;
        } else if (modetype.equals("plm_coaxial2")) {
            currentType = 19;
            iconID = R.drawable.sourcemanage_sourcehome_037_selected;
        } else if(modetype.equals("plm_arc")) {
            currentType = 22;
            iconID = R.drawable.selector_icon_menu_arc;
        }else if(modetype.equals("DAB")) {
            currentType = 17;
            iconID = R.drawable.sourcemanage_sourcehome_radio_selected;
        }

        // Example: with current 2 and back 2, every row takes this look. With current 2 and back
        // 0, the bluetooth row (2) goes to the highlighted branch and the rest fall to the dimmed
        // one.
        if (nCurModeType == nCurModeType_back) {
            //如果是背景背景未选中状态
            v.setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
            holder.icon.setImageResource(item.iconID);
            holder.icon.setAlpha(0.5F);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            holder.switchModeIcon.setVisibility(View.INVISIBLE);
            // The cloud-play type has no mode number of its own, so this is the only place it is
            // drawn at full opacity with the highlighted color.
            if(modetype.equals("PLM_CLOUD_PLAY")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_044_selected);
                holder.icon.setAlpha(1F);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                holder.switchModeIcon.setVisibility(View.VISIBLE);
            }
        } else if (nCurModeType == currentType) {

            //如果是选中状态
            v.setBackgroundResource(R.drawable.icon_menu_choosed_none);
            // iconID is the highlighted icon chosen above, while the other two branches use the
            // item's normal item.iconID.
            holder.icon.setImageResource(iconID);
            holder.icon.setAlpha(1F);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
            holder.switchModeIcon.setVisibility(View.VISIBLE);
        } else {

            // Half alpha, the plain icon and the unselected color mark an input that is not the
            // current one.
            holder.icon.setAlpha(0.5F);
            v.setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
            holder.icon.setImageResource(item.iconID);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            holder.switchModeIcon.setVisibility(View.INVISIBLE);
        }

        holder.switchModeIcon.setVisibility(View.INVISIBLE);

        return v;
    }

    private void bindView(SwitchModeViewHolder viewHolder, MenuSlideItem item) {
        // The null checks keep this binder safe for layouts that lack one of the views.
        if(viewHolder.icon != null) {
            viewHolder.icon.setImageResource(item.iconID);
        }

        if(viewHolder.title != null) {
            viewHolder.title.setText(item.title);
        }
    }

    @Override
    public int getViewTypeCount() {
        // One view type per group value, matching the ordinals returned by getItemViewType.
        return MenuSlideItem.EnumSlideGroup.values().length;
    }

    @Override
    public boolean isEnabled(int position) {

        // With no list set, this falls back to BaseAdapter, which treats every row as enabled.
        if (items != null) {
            MenuSlideItem item = (MenuSlideItem) items.get(position);
            if (item.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP)
                return false;
        }
        return super.isEnabled(position);
    }

    /**
     * Child views kept in the row's tag so a recycled row skips findViewById.
     */
    class SwitchModeViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView switchModeIcon;
    }
}

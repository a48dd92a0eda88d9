/*
 * Binds MainItem entries to rows that hold an icon, a name and an on/off Switch whose checked
 * state comes from item.bOpen. The Switch track is a named drawable, tinted with a colour list
 * built from ThemeColors.switchOnColor and the trackColor chosen in the constructor. Tapping the
 * switch passes the row position and the whole items list to OnSwitchChangeListener, which
 * LocalMusicMenuAdapter forwards as onSubItemClick. Layout, icon tinting and divider visibility
 * depend on AppConfig.muzoStyle.
 */
package app.localmusic.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.MainItem;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

public class SwitchMenuAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Raw list of MainItem. getView casts each element, and getCount treats a null list as empty.
     */
    private List items = new ArrayList();
    private Resources res = null;
    private OnSwitchChangeListener listener = null;

    public interface OnSwitchChangeListener {
        void onSwitchChanged(int pos, List items);
    }

    /**
     * Second colour for the track's ColorStateList. It defaults to ThemeColors.accentColor and is
     * replaced by a fixed parsed colour when muzoStyle is on.
     */
    int trackColor;

    public SwitchMenuAdapter(Context context) {
        this.context = context;
        res = WAApplication.instance.getResources();
        trackColor = ThemeColors.accentColor;
        if (AppConfig.muzoStyle) {
            trackColor = ThemeColors.selectedTextColor;
            trackColor = Color.parseColor("#30D158");
        }
    }

    /**
     * Returns the live list reference, which is the same list the switch callback passes out.
     */
    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setListener(SwitchMenuAdapter.OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwitchViewHolder holder = null;
        if (convertView == null) {
            holder = new SwitchViewHolder();
            // The layout is chosen when the view is inflated, so recycled rows keep whichever
            // layout was current at that time.
            int settingLayout = AppConfig.muzoStyle ? R.layout.item_localmenu_setting_muzo2 : R.layout.item_localmenu_setting;
            convertView = LayoutInflater.from(context).inflate(
                    settingLayout, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.vitem_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.nameView = (TextView) convertView.findViewById(R.id.vname);
            holder.toggle = (Switch) convertView.findViewById(R.id.vonoff);
            convertView.setTag(holder);
        } else {
            holder = (SwitchViewHolder) convertView.getTag();
        }

        final MainItem item = (MainItem) items.get(position);

        // toggle may be missing from the inflated layout, so the track is only styled when it
        // exists. A null tint leaves the track untinted, and a null drawable leaves the Switch's
        // current track in place.
        if (holder.toggle != null) {
            Drawable track = ResourceUtils.getNamedDrawable(WAApplication.instance, 0, "global_switch_track");
            int thumbColor = ThemeColors.switchOnColor;
            ColorStateList thumbTint = ResourceUtils.buildColorStateList(thumbColor, trackColor);
            if (thumbTint != null) {
                track = ResourceUtils.tintDrawable(track, thumbTint);
            }
            if (track != null) {
                holder.toggle.setTrackDrawable(track);
            }
        }

        holder.icon.setVisibility(View.VISIBLE);
        holder.nameView.setText(item.Name);

        // With muzoStyle the icon is shown as is. Otherwise every listed key also uses icon_ID
        // untinted, and any other key gets icon_ID tinted with ThemeColors.titleTextColor. For
        // example, key 22 shows the raw icon while key 21 shows it tinted.
        if (AppConfig.muzoStyle) {
            holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
        }else{
            switch (item.Key) {
                case 22:
                case 33:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 39:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 40:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 28:
                case 37:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 30:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 19:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 34:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 35:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 36:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 38:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 42:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                case 43:
                    holder.icon.setBackground(context.getResources().getDrawable(item.icon_ID));
                    break;

                default:
                    Drawable tinted = ResourceUtils.tintIconDrawable(WAApplication.instance,
                            context.getResources().getDrawable(item.icon_ID),
                            ThemeColors.titleTextColor);
                    // If tinting returns null, the icon keeps the background it had from the
                    // layout or a previous bind.
                    if (tinted != null) {
                        holder.icon.setBackground(tinted);
                    }
                    break;
            }
        }
        holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        holder.icon.setVisibility(View.VISIBLE);
        if(AppConfig.muzoStyle){
            holder.itemLayout.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_20_FFFFFF));
        }else{
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        if(AppConfig.muzoStyle){
            View divider = convertView.findViewById(R.id.vdivider);
            if(divider!=null){
                divider.setBackgroundColor(ThemeColors.titleTextColor);
                divider.setAlpha(0.1f);
                // Hides the divider only under the last row. With three items, positions 0 and 1
                // show it and position 2 does not.
                if(position>=items.size()-1){
                    divider.setVisibility(View.GONE);
                }else {
                    divider.setVisibility(View.VISIBLE);
                }
            }

        }
        // Resets the switch from the model on every bind. A tap flips the Switch on screen, but
        // unless the listener updates bOpen, the next bind restores the old state.
        holder.toggle.setChecked(item.bOpen);
        // The listener is replaced on each bind so the captured position matches the row. The
        // callback gets the whole list and must index it by position to find the tapped item.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSwitchChanged(position, items);
                }
            }
        });

        return convertView;
    }

    class SwitchViewHolder {
        public RelativeLayout itemLayout = null;
        public ImageView icon = null;
        public TextView nameView = null;
        public Switch toggle = null;
    }
}

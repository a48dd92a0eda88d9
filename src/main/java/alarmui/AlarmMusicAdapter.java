/*
 * Shows a list of MusicItem entries for picking alarm music, each row with a name and a source
 * subtitle. getView reuses rows through a ViewHolder, shows the subtitle only on the first entry
 * carrying a given id, and maps the item's source string to a label chosen by the app's UI style
 * flags. Colours, sizes and backgrounds are then set from the theme, with the custom theme and the
 * new UI style overriding the defaults.
 */
package alarmui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import jh.MusicItem;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;

public class AlarmMusicAdapter extends BaseAdapter {

    /**
     * Caches row views found once at inflation, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView subtitleView;
        RelativeLayout contentLayout;
    }

    private Context context;
    private ArrayList list = new ArrayList();
    private ArrayList items = new ArrayList();

    /**
     * Keeps the caller's list as is; getList returns that same list, so changes made by either
     * side show here.
     */
    public AlarmMusicAdapter(Context context, ArrayList list){
        this.context = context;
        this.list = list;
    }

    /**
     * Linear search for the first position whose item has this id; returns -1 if none does.
     */
    int indexOfId(int id) {
        for (int i = 0; i < list.size(); i++) {
            if( ((MusicItem)list.get(i)).getId()== id ) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList getList() {
        return list;
    }

    /**
     * Casts without checking, so every element of list must be a MusicItem.
     */
    int getIdAt(int position) {
        return ((MusicItem)list.get(position)).getId();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to reuse; otherwise the holder stored
        // as its tag is used.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.alarm_choose_music_item, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_choose_ble);
            holder.subtitleView = (TextView)convertView.findViewById(R.id.subtitle);
            holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.vcontent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        MusicItem item = (MusicItem)list.get(position);
        holder.nameView.setText(item.getName());
        // Holds only for the first entry with this id, so later duplicates hide their subtitle;
        // with ids 7, 7 only position 0 shows it.
        if (position == indexOfId(getIdAt(position))) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            // Sources are compared ignoring case. Preset songs, home media server items in the old
            // style and aux input in the new style with aux as a source each get their own label;
            // anything else is labelled as a music service, with "*" removed in the new style.
            if (item.getSource().equalsIgnoreCase("PresetSongs")) {
                if(AppConfig.newUiStyle) {
                    holder.subtitleView.setText(ResourceUtils.getString("mymusic_My_Music"));
                }else {
                    holder.subtitleView.setText(ResourceUtils.getString("alarm_Preset_Content"));
                }
            }else if(!AppConfig.newUiStyle&&item.getSource().equalsIgnoreCase("UPnPServer")) {
                holder.subtitleView.setText(ResourceUtils.getString("mymusic_Home_Music_Share"));
            }else if(AppConfig.newUiStyle && AppConfig.auxInAsSource &&item.getSource().equalsIgnoreCase("Aux in")) {
                holder.subtitleView.setText(ResourceUtils.getString("Source"));
            }else {
                if(AppConfig.newUiStyle) {
                    holder.subtitleView.setText(ResourceUtils.getString("setting_Music_Service_").replace("*",""));
                }else {
                    holder.subtitleView.setText(ResourceUtils.getString("alarm_Music"));
                }
            }
        } else {
            // Set explicitly so a recycled row that showed a subtitle hides it.
            holder.subtitleView.setVisibility(View.GONE);
        }

        // Defaults are set on every bind so a recycled row does not keep an earlier row's colours;
        // the custom theme branch below overrides them.
        holder.nameView.setTextColor(ThemeColors.shadowColor);
        holder.subtitleView.setTextColor(ThemeColors.shadowColor);
        holder.subtitleView.setBackgroundColor(WAApplication.appResources.getColor(R.color.percent_40_white));
        if(AppConfig.customTheme){
            holder.nameView.setTextColor(ThemeColors.titleTextColor);
            if(AppConfig.newUiStyle) {
                holder.subtitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_14));
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_16));
                // The cast requires the subtitle's parent in this layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.subtitleView.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_34);
                params.topMargin = WAApplication.appResources.getDimensionPixelOffset(R.dimen.width_12);
                holder.subtitleView.setLayoutParams(params);
                // Subtitle text is drawn at 55% of the title colour with no background, and the
                // row content is tinted at 4% of the same colour.
                holder.subtitleView.setTextColor(ResourceUtils.colorWithAlpha(0.55f,ThemeColors.titleTextColor));
                holder.subtitleView.setBackground(null);
                if(holder.contentLayout!=null){
                    holder.contentLayout.setBackgroundColor(ResourceUtils.colorWithAlpha(0.04f,ThemeColors.titleTextColor));
                }
            }else {
                holder.subtitleView.setTextColor(ThemeColors.titleTextColor);
                holder.subtitleView.setBackgroundColor(WAApplication.appResources.getColor(R.color.percent_40_white));
            }

        }
        return convertView;
    }
}

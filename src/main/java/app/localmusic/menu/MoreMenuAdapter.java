/*
 * Binds a group's MainItem sub-entries to item_localmenu_setting rows. Each row shows the item's
 * Name and hides the icon. Its Switch is used as a button: the more icon replaces its background.
 * Pressing that button reports the row position and its MainItem to OnMoreClickListener. Row
 * background and divider colours follow AppConfig.muzoStyle.
 */
package app.localmusic.menu;

import android.content.Context;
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

import config.AppConfig;

public class MoreMenuAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Raw list of MainItem. getView casts each element, and getCount treats a null list as empty.
     */
    private List items = new ArrayList();
    private OnMoreClickListener listener = null;

    public interface OnMoreClickListener {
        void onMoreClick(int pos, final MainItem item);
    }

    public MoreMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and does not notify the ListView.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if(items == null) return 0;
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
        MoreViewHolder holder = null;
        if(convertView == null) {
            holder = new MoreViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_localmenu_setting, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
            holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.vitem_layout);
            holder.title = (TextView)convertView.findViewById(R.id.vname);
            holder.moreButton = (Switch)convertView.findViewById(R.id.vonoff);
            convertView.setTag(holder);

        } else {
            holder = (MoreViewHolder)convertView.getTag();
        }
        // Colours are set on each bind because recycled rows keep their earlier state.
        holder.title.setTextColor(context.getResources().getColor(R.color.white));
        if(AppConfig.muzoStyle){
            holder.itemLayout.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_20_FFFFFF));
        }else{
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.content_bg));
        }
        if(AppConfig.muzoStyle) {
            View divider = convertView.findViewById(R.id.vdivider);
            if(divider!=null){
                divider.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_9B9B9B));
            }
        }
        holder.icon.setVisibility(View.GONE);
        final MainItem item = (MainItem) items.get(position);

        holder.title.setText(item.Name);
        // Only the background is set here. The Switch's checked state is never set or read, so its
        // on/off value carries no meaning.
        holder.moreButton.setBackgroundResource(R.drawable.icon_local_more_n);
        // A new listener is attached on each bind, so the captured position and item match the
        // row's current content. Keeping the old listener on a recycled view would report the item
        // that row showed before. A null listener makes the tap do nothing.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(listener != null) {
                    listener.onMoreClick(position, item);
                }
            }
        });

        return convertView;
    }

    class MoreViewHolder {
        RelativeLayout itemLayout = null;
        public ImageView icon = null;
        public TextView title = null;
        public Switch moreButton = null;
    }
}

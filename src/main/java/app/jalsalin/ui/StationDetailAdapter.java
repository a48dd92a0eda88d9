/*
 * Lists CustomRadioItem stations in the shared station-detail row layout, showing trackName over
 * trackArtist and loading artwork from trackTag. It highlights the row whose trackId the current
 * device plays. Listeners and like-button visibility are set before the row's data. Both clicks
 * pass the position together with the whole item list.
 */
package app.jalsalin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import config.ThemeColors;
import app.playitem.CustomRadioItem;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.List;

public class StationDetailAdapter extends BaseStationAdapter {
    private Fragment fragment;
    /**
     * This is null until setItems is called; getCount is zero then, so getItem and getView are not
     * reached.
     */
    private List items = null;

    public static class StationDetailHolder {

        public ImageView addToLikeButton;
        private TextView descView = null;
        private RelativeLayout descLayout = null;
        public View rootView;
        private ImageView iconView = null;
        private TextView titleView = null;
        private RelativeLayout titleLayout = null;
    }

    public StationDetailAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StationDetailHolder holder;
        if (convertView == null) {
            holder = new StationDetailHolder();
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.jalsalin_n_item_radiodetails, null);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.vtitlelayout);
            holder.descLayout = (RelativeLayout) convertView.findViewById(R.id.vdesclayout);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.descView = (TextView) convertView.findViewById(R.id.vdesc);
            holder.addToLikeButton = (ImageView) convertView.findViewById(R.id.add2like);
            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (StationDetailHolder) convertView.getTag();
        }

        // A tap on the like button goes to onItemClick4, and a tap anywhere else on the row goes
        // to onItemAction. Each listener field is read at tap time and skipped when null.
        holder.addToLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick4(position, items);
                }
            }
        });

        // In edit mode the button is INVISIBLE, not GONE, so it keeps its space.
        holder.addToLikeButton.setVisibility(this.editMode ? View.INVISIBLE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemActionListener != null) {
                    itemActionListener.onItemAction(position, items);
                }
            }
        });

        // These are set on every bind so recycled rows always show both the title and the
        // description block.
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.descLayout.setVisibility(View.VISIBLE);
        CustomRadioItem item = (CustomRadioItem) this.items.get(position);

        holder.titleView.setText(item.trackName);
        holder.descView.setText(item.trackArtist);

        // trackTag is the field used as the image URL here.
        loadAlbumImage(this.fragment, holder.iconView, item.trackTag);

        // Only the station id is compared, so any item whose trackId equals the playing StationID
        // is highlighted.
        if (isPlayingStation(item.trackId)) {
            holder.titleView.setTextColor(ThemeColors.selectedTextColor);
        } else {
            holder.titleView.setTextColor(ThemeColors.primaryTextColor);
        }
        holder.descView.setTextColor(ThemeColors.subtextColor);

        return convertView;
    }
}

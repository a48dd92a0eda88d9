/*
 * Lists LiveRadioItem shows with title, description and artwork, using the shared station-detail
 * row layout. The title is highlighted through the base isPlayingStation check on the item's
 * trackId. The like button reports its position and the show list to onItemClick4. A tap elsewhere
 * on the row reports them to onItemAction. Both listeners come from the base adapter.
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
import app.playitem.LiveRadioItem;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.List;

public class ShowAdapter extends BaseStationAdapter {
    private Fragment fragment;
    /**
     * This is null until setShows is called; getCount is zero then.
     */
    private List shows = null;

    public static class ShowHolder {
        public ImageView addToLikeButton;
        private TextView descView = null;
        private RelativeLayout descLayout = null;
        public  View rootView;
        private ImageView iconView = null;
        private TextView titleView = null;
        private RelativeLayout titleLayout = null;
    }

    public ShowAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setShows(List shows) {
        this.shows = shows;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.shows == null ? 0 : this.shows.size();
    }

    public Object getItem(int position) {
        return this.shows.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ShowHolder holder;
        if (convertView == null) {
            holder = new ShowHolder();
            // The row is inflated only for a new view; the holder tag saves the findViewById calls
            // when the row is recycled.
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
            holder = (ShowHolder) convertView.getTag();
        }

        LiveRadioItem item = (LiveRadioItem) this.shows.get(position);
        // Visibility is set on every bind so a recycled row always shows both the title and the
        // description.
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.descLayout.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.trackName);
        holder.descView.setText(item.description);

        // Highlighted when the current device plays the jalsaLin station with this trackId.
        if (isPlayingStation(item.trackId)) {
            holder.titleView.setTextColor(ThemeColors.selectedTextColor);
        } else {
            holder.titleView.setTextColor(ThemeColors.primaryTextColor);
        }
        holder.descView.setTextColor(ThemeColors.subtextColor);
        // imageUrl is loaded only while the fragment is attached to an activity, with the default
        // album drawable as placeholder and error image.
        loadAlbumImage(this.fragment, holder.iconView, item.imageUrl);

        // Listener fields are read at tap time, so setting them after binding still works. The
        // position is captured from this bind, and the recycled view's handlers are replaced on
        // each bind.
        holder.addToLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick4(position, shows);
                }
            }
        });
        // In edit mode the button is hidden but still takes its space, so the row layout does not
        // shift.
        holder.addToLikeButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(position, shows);
                }
            }
        });

        return convertView;
    }
}

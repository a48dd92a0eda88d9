/*
 * Adapter that binds a list of IHeartStationItem to grid cells, taking edit state, listeners, the
 * playing-station check and image loading from BaseStationAdapter. setItems replaces the list and
 * redraws; getView fills a cell and rebinds both click handlers on every call.
 */
package app.jalsalin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.List;

import app.playitem.IHeartStationItem;
import config.ThemeColors;

/**
 * Grid cells of one titled group of featured and live stations (IHeartStationItem): a tap plays
 * (itemActionListener), the like button opens the options (itemClickListener).
 */
public class PlayQueueAdder extends BaseStationAdapter {
    private final Fragment fragment;
    private List items = null;

    public PlayQueueAdder(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.jalsalin_n_item_radiodetails, null);
        }
        IHeartStationItem item = (IHeartStationItem) items.get(position);
        TextView titleView = convertView.findViewById(R.id.vtitle);
        TextView descView = convertView.findViewById(R.id.vdesc);
        titleView.setText(item.trackName);
        // The station that isPlayingStation matches by trackId is drawn in the selected colour,
        // every other one in the primary colour.
        titleView.setTextColor(isPlayingStation(item.trackId) ? ThemeColors.selectedTextColor : ThemeColors.primaryTextColor);
        descView.setText(item.subtitle);
        descView.setTextColor(ThemeColors.subtextColor);
        loadAlbumImage(fragment, (ImageView) convertView.findViewById(R.id.vicon), item.imageUrl);
        View likeButton = convertView.findViewById(R.id.add2like);
        // INVISIBLE rather than GONE keeps the button's space in edit mode, so cells keep the same
        // layout.
        likeButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        // Handlers are set again on every bind because a recycled view still holds the old
        // position; the lambdas capture position but read the items field at click time, so a list
        // swapped in between is the one passed on.
        likeButton.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick4(position, items);
            }
        });
        convertView.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onItemAction(position, items);
            }
        });
        return convertView;
    }
}

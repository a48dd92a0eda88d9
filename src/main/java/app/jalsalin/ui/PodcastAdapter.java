/*
 * Adapter that binds a list of PodcastInfo to grid cells; setData replaces the list and redraws,
 * and getView sets the title, loads the cover through BaseStationAdapter and attaches the tap
 * handler.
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

import app.playitem.PodcastInfo;
import config.ThemeColors;

/**
 * Grid cells of the podcasts of one category (PodcastInfo): cover and title; a tap goes to
 * itemActionListener with the position and the whole list.
 */
public class PodcastAdapter extends BaseStationAdapter {
    private final Fragment fragment;
    private List podcasts = null;

    public PodcastAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List podcasts) {
        this.podcasts = podcasts;
        notifyDataSetChanged();
    }

    public int getCount() {
        return podcasts == null ? 0 : podcasts.size();
    }

    public Object getItem(int position) {
        return podcasts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.jalsalin_n_item_radiodetails, null);
            // Every podcast cell hides the description and like button, so this is done only when
            // a view is inflated and recycled views keep it.
            convertView.findViewById(R.id.vdesclayout).setVisibility(View.GONE);
            convertView.findViewById(R.id.add2like).setVisibility(View.GONE);
        }
        PodcastInfo item = (PodcastInfo) podcasts.get(position);
        TextView titleView = convertView.findViewById(R.id.vtitle);
        titleView.setText(item.title);
        titleView.setTextColor(ThemeColors.primaryTextColor);
        loadAlbumImage(fragment, (ImageView) convertView.findViewById(R.id.vicon), item.imageUrl);
        // Set on each bind so a recycled view reports its new position; the listener gets that
        // position and the podcasts field as it is at tap time, not at bind time.
        convertView.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onItemAction(position, podcasts);
            }
        });
        return convertView;
    }
}

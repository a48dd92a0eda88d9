/*
 * Binds each ShowListBean into a reused track row, with a one-based position, an mm:ss duration
 * and a tap handler. The loadMoreEnabled flag decides whether the last row shows the more marker.
 * setLoadMoreEnabled redraws the list at once, so the marker follows the flag.
 */
package qqfmadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumShowListResult;

import java.util.List;
import java.util.Locale;

import config.ThemeColors;

/**
 * Rows of an album's shows: position, name and duration. A tap goes to the track click listener;
 * while more pages can follow, the last row carries the more marker.
 */
public class AlbumShowAdapter extends BaseAdapter {

    public interface OnTrackClickListener {
        void onTrackClick(int position, List items);
    }

    private final Context context;
    private List items;
    private OnTrackClickListener trackClickListener;
    /**
     * Starts true, so the last row shows the marker until the page turns it off.
     */
    private boolean loadMoreEnabled = true;

    public AlbumShowAdapter(Context context) {
        this.context = context;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnTrackClickListener(OnTrackClickListener listener) {
        trackClickListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // Redraws the list so the marker on the current last row appears or disappears at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_xmly_searchpage_track, null);
            convertView.findViewById(R.id.vicon).setVisibility(View.GONE);
            convertView.findViewById(R.id.vxmly_nickname).setVisibility(View.GONE);
            convertView.findViewById(R.id.vdetails).setVisibility(View.GONE);
        }
        AlbumShowListResult.ShowListBean item = (AlbumShowListResult.ShowListBean) items.get(position);
        TextView title = convertView.findViewById(R.id.vtitle);
        title.setText(item.getShow_name());
        title.setTextColor(ThemeColors.primaryTextColor);
        ((TextView) convertView.findViewById(R.id.vpos_tag)).setText(String.valueOf(position + 1));
        int seconds = item.getShow_duration();
        ((TextView) convertView.findViewById(R.id.vxmly_duration)).setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // Only the last row can show the marker, and only while loading more is enabled; every
        // other row hides it, which also clears it on recycled rows.
        convertView.findViewById(R.id.vxmly_more).setVisibility(loadMoreEnabled && position == getCount() - 1 ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(v -> {
            if (trackClickListener != null) {
                // Passes the whole list with the position, so the listener can queue from that
                // track onward.
                trackClickListener.onTrackClick(position, items);
            }
        });
        return convertView;
    }
}

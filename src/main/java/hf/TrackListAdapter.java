/*
 * Renders track rows with a cover, a title, an optional "artist - album" subtitle and a "more"
 * button, separated by a gray divider. Unlike the stream list, the title is colored only by the
 * inherited isPlaying check, the duration view is always hidden and a blank subtitle is hidden.
 * Taps on the row or on the "more" button go to the base class's listeners along with the position
 * and the whole entry list. setEntries swaps the data and notifies the view, and setLimit caps the
 * reported row count.
 */
package hf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

import config.ThemeColors;

public class TrackListAdapter extends AdapterListeners {

    private LayoutInflater inflater = null;

    private List entries;

    private Fragment fragment = null;

    /**
     * -1 leaves the count uncapped; only setLimit with a non-negative value changes it.
     */
    private int limit = -1;


    public TrackListAdapter(Fragment fragment) {

        super(fragment);

        inflater = LayoutInflater.from(WAApplication.instance);

        this.fragment = fragment;

    }


    @Override
    public int getCount() {

        // Example: 8 entries with limit 3 give 3, 2 entries with limit 3 give 2, and a null list
        // always gives 0.
        if (limit < 0)
            return entries != null ? entries.size() : 0;
        int result = 0;
        if (entries != null) {
            result = entries.size() > limit ? limit : entries.size();
        }
        return result;
    }


    @Override
    public Object getItem(int position) {

        return super.getItem(position);

    }


    @Override
    public long getItemId(int position) {

        return super.getItemId(position);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TrackViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.deezer_tracks_item, null);

            holder = new TrackViewHolder();

            holder.cover = (ImageView) convertView.findViewById(R.id.vimg);

            holder.title = (TextView) convertView.findViewById(com.youth.banner.R.id.title);

            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

            holder.duration = (TextView) convertView.findViewById(R.id.duration);

            holder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);

            // The divider is a plain View whose only change is its background color, set on each
            // bind.
            holder.divider = convertView.findViewById(R.id.vline);

            convertView.setTag(holder);

        } else {

            holder = (TrackViewHolder) convertView.getTag();

        }

        DeezerEntry entry = (DeezerEntry) entries.get(position);

        holder.title.setText(entry.title);
        // There is no stream check here, so an entry without streams still uses the normal title
        // color.
        if (isPlaying(entry))
            holder.title.setTextColor(ThemeColors.selectedTextColor);
        else
            holder.title.setTextColor(ThemeColors.titleTextColor);

        holder.subtitle.setTextColor(ThemeColors.hintTextColor);
        // With the artist "A" and the album "B" this gives "A - B", with only the album it gives "
        // - B", and with neither it gives an empty string.
        String subtitle = "";
        if (entry.artist != null)
            subtitle += entry.artist.title;
        if (entry.album != null)
            subtitle += " - " + entry.album.title;
        // A blank subtitle hides the view. Visibility is set in both branches because recycled
        // rows keep the previous item's state.
        if (StringUtils.isBlank(subtitle))
            holder.subtitle.setVisibility(View.GONE);
        else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitle);
        }

        // The duration view is hidden on every bind, so it never shows in this list.
        holder.duration.setVisibility(View.GONE);

        loadImage(fragment, getImageUrl(entry.images), holder.cover);

        holder.moreButton.setImageResource(R.drawable.select_lpms_item_more);
        // Listeners are reattached on every bind so that a recycled row's callbacks use the
        // current position.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreClickListener != null)
                    onMoreClickListener.onItemLongClick(position, entries);
            }
        });
        convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position, entries);
            }
        });
        // The separator color is looked up from resources on every bind rather than cached.
        holder.divider.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.vlist_sperator_gray));
        return convertView;

    }

    public List getEntries() {
        return entries;
    }

    /**
     * Negative limits are ignored, so a cap once set cannot be cleared back to -1 here.
     */
    public void setLimit(int limit) {
        if (limit < 0)
            return;
        this.limit = limit;
    }


    public void setEntries(List entries) {

        this.entries = entries;

        notifyDataSetChanged();

    }


    private class TrackViewHolder {

        ImageView cover;

        TextView title;

        TextView subtitle;

        TextView duration;

        ImageView moreButton;

        View divider;

    }

}

/*
 * Renders track rows that show a cover image, a title, an "artist - album" subtitle, a duration
 * and a "more" button. The title color follows the same rule as the numbered list: the selected
 * color while the inherited isPlaying check holds, otherwise the title color for entries with
 * streams and the hint color for those without. Row and "more" taps are forwarded to the base
 * class's listeners together with the position and the whole entry list. setEntries replaces the
 * data and notifies the view, and setLimit caps the reported row count.
 */
package hf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

import config.ThemeColors;

public class StreamTrackAdapter extends AdapterListeners {

    private LayoutInflater inflater = null;

    private List entries;

    /**
     * Kept so that loadImage can tie each cover load to this fragment.
     */
    private Fragment fragment = null;

    /**
     * -1 means uncapped, and a setLimit call with a non-negative value replaces it.
     */
    private int limit = -1;


    public StreamTrackAdapter(Fragment fragment) {

        super(fragment);

        inflater = LayoutInflater.from(WAApplication.instance);

        this.fragment = fragment;

    }

    /**
     * True only when the entry is non-null and its streams field is non-null; this decides between
     * the title and hint colors.
     */
    private boolean hasStreams(DeezerEntry entry) {
        if (entry == null)
            return false;
        if (entry.streams != null)
            return true;
        return false;
    }

    @Override
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        super.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setOnMoreClickListener(OnItemLongClickListener onMoreClickListener) {
        super.setOnMoreClickListener(onMoreClickListener);
    }

    @Override
    public int getCount() {

        // Example: 20 entries with limit 5 give 5, 2 entries with limit 5 give 2, and a null list
        // gives 0.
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

        TrackRowHolder holder = null;

        if (convertView == null) {

            // This layout is shared with TrackListAdapter but does not use the divider view.
            convertView = inflater.inflate(R.layout.deezer_tracks_item, null);

            holder = new TrackRowHolder();

            holder.cover = (ImageView) convertView.findViewById(R.id.vimg);

            holder.title = (TextView) convertView.findViewById(com.youth.banner.R.id.title);

            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

            holder.duration = (TextView) convertView.findViewById(R.id.duration);

            holder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);

            convertView.setTag(holder);

        } else {

            holder = (TrackRowHolder) convertView.getTag();

        }

        DeezerEntry entry = (DeezerEntry) entries.get(position);
        // Subtitle built from the parts present: artist "A" and album "B" give "A - B", album only
        // gives " - B", artist only gives "A", and neither gives an empty string that is still
        // shown.
        String subtitle = "";
        if (entry.artist != null)
            subtitle += entry.artist.title;
        if (entry.album != null)
            subtitle += " - " + entry.album.title;
        holder.title.setText(entry.title);
        if (isPlaying(entry))
            holder.title.setTextColor(ThemeColors.selectedTextColor);
        else
            holder.title.setTextColor(hasStreams(entry) ? ThemeColors.titleTextColor : ThemeColors.hintTextColor);
        holder.subtitle.setText(subtitle);
        holder.subtitle.setTextColor(ThemeColors.hintTextColor);
        holder.duration.setText(DlnaPlayerStatus.getTimeTotal(entry.duration));
        holder.duration.setTextColor(ThemeColors.hintTextColor);

        // Cover URL comes from the inherited getImageUrl over the entry's images, loaded through
        // the inherited loadImage.
        loadImage(fragment, getImageUrl(entry.images), holder.cover);

        holder.moreButton.setImageResource(R.drawable.select_lpms_item_more);
        // Listeners are reattached on every bind so that a recycled row reports its current
        // position.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreClickListener!= null)
                    onMoreClickListener.onItemLongClick(position, entries);
            }
        });
        convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position,entries);
            }
        });

        return convertView;

    }

    public List getEntries() {
        return entries;
    }

    /**
     * Negative values return early, so the cap can be changed but not removed through this method.
     */
    public void setLimit(int limit) {
        if (limit < 0)
            return;
        this.limit = limit;
    }


    /**
     * The list is held by reference, so the caller should call setEntries again after changing it.
     */
    public void setEntries(List entries) {

        this.entries = entries;

        notifyDataSetChanged();

    }


    private class TrackRowHolder {

        ImageView cover;

        TextView title;

        TextView subtitle;

        TextView duration;

        ImageView moreButton;

    }

}

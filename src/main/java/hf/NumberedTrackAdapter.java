/*
 * Renders a numbered track list in which each row shows a zero-padded index, a title, a duration
 * and a "more" button. The title color marks the row's state: the selected color when the
 * inherited isPlaying check holds, the title color when the entry has streams, and the hint color
 * otherwise. Row taps go to the base class's item-click listener and "more" taps go to its
 * more-click listener, each receiving the position and the whole entry list. Entries arrive
 * through setEntries, which notifies the view.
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

public class NumberedTrackAdapter extends AdapterListeners {

    private LayoutInflater inflater = null;

    private List entries;

    /**
     * This private field is never reassigned in this class, so it stays -1 and getCount reports
     * the full list size.
     */
    private int limit = -1;


    public NumberedTrackAdapter(Fragment fragment) {

        super(fragment);

        inflater = LayoutInflater.from(WAApplication.instance);

    }

    /**
     * Returns true only for a non-null entry whose streams field is non-null; the contents of
     * streams are not checked.
     */
    private boolean hasStreams(DeezerEntry entry) {
        if (entry == null)
            return false;
        if (entry.streams != null)
            return true;
        return false;
    }

    /**
     * Both overrides only delegate to the base class.
     */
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

        NumberedRowHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.deezer_tracks_item1, null);

            holder = new NumberedRowHolder();

            holder.number = (TextView) convertView.findViewById(R.id.vnum);

            holder.title = (TextView) convertView.findViewById(com.youth.banner.R.id.title);

            holder.duration = (TextView) convertView.findViewById(R.id.duration);

            holder.moreButton = (ImageView) convertView.findViewById(R.id.item_more);

            convertView.setTag(holder);

        } else {

            holder = (NumberedRowHolder) convertView.getTag();

        }

        DeezerEntry entry = (DeezerEntry) entries.get(position);

        // Numbering is 1-based and follows the row position, not any field of the entry.
        int num = position + 1;
        // Below 10 a zero is prefixed: position 0 shows "01", position 9 shows "10" and position
        // 99 shows "100".
        holder.number.setText(num < 10 ? ("0" + num) : (num + ""));
        holder.number.setTextColor(ThemeColors.titleTextColor);
        holder.title.setText(entry.title);
        // Playing takes priority over the stream check, so a playing entry without streams still
        // gets the selected color.
        if (isPlaying(entry))
            holder.title.setTextColor(ThemeColors.selectedTextColor);
        else
            holder.title.setTextColor(hasStreams(entry) ? ThemeColors.titleTextColor : ThemeColors.hintTextColor);
        // The raw duration is passed through DlnaPlayerStatus.getTimeTotal to produce the
        // displayed text.
        holder.duration.setText(DlnaPlayerStatus.getTimeTotal(entry.duration));
        holder.duration.setTextColor(ThemeColors.hintTextColor);

        holder.moreButton.setImageResource(R.drawable.select_lpms_item_more);
        // Both listeners are reattached on every bind so that a recycled row reports its current
        // position, not the position it was first created for.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreClickListener!= null)
                    onMoreClickListener.onItemLongClick(position, entries);
            }
        });
        // The background drawable is reapplied on every bind, including for recycled rows.
        convertView.setBackgroundResource(R.drawable.select_playing_item_bg);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!= null)
                    onItemClickListener.onItemClick(position, entries);
            }
        });
        return convertView;

    }

    public List getEntries() {
        return entries;
    }


    /**
     * The list reference is stored as given and the view is notified to redraw.
     */
    public void setEntries(List entries) {

        this.entries = entries;
        notifyDataSetChanged();
    }


    private class NumberedRowHolder {

        TextView number;

        TextView title;

        TextView duration;

        ImageView moreButton;

    }

}

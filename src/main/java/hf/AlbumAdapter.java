/*
 * Supplies album rows to an adapter view; each row shows a cover image, a title and an optional
 * track-count line. The caller hands over the list through setEntries, which stores it and asks
 * the view to redraw. setLimit caps how many rows are reported, and setShowTrackCount switches the
 * count line on or off. Each inflated row keeps its child views in an AlbumViewHolder stored as
 * the view's tag, so a recycled row skips the view lookups.
 */
package hf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class AlbumAdapter extends AdapterListeners {

    /**
     * Created once in the constructor from the application instance, not from the fragment.
     */
    private LayoutInflater inflater = null;

    /**
     * Stays null until setEntries; getView casts every element to DeezerEntry, so the list must
     * hold only those.
     */
    private List entries;

    private Fragment fragment = null;

    /**
     * Read on each getView, but setShowTrackCount does not notify the view, so visible rows change
     * only at the next redraw.
     */
    private boolean showTrackCount = false;

    /**
     * -1 means no cap, and getCount then reports the full list size.
     */
    private int limit = -1;


    public AlbumAdapter(Fragment fragment) {

        super(fragment);

        inflater = LayoutInflater.from(WAApplication.instance);

        this.fragment = fragment;

    }


    public List getEntries() {
        return entries;
    }

    @Override
    public int getCount() {

        // Worked cases: 10 entries with limit 4 give 4, 3 entries with limit 4 give 3, and a null
        // list gives 0 either way.
        if (limit < 0) {
            return entries == null ? 0 : entries.size();
        }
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

        AlbumViewHolder holder = null;

        // A view is inflated only when the adapter view offers no recycled row.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.deezer_album_item, null);

            holder = new AlbumViewHolder();

            holder.cover = (ImageView) convertView.findViewById(R.id.vimg);

            holder.title = (TextView) convertView.findViewById(com.youth.banner.R.id.title);

            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

            convertView.setTag(holder);

        } else {

            holder = (AlbumViewHolder) convertView.getTag();

        }

        DeezerEntry entry = (DeezerEntry) entries.get(position);

        holder.title.setText(entry.title);
        holder.title.setTextColor(ThemeColors.titleTextColor);

        // Text
        holder.subtitle.setTextColor(ThemeColors.hintTextColor);
        // Visibility is set in both branches because a recycled row keeps whatever state its
        // previous item left.
        if (showTrackCount)
        {
            holder.subtitle.setVisibility(View.VISIBLE);

            String string = ResourceUtils.getString(WAApplication.instance, 0, "deezer_Tracks");
            // The count comes first, then a space, then the lowercased resource string looked up
            // under the name deezer_Tracks.
            holder.subtitle.setText(entry.tracks+ " "+string.toLowerCase());
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }

        loadImage(fragment, getImageUrl(entry.images), holder.cover);

        // Only positions 0 and 1 get top padding of the width_3 dimension. Every other row is
        // reset to zero so that a recycled first row does not carry its padding along.
        if (position == 0 || position == 1) {
            convertView.setPadding(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_3), 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        // Forces the cover height to the inherited itemHeight; the cast requires the cover's
        // parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams)holder.cover.getLayoutParams();
        itemLayoutParams.height = itemHeight;
        holder.cover.setLayoutParams(itemLayoutParams);

        return convertView;

    }

    /**
     * Negative values are ignored, so once a cap is set this method cannot restore the uncapped
     * -1.
     */
    public void setLimit(int limit) {
        if (limit < 0)
            return;
        this.limit = limit;
    }


    /**
     * The list reference is kept as given rather than copied, so later changes to it show up at
     * the next redraw.
     */
    public void setEntries(List entries) {

        this.entries = entries;

        notifyDataSetChanged();

    }

    public void setShowTrackCount(boolean show) {
        showTrackCount = show;
    }

    private class AlbumViewHolder {

        ImageView cover;

        TextView title;

        TextView subtitle;

    }
}

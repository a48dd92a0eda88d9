/*
 * ListView adapter for a catalogue search list that mixes a search-box row, section titles, result
 * rows and see-all rows in one layout, telling them apart by each item's class and local_type.
 * Only rows whose local_type is -1 show a subtitle and cover, only track results show the more
 * button, and taps on the row or on the more button are reported by the position the view was
 * bound for.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.search.SearchAlbumsItem;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import com.galsaza.model.veltabex.search.SearchBoxItem;
import com.galsaza.model.veltabex.search.SearchPlaylistsItem;
import com.galsaza.model.veltabex.search.SearchTracksItem;

import java.util.List;

import app.veltabex.adapter.BaseVeltabexAdapter;

/**
 * The rows of a catalogue search: the search box row (the keyword), then per section a title row
 * (local_type 1), its results (-1, with cover and more button) and a "see all" row (2). Taps and
 * more-button taps are reported by position.
 */
public class SearchResultsAdapter extends BaseVeltabexAdapter {
    private final Context context;
    private final Fragment fragment;
    private List items;
    private OnItemClickListener itemListener;
    private OnMoreClickListener moreListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    public SearchResultsAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreListener = listener;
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

    /**
     * Reads local_type from the four search item classes that have it; any other item, such as a
     * SearchBoxItem, gets 0 and so is never treated as a result row.
     */
    private static int localType(VeltabexBaseItem item) {
        if (item instanceof SearchAlbumsItem) return ((SearchAlbumsItem) item).local_type;
        if (item instanceof SearchArtistsItem) return ((SearchArtistsItem) item).local_type;
        if (item instanceof SearchPlaylistsItem) return ((SearchPlaylistsItem) item).local_type;
        if (item instanceof SearchTracksItem) return ((SearchTracksItem) item).local_type;
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_search, parent, false);
        }
        VeltabexBaseItem item = (VeltabexBaseItem) items.get(position);
        boolean result = localType(item) == -1;
        TextView title = v.findViewById(R.id.item_veltabex_title);
        TextView subtitle = v.findViewById(R.id.item_veltabex_subtitle);
        ImageView icon = v.findViewById(R.id.item_veltabex_icon);
        View more = v.findViewById(R.id.item_veltabex_more);
        // The search box row shows the keyword it holds; every other row shows its title.
        title.setText(item instanceof SearchBoxItem ? ((SearchBoxItem) item).searchText : item.title);
        subtitle.setText(item.artist);
        // Visibility is set for both cases because views are recycled between row kinds, for
        // example a -1 album row that is reused for a title row.
        subtitle.setVisibility(result ? View.VISIBLE : View.GONE);
        icon.setVisibility(result ? View.VISIBLE : View.GONE);
        if (result) {
            // The cover is loaded only for result rows, through the base adapter's loadCover with
            // the fragment passed at construction.
            loadCover(fragment, icon, item.getImageUrl());
        }
        // For example, a SearchTracksItem with local_type -1 gets the button, while a
        // SearchAlbumsItem with -1 or a track title row with 1 does not.
        more.setVisibility(result && item instanceof SearchTracksItem ? View.VISIBLE : View.GONE);
        // Listeners are set even when the button is hidden; each bind replaces them with ones for
        // the current position.
        more.setOnClickListener(view -> {
            if (moreListener != null) {
                moreListener.onMoreClick(position);
            }
        });
        v.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onItemClick(position);
            }
        });
        return v;
    }
}

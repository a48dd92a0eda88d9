/*
 * A ListView adapter for the download chart. Each getView fills a recycled or newly inflated row
 * from a VeltabexBaseItem and loads its cover through the base class with the fragment. It also
 * sets a click handler that reports the row's position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexBaseItem;

import java.util.List;

import app.veltabex.adapter.BaseVeltabexAdapter;

/**
 * The download chart: per row the album's cover, rank and title, and its artist. Taps are
 * reported by position.
 */
public class ChartAdapter extends BaseVeltabexAdapter {
    private final Context context;
    private final Fragment fragment;
    /**
     * Null until setItems is called, and getCount treats null as empty.
     */
    private List items;
    private ItemClickListener itemListener;

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    public ChartAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position itself, not the chart item; callers must read items by index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused as is, with no holder, so their views are looked up again on
        // every bind.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_veltabex_search_artist, parent, false);
        }
        // Elements must be VeltabexBaseItem or this cast throws.
        VeltabexBaseItem item = (VeltabexBaseItem) items.get(position);
        ((TextView) v.findViewById(R.id.vtxt1)).setText((position + 1) + ". " + item.title);
        ((TextView) v.findViewById(R.id.vtxt2)).setText(item.artist);
        // The rank is the 1-based position, so position 0 shows "1. " followed by the title.
        loadCover(fragment, (ImageView) v.findViewById(R.id.vicon), item.getImageUrl());
        // The listener is replaced on each bind, so a recycled row reports its new position.
        v.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onItemClick(position);
            }
        });
        return v;
    }
}

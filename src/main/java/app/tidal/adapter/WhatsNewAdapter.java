/*
 * Adapts a list of TiDal What's New sections into list rows, each holding a grid of that section's
 * feature items. The section's mTrackType picks one of two view types. Genre sections get a
 * TidalGridAdapter filled through setData, and all other sections get a TidalGridAdapter2 filled
 * through setItems. Clicks inside any grid go out through one listener together with the section's
 * type, so the receiver can tell which kind of section was tapped.
 */
package app.tidal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.custom_view.ExpendGridView;

import java.util.List;

public class WhatsNewAdapter extends SelectableBaseAdapter {
    private Context context = null;
    private List items = null;
    /**
     * Must cover every value getItemViewType returns, here 0 and 1, since the list widget requires
     * each view type to be below this count.
     */
    private final int viewTypeCount = 2;
    private final int TYPE_GENRES = 0;
    private final int TYPE_PLAYLISTS = 1;

    public interface OnGridItemClickListener {
        void onGridItemClick(int position, String type);
    }
    private OnGridItemClickListener gridItemClickListener = null;

    public WhatsNewAdapter(Context ctx) {
        this.context = ctx;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener gridItemClickedListener) {
        this.gridItemClickListener = gridItemClickedListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        TidalWhatsNewMainItem gallery = (TidalWhatsNewMainItem)items.get(position);
        // Example: "genres" gives TYPE_GENRES (0), while "playlists" and any other string give
        // TYPE_PLAYLISTS (1).
        if (gallery.mTrackType.equals("playlists")) {
            return TYPE_PLAYLISTS;
        } else if (gallery.mTrackType.equals("genres")) {
            return TYPE_GENRES;
        } else {
            return TYPE_PLAYLISTS;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(position);
        GridViewHolder holder;
        if (view == null) {
            holder = new GridViewHolder();
            // Both view types inflate the same layout, and the grid spacing is zeroed only once,
            // when the row is created.
            view = LayoutInflater.from(context).inflate(R.layout.item_gridview_square, null);
            holder.gridView = view.findViewById(R.id.vgrid);
            holder.gridView.setVerticalSpacing(0);
            holder.gridView.setHorizontalSpacing(0);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }

        switch (viewType) {
            case TYPE_GENRES:
            {
                final TidalWhatsNewMainItem gallery = (TidalWhatsNewMainItem)items.get(position);
                // A new grid adapter is built on every bind, so a reused row always shows the
                // current section's items and show count.
                TidalGridAdapter adapter = new TidalGridAdapter(context, gallery.mTrackType, gallery.mShowNum);
                adapter.setData(gallery.mFeatureList);
                holder.gridView.setAdapter(adapter);

                // The handler captures this bind's gallery, so the reported type always matches
                // the section now shown in the row.
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
                        if (gridItemClickListener != null) {
                            gridItemClickListener.onGridItemClick(position, gallery.mTrackType);
                        }
                    }
                };
                holder.gridView.setOnItemClickListener(listener);
                break;
            }
            case TYPE_PLAYLISTS:
            {
                final TidalWhatsNewMainItem gallery = (TidalWhatsNewMainItem)items.get(position);
                // Same as the genre case, but uses TidalGridAdapter2, whose data setter is
                // setItems.
                TidalGridAdapter2 adapter = new TidalGridAdapter2(context, gallery.mTrackType, gallery.mShowNum);
                adapter.setItems(gallery.mFeatureList);
                holder.gridView.setAdapter(adapter);

                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
                        if (gridItemClickListener != null) {
                            gridItemClickListener.onGridItemClick(position, gallery.mTrackType);
                        }
                    }
                };
                holder.gridView.setOnItemClickListener(listener);
                break;
            }
        }

        return view;
    }

    class GridViewHolder {
        ExpendGridView gridView = null;
        TextView titleView = null;
        TextView subtitleView = null;
    }

}

/*
 * Binds the Ximalaya home lists to one shared row layout with an icon and a title, switching on
 * viewType. Type 1 shows categories with a sized cover image. Type 2 shows province names and type
 * 3 shows vcategory names, both without the icon. Rows are recycled through a holder kept in the
 * view tag.
 */
package app.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;

import java.util.ArrayList;
import java.util.List;

public class XimalayaMainAdapter extends SelectableBaseAdapter {
    /**
     * Elements are cast to XmlyNewBaseItem; a null list gives zero rows.
     */
    List items = new ArrayList();
    Context context;

    /**
     * Selects how rows are bound: 1, 2 or 3, with 1 as the default.
     */
    private int viewType = 1;

    public XimalayaMainAdapter(Context c) {
        context = c;
    }

    public void setViewType(int vt) {
        viewType = vt;
    }

    public void setItems(List list) {
        items = list;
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

    static class MainItemViewHolder {
        ImageView coverView = null;
        TextView titleView = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MainItemViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new MainItemViewHolder();
            // For a new row, inflate it, cache the icon and title views in a holder and store the
            // holder in the tag.
            view = LayoutInflater.from(context).inflate(R.layout.item_ximalay_new_main, null);
            holder.coverView = (ImageView) view.findViewById(R.id.vicon);
            holder.titleView = (TextView) view
                .findViewById(R.id.vtitle);

            view.setTag(holder);
        } else {
            holder = (MainItemViewHolder) view.getTag();
        }

        // Each branch sets the icon visibility, since a recycled row may have been bound under
        // another mode. Any other viewType binds nothing, and the row keeps its recycled contents.
        if (viewType == 1) {
            holder.coverView.setVisibility(View.VISIBLE);
            XmlyNewBaseItem item = (XmlyNewBaseItem) items.get(position);
            // Items of another subclass fail this check and leave the recycled row's title as it
            // was.
            if (item instanceof XmlyNewCategoriesListItem) {
                XmlyNewCategoriesListItem record = (XmlyNewCategoriesListItem) item;

                holder.titleView.setText(record.category_name);

                // The dimension is read in pixels and used for both sides, so the cover is scaled
                // to a square of that size.
                int dimension = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimension, dimension);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(R.drawable.global_images)
                        .setErrorResId(R.drawable.global_images)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(size)
                        .build();
                // global_images is both the placeholder and the error image; the source image is
                // cached on disk.
                GlideMgtUtil.loadStringRes(context, holder.coverView, record.cover_url_large, config, null);
            }
        } else if (viewType == 2) {
            holder.coverView.setVisibility(View.GONE);
            XmlyNewBaseItem item = (XmlyNewBaseItem) items.get(position);

            if (item instanceof XmlyNewZhiboItemInfo) {
                XmlyNewZhiboItemInfo record = (XmlyNewZhiboItemInfo) item;
                holder.titleView.setText(record.province_name);
            }
        } else if (viewType == 3) {
            holder.coverView.setVisibility(View.GONE);
            XmlyNewBaseItem item = (XmlyNewBaseItem) items.get(position);

            if (item instanceof XmlyNewZhuboItemInfo) {
                XmlyNewZhuboItemInfo record = (XmlyNewZhuboItemInfo) item;
                holder.titleView.setText(record.vcategory_name);
            }
        }

        return view;
    }
}

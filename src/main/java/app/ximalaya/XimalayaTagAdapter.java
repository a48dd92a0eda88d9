/*
 * Binds XmlyNewTagListItem tags to ListView rows that show the tag name and a cover image. Rows
 * are recycled through a holder in the view tag, and each bind loads the cover at a fixed square
 * size.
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
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;

import java.util.ArrayList;
import java.util.List;

public class XimalayaTagAdapter extends SelectableBaseAdapter {
    /**
     * Elements are cast to XmlyNewTagListItem; a null list gives zero rows.
     */
    List tags = new ArrayList();
    Context context;

    public XimalayaTagAdapter(Context c) {
        context = c;
    }

    public List getTags() {
        return tags;
    }

    public void setTags(List list) {
        tags = list;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the tag; use getTags() for the entries.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class TagViewHolder {
        ImageView coverView = null;
        TextView titleView = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new TagViewHolder();
            // For a new row, inflate it, cache the icon and title views in a holder and keep the
            // holder in the tag.
            view = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_taglist, null);
            holder.coverView = (ImageView) view
                .findViewById(R.id.vicon);
            holder.titleView = (TextView) view
                .findViewById(R.id.vtitle);

            view.setTag(holder);
        } else {
            holder = (TagViewHolder) view.getTag();
        }

        // The cast requires every element to be an XmlyNewTagListItem.
        final XmlyNewTagListItem item = (XmlyNewTagListItem) tags.get(position);
        holder.titleView.setText(item.tag_name);

        // Unlike the album adapters, this one loads covers in selectable mode too, scaled to a
        // square whose side is the width_60 dimension in pixels.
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
        // global_images is shown while loading and on error.
        GlideMgtUtil.loadStringRes(context, holder.coverView, item.cover_url_large, config, null);

        return view;
    }
}

/*
 * Renders search results in rows that all share one inflated layout with four alternative
 * sections; the adapter-wide viewType decides which section is shown and filled. Type 0 shows
 * artists with an image. Type 1 shows tracks with artist, duration and a more button, highlighting
 * the track currently playing on the selected device. Type 2 shows albums with their artist, and
 * type 3 shows a title with an image. The host sets the items and viewType before the list draws.
 * Taps on a row and on the more button reach their listeners with the position and the whole item
 * list.
 */
package app.tidal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class TidalSearchAdapter extends WifiBaseAdapter {
    private Context context = null;
    private List items = new ArrayList();
    /**
     * Selects which of the four row sections getView fills. Any value other than 0 to 3 skips all
     * section setup, so the row comes back as inflated or as it was last bound.
     */
    private int viewType = 0;
    /**
     * When true, the track section's more button becomes INVISIBLE, which keeps its space in the
     * layout, instead of VISIBLE.
     */
    private boolean hideMore = false;
    private OnMoreClickListener moreClickListener;
    /**
     * Read when a click happens, as is moreClickListener, so setting it after rows are bound still
     * takes effect.
     */
    OnItemClickListener itemClickListener;

    public List getItems() {
        return items;
    }

    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    public void setItems(List items) {
        // Kept by reference. The same list object is handed to both click listeners.
        this.items = items;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public TidalSearchAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the element.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new SearchViewHolder();
            // Only one layout is ever inflated, so a recycled row can serve any viewType. That is
            // why the branches below redo visibility and view lookups on every bind.
            v = LayoutInflater.from(context).inflate(R.layout.item_tidal_search_main, null);
            holder.itemView = v;
            v.setTag(holder);
        } else {
            holder = (SearchViewHolder)convertView.getTag();
            v = convertView;
        }

        TiDalTracksBaseItem info = (TiDalTracksBaseItem)items.get(position);

        // Artist section: hides the other three sections, binds vicon1 and vtitle1, and shows the
        // artist name as the title.
        if (viewType == 0) {// 只展示歌手
            RelativeLayout vbox1 = (RelativeLayout) v.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.VISIBLE);

            ((RelativeLayout) v.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) v.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) v.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            // The holder's icon and title are reassigned on each bind to the views of the active
            // section, so which child views they point at depends on viewType.
            holder.icon = (ImageView) v.findViewById(R.id.vicon1);
            holder.title = (TextView) v.findViewById(R.id.vtitle1);
            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);

            holder.title.setText(info.artist);

            // Same Glide settings as the other sections. The placeholder and error drawable are
            // shared with the title-only section and differ from the track and album sections.
            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_016)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_016)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);
        } else if (viewType == 1) {// 只展示歌曲
            RelativeLayout vbox1 = (RelativeLayout) v.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.GONE);

            RelativeLayout vbox2 = (RelativeLayout) v.findViewById(R.id.vbox2);
            vbox2.setVisibility(View.VISIBLE);

            ((RelativeLayout) v.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) v.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.icon = (ImageView) v.findViewById(R.id.vicon2);
            holder.title = (TextView) v.findViewById(R.id.vtitle21);
            holder.singer = (TextView) v.findViewById(R.id.vtitle22);
            holder.duration = (TextView) v.findViewById(R.id.vsong_duration2);
            holder.moreButton = (Button) v.findViewById(R.id.vmore2);

            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.title.setText(info.title);
            holder.singer.setText(info.artist);
            holder.duration.setText(ModelUtil.toTimeString(info.duration));

            DeviceItem selDevice = WAApplication.instance.currentDevice;
            DeviceInfoExt devInfoExt = selDevice == null ? null : selDevice.devInfoExt;
            // The row counts as playing only when a device is selected and its current albumInfo
            // matches this item on title, album and artist. Example: the same title and artist
            // with a different album is not highlighted.
            boolean tf = selDevice != null
                    && devInfoExt.albumInfo.title.equals(info.title)
                    && devInfoExt.albumInfo.album.equals(info.album)
                    && devInfoExt.albumInfo.artist.equals(info.artist);
            // Both branches set the text color because a recycled row may still carry the
            // highlight from the previous track bound to it. The background is the same either
            // way.
            if (tf) {
                holder.title.setTextColor(ThemeColors.selectedTextColor);
                holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
            } else {
                holder.title.setTextColor(ThemeColors.titleTextColor);
                holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
            }

            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);
            // A fresh listener on each bind captures this row's position and passes the adapter's
            // current list.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, items);
                    }
                }
            });
            holder.moreButton.setVisibility(hideMore?View.INVISIBLE:View.VISIBLE);
            // The more icon is passed through mutateDrawable, then tinted with a two-color state
            // list built from the title color and the hint color.
            Drawable d = ResourceUtils.mutateDrawable(WAApplication.instance.getResources()
                    .getDrawable(R.drawable.select_icon_search_more));
            d= ResourceUtils.applyTint(d,ResourceUtils.createColorStateList(ThemeColors.titleTextColor,ThemeColors.hintTextColor));
            holder.moreButton.setBackground(d);
        } else if (viewType == 2) {// 只展示专辑
            RelativeLayout vbox1 = (RelativeLayout) v.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.GONE);

            RelativeLayout vbox2 = (RelativeLayout) v.findViewById(R.id.vbox2);
            vbox2.setVisibility(View.GONE);

            RelativeLayout vbox3 = (RelativeLayout) v.findViewById(R.id.vbox3);
            vbox3.setVisibility(View.VISIBLE);

            ((RelativeLayout) v.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.icon = (ImageView) v.findViewById(R.id.vicon3);
            holder.title = (TextView) v.findViewById(R.id.vtitle3);
            holder.singer = (TextView) v.findViewById(R.id.vsong_singername3);

            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.singer.setTextColor(ThemeColors.titleTextColor);
            holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
            holder.title.setText(info.title);
            holder.singer.setText(info.artist);

            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);
        } else if (viewType == 3) {// 只展示标题
            RelativeLayout vbox1 = (RelativeLayout) v.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.GONE);

            RelativeLayout vbox2 = (RelativeLayout) v.findViewById(R.id.vbox2);
            vbox2.setVisibility(View.GONE);

            RelativeLayout vbox3 = (RelativeLayout) v.findViewById(R.id.vbox3);
            vbox3.setVisibility(View.GONE);

            RelativeLayout vbox4 = (RelativeLayout) v.findViewById(R.id.vbox4);
            vbox4.setVisibility(View.VISIBLE);

            holder.title = (TextView) v.findViewById(R.id.vtitle4);
            holder.icon = (ImageView) v.findViewById(R.id.vicon4);

            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
            holder.title.setText(info.title);

            ImageLoadConfig cfg = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_016)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_016)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            GlideMgtUtil.loadStringRes(context,holder.icon,info.albumArtURI,cfg,null);
        }

        // Set for every viewType, unknown ones included, and passes the full list so the receiver
        // can index it with position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, items);
                }
            }
        });

        return v;
    }

    /**
     * Fields are looked up in getView rather than at inflation, and which ones are set depends on
     * the last viewType bound to the row.
     */
    static class SearchViewHolder {
        public View itemView=null;
        public TextView title = null;
        public ImageView icon = null;
        public TextView subtitle = null;
        public TextView info = null;
        private Button moreButton = null;
        private TextView duration = null;
        private TextView singer = null;

    }

    /**
     * The receiver gets the adapter's current list with the position so it can resolve the item
     * itself.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, List items);
    }

    /**
     * Fired only from the track section's more button.
     */
    public interface OnMoreClickListener {
        void onMoreClick(int position, List items);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }
}

/*
 * Binds a list of play-history entries to rows that show the title, the artist, a tinted more
 * button and album art. The entry whose play URI matches the current device's DLNA track URI is
 * highlighted. Rows are recycled through a view holder kept in the view tag. Taps on the row or on
 * the more button go to the listeners set by the caller, which receive the position and the whole
 * list. The list must be set with setItems before the adapter is shown, because getCount reads it
 * without a null check.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinViewHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;

import config.ThemeColors;

import java.util.List;

public class MusicHistoryAdapter extends BaseImageAdapter {
    Context context;
    /**
     * Raw list whose elements getView casts to AlbumInfo; any other element type fails the cast.
     */
    List items;
    OnItemClickListener itemListener;
    OnMoreClickListener moreListener;

    public MusicHistoryAdapter(Context context) {
        super();
        this.context = context;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry; callers get the entry through
        // getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View stationSearchItem, ViewGroup parent) {
        MusicHistoryViewHolder holder = null;
        // A new row is inflated and its child views looked up only when no recycled view is
        // passed. Otherwise the holder stored in the tag is reused.
        if (stationSearchItem == null) {
            holder = new MusicHistoryViewHolder();
            stationSearchItem = LayoutInflater.from(context).inflate(R.layout.item_music_play_history, null);

            holder.moreView = (ImageView) stationSearchItem.findViewById(R.id.vmore);
            holder.songNameView = (TextView) stationSearchItem.findViewById(R.id.vsong_name);
            holder.singerView = (TextView) stationSearchItem.findViewById(R.id.vsinger);
            holder.albumIconView = (ImageView) stationSearchItem.findViewById(R.id.vIcon);
            stationSearchItem.setTag(holder);
        } else
            holder = (MusicHistoryViewHolder) stationSearchItem.getTag();
        // rootView is refreshed on every bind, because the click listener and background below are
        // set on it.
        holder.rootView = stationSearchItem;

        AlbumInfo item = (AlbumInfo) items.get(position);

        holder.songNameView.setText(item.title);
        holder.singerView.setText(item.artist);

        // The image resource is cleared so only the tinted background drawable shows the more
        // icon.
        holder.moreView.setImageResource(0);
        Drawable bk = context.getResources().getDrawable(R.drawable.select_icon_search_more);
        bk = ResourceUtils.wrapDrawable(bk);
        // The wrapped drawable is tinted with a color state list built from titleTextColor and
        // hintTextColor.
        bk = ResourceUtils.applyTintList(bk,
                ResourceUtils.createColorStateList(ThemeColors.titleTextColor, ThemeColors.hintTextColor));

        // The background is replaced only when tinting produced a drawable.
        if (bk != null)
            holder.moreView.setBackground(bk);

        holder.albumIconView.setVisibility(View.GONE);

        // Highlight and background are set only when there is a current device; without one the
        // row keeps the colors from its last bind.
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice != null) {
            DeviceInfoExt extItem = currentDevice.devInfoExt;
            int selectedTextColor = ThemeColors.selectedTextColor;
            // Both URIs are trimmed before comparing, so a track URI that differs only by
            // surrounding whitespace still marks the row as playing.
            if (extItem.getDlnaTrackURI().trim().equals(item.playUri.trim())) {
                holder.songNameView.setTextColor(selectedTextColor);
            } else {
                holder.songNameView.setTextColor(ThemeColors.titleTextColor);
            }
            holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }

        //加载音频封面
        int defaultRes = getDefaultImageRes();
        // Album art is requested at width_80 in both dimensions. The default image serves as both
        // placeholder and error image, memory caching stays on, and the source is cached on disk.
        int targetWidth = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(targetWidth, targetWidth);
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(defaultRes)
                .setErrorResId(defaultRes)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();

        GlideMgtUtil.loadStringRes(context, holder.albumIconView, item.albumArtURI, imageLoadConfig, null);

        // New listeners are attached on each bind so the captured position matches the row's
        // current entry. When no listener is set, the tap does nothing.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(moreListener!=null){
                    moreListener.onMoreClick(position, items);
                }
            }
        });

        SkinViewHelper.clearImageViewSkin(holder.moreView);

        holder.rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(itemListener!=null){
                    itemListener.onItemClick(position,items);
                }
            }
        });

        return stationSearchItem;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    class MusicHistoryViewHolder {
        private ImageView moreView;
        private TextView songNameView;
        private TextView singerView;
        private ImageView albumIconView;
        private View rootView;
    }

    /**
     * Reports a row tap with its position and the adapter's list, so the receiver can read the
     * entry itself.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, List items);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List items);
    }
}

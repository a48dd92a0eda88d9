/*
 * Adapts a list of TiDal track items into What's New list rows with cover art, title, artist,
 * duration and a more button. getView reuses rows through a view holder, loads each cover at a
 * fixed size, marks the title of the track the current device reports as playing, and re-attaches
 * click handlers that carry the row's position. getCount can cap the number of rows at maxCount.
 * Clicks go out through two listener interfaces: one for the row and one for the more button,
 * which also passes the whole list.
 */
package app.tidal.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class WhatsNewTrackAdapter extends WifiBaseAdapter {
    private List tracks = new ArrayList<>();
    private Context context = null;
    /**
     * -1 shows every track; any other value is the row cap.
     */
    private int maxCount;
    private boolean hideMoreButton = false;
    private OnTrackMoreClickListener trackMoreListener;
    /**
     * Read when a row is clicked, so it may be set before or after binding; while it is null, row
     * clicks do nothing.
     */
    OnRowClickListener rowClickListener;
    public interface OnRowClickListener {
        void onRowClick(int position);
    }

    public void setRowClickListener(OnRowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    public WhatsNewTrackAdapter(Context context, int count) {
        this.context = context;
        this.maxCount = count;
    }

    public void setHideMoreButton(boolean hide) {
        this.hideMoreButton = hide;
    }

    /**
     * The list is stored as given, and getView casts each element to TiDalTracksBaseItem.
     */
    public void setTracks(List tracks) {
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        if (maxCount == -1) {
            return tracks != null ? tracks.size() : 0;
        } else {
            // The row count is the smaller of size and maxCount. For example, maxCount 5 gives 5
            // rows with 8 tracks and 3 rows with 3 tracks, and maxCount 0 gives none.
            return tracks != null ? (tracks.size() < maxCount ? tracks.size() : maxCount) : 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        TrackViewHolder holder;
        // Views are found once per inflated row and kept in the holder stored as the view's tag.
        if (view == null) {
            holder = new TrackViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_whatsnew_list, null);
            holder.moreButton = view.findViewById(R.id.vmore);

            holder.iconView = (ImageView) view.findViewById(R.id.vicon);
            holder.artistView =  (TextView) view.findViewById(R.id.vsong_singername);
            holder.titleView =  (TextView) view.findViewById(R.id.vsong_name);
            holder.durationView =  (TextView) view.findViewById(R.id.vsong_duration);
            holder.rootView = view;
            view.setTag(holder);

        } else {
            holder = (TrackViewHolder) view.getTag();
        }

        // The cast requires TiDalTracksBaseItem elements, while the fields read below come from
        // AlbumInfo.
        final AlbumInfo track = (TiDalTracksBaseItem)tracks.get(i);
        holder.moreButton.setVisibility(View.VISIBLE);
        holder.artistView.setTextColor(Color.GRAY);
        holder.titleView.setText(track.title);
        holder.artistView.setText(track.artist);
        holder.durationView.setText(ModelUtil.toTimeString(track.duration));

        // Every row loads its cover, unlike TidalTracksDetailAdapter, where showCover decides. The
        // square override size comes from the width_60 dimension.
        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.iconView, track.albumArtURI, config, null);

        DeviceItem curSourceDev = WAApplication.instance.currentDevice;
        // With no current device there is nothing to compare against, so the row is shown
        // without the playing highlight.
        DeviceInfoExt devInfoExt = curSourceDev == null ? null : curSourceDev.devInfoExt;
        // highlight the track that is currently playing on the device
        if (curSourceDev != null && devInfoExt.albumInfo.title.equals(track.title) && devInfoExt.albumInfo.album.equals(track.album) && devInfoExt.albumInfo.artist.equals(track.artist)) {
            // Reached only when the title, album and artist all equal the device's current album
            // info. Only the title color differs from the else branch, since both set the same
            // background.
            holder.titleView.setTextColor(ThemeColors.selectedTextColor);
            holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
        } else {
            // The reset is needed because a reused row may have been highlighted before.
            holder.titleView.setTextColor(ThemeColors.titleTextColor);
            holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }

        // Set again on each bind because the handler captures this row's position i. The listener
        // field is read at click time, so a later setTrackMoreListener still applies.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (trackMoreListener != null) {
                    trackMoreListener.onTrackMoreClick(i, tracks);
                }
            }
        });

        // INVISIBLE, unlike GONE, keeps the button's space in the layout. This overrides the
        // VISIBLE set earlier in the bind.
        holder.moreButton.setVisibility(hideMoreButton ? View.INVISIBLE : View.VISIBLE);
        // The more button's background is rebuilt on every bind. The resource drawable is wrapped
        // and tinted by ResourceUtils with a state list made from the title and hint theme colors.
        Drawable drawableSearch = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        Drawable mutateDraw = ResourceUtils.wrapDrawable(drawableSearch);
        ColorStateList mulColor = ResourceUtils.createColorStateList(ThemeColors.titleTextColor,ThemeColors.hintTextColor);
        Drawable tintedDraw = ResourceUtils.tintDrawable(mutateDraw,mulColor);
        holder.moreButton.setBackground(tintedDraw);

        // Only the position is passed here, while the more button's handler also passes the list.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickListener != null) {
                    rowClickListener.onRowClick(i);
                }
            }
        });

        return view;
    }

    static class TrackViewHolder {
        ImageView iconView;
        TextView artistView;
        TextView titleView;
        TextView durationView;
        Button moreButton;
        View rootView;
    }

    /**
     * Uses a raw List, unlike the generic form in TidalTracksDetailAdapter. The list passed is the
     * adapter's current one, and the position indexes into it.
     */
    public interface OnTrackMoreClickListener {
        void onTrackMoreClick(int position, List tracks);
    }

    public void setTrackMoreListener(OnTrackMoreClickListener listener) {
        this.trackMoreListener = listener;
    }
}

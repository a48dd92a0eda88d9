/*
 * Adapts a list of TiDal track items into detail rows with title, artist, duration, an optional
 * album cover and a more button. getView reuses rows through a view holder and binds the track at
 * the position. It colors the title when the track matches what the current device reports as
 * playing, and it re-attaches click handlers so they carry this row's position. The setters for
 * the list, cover display and more-button visibility take effect as rows are next bound. Clicks go
 * out through two listener interfaces: one for the more button, which also passes the whole list,
 * and one for the row.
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

public class TidalTracksDetailAdapter extends WifiBaseAdapter {
    private Context context = null;
    /**
     * -1 means no limit. getCount treats any other value as a cap of ten rows, not as the cap
     * itself.
     */
    private int maxCount = -1;
    private boolean showCover = false;
    private OnTrackMoreClickListener trackMoreListener;
    private boolean hideMoreButton = false;
    /**
     * Elements must be TiDalTracksBaseItem, since getView casts each one. A null list gives zero
     * rows.
     */
    private List tracks = new ArrayList<>();

    public TidalTracksDetailAdapter(Context context, int count) {
        this.context = context;
        this.maxCount = count;
    }

    public List getTracks() {
        return tracks;
    }

    public void setHideMoreButton(boolean hide) {
        this.hideMoreButton = hide;
    }

    public void setTracks(List tracks) {
        this.tracks = tracks;
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    public void setPlayingState(boolean playing) {

    }

    @Override
    public int getCount() {
        // Example: 25 tracks give 25 rows when maxCount is -1 and 10 rows otherwise, while 4
        // tracks give 4 rows either way.
        if (maxCount == -1) {
            return tracks != null ? tracks.size() : 0;
        } else {
            // a limited list shows at most ten rows
            return tracks != null ? (tracks.size() < 10 ? tracks.size() : 10) : 0;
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

        TrackDetailViewHolder holder;
        // Child views are looked up once, when the row is inflated, and kept in the holder, so
        // reused rows skip findViewById.
        if (view == null) {
            holder = new TrackDetailViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_tidal_tracks_detail, null);
            holder.moreButton = view.findViewById(R.id.vmore);

            holder.trackNumberView = view.findViewById(R.id.vnum);
            holder.coverView = view.findViewById(R.id.vicon);
            holder.artistView = view.findViewById(R.id.vartist);
            holder.titleView = view.findViewById(R.id.vtitle);
            holder.durationView = view.findViewById(R.id.vduration);

            holder.rootView = view;

            view.setTag(holder);

        } else {
            holder = (TrackDetailViewHolder) view.getTag();
        }

        // The number column is always hidden, though its text is still set below.
        holder.trackNumberView.setVisibility(View.GONE);

        // Set on every bind, because showCover may have changed since the reused row was last
        // bound.
        if (showCover) {
            holder.coverView.setVisibility(View.VISIBLE);
        } else {
            holder.coverView.setVisibility(View.GONE);
        }

        // Declared as AlbumInfo, so the fields read below come from that base type. The cast still
        // requires a TiDalTracksBaseItem element.
        final AlbumInfo track = (TiDalTracksBaseItem) tracks.get(i);
        holder.moreButton.setVisibility(View.VISIBLE);
        // One-based; for example, position 0 shows "1".
        holder.trackNumberView.setText("" + (i + 1));
        holder.titleView.setText(track.title);
        holder.artistView.setTextColor(Color.GRAY);
        holder.artistView.setText(track.artist);
        holder.durationView.setText(ModelUtil.toTimeString(track.duration));

        holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
        holder.durationView.setTextColor(ThemeColors.hintTextColor);
        holder.artistView.setTextColor(ThemeColors.hintTextColor);

        if (showCover) {
            // The cover loads at a fixed square override size, with both sides equal to the
            // width_60 dimension in pixels. The track cover drawable serves as both placeholder
            // and error image.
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
            GlideMgtUtil.loadStringRes(context, holder.coverView, track.albumArtURI, config, null);
        }

        // The current device is read at bind time, so a change in what is playing only shows once
        // rows are bound again.
        DeviceItem curSourceDev = WAApplication.instance.currentDevice;
        // With no current device there is nothing to compare against, so the title keeps the
        // normal color and the click listeners are still set.
        // Unlike the What's New rows, only the title color changes here. The background stays the
        // same.
        DeviceInfoExt devInfoExt = curSourceDev != null ? curSourceDev.devInfoExt : null;
        // highlight the track that is currently playing on the device
        if (curSourceDev != null && devInfoExt.albumInfo.title.equals(track.title) && devInfoExt.albumInfo.album.equals(track.album) && devInfoExt.albumInfo.artist.equals(track.artist)) {
            // Reached only when the title, album and artist all equal the device's album info.
            holder.titleView.setTextColor(ThemeColors.selectedTextColor);
        } else {
            // Resetting the color is needed because a reused row may have been highlighted before.
            holder.titleView.setTextColor(ThemeColors.titleTextColor);
        }

        // Set anew on each bind because the handler captures this row's position; a reused row's
        // old handler would report an earlier position. The listener field is read at click time,
        // so setting it after binding still takes effect.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (trackMoreListener != null) {
                    trackMoreListener.onTrackMoreClick(i, tracks);
                }
            }
        });

        // INVISIBLE, unlike GONE, keeps the space the button takes in the layout. This overrides
        // the VISIBLE set earlier in this bind.
        holder.moreButton.setVisibility(hideMoreButton ? View.INVISIBLE : View.VISIBLE);

        // The button's background is rebuilt on each bind. The resource drawable is wrapped and
        // tinted by ResourceUtils with a state list made from the title and hint theme colors.
        Drawable drawableSearch = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
        Drawable mutateDraw = ResourceUtils.wrapDrawable(drawableSearch);
        ColorStateList mulColor = ResourceUtils.createColorStateList(ThemeColors.titleTextColor,ThemeColors.hintTextColor);
        Drawable tintedDraw = ResourceUtils.tintDrawable(mutateDraw,mulColor);
        holder.moreButton.setBackground(tintedDraw);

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

    /**
     * Read when a row is clicked; while it is null, row clicks do nothing.
     */
    OnRowClickListener rowClickListener;
    public interface OnRowClickListener {
        void onRowClick(int position);
    }

    public void setRowClickListener(OnRowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    static class TrackDetailViewHolder {
        TextView trackNumberView;
        ImageView coverView;
        TextView artistView;
        TextView titleView;
        TextView durationView;
        Button moreButton;
        View rootView;
    }

    /**
     * The handler receives the full track list along with the position, so it can read the clicked
     * track itself. Positions match list indexes because rows start at index zero.
     */
    public interface OnTrackMoreClickListener<T> {
        void onTrackMoreClick(int position, List<T> tracks);
    }

    public void setTrackMoreListener(OnTrackMoreClickListener listener) {
        this.trackMoreListener = listener;
    }
}

/*
 * Binds TiDalTracksBaseItem entries to a single row layout that holds four alternative boxes,
 * vbox1 to vbox4, and picks one box by the viewMode passed to setItems along with the list. Mode 0
 * draws playlist rows or a centred create-new row, mode 1 an artist name over a cover, mode 2 a
 * title with an artist line, and mode 3 a full track row with duration, current-track highlighting
 * and a more button wired to OnTrackMoreListener. One TracksViewHolder per row view lives in the
 * view's tag. Its fields are looked up again on every bind because each mode uses different child
 * views.
 */
package app.tidal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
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
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import app.resources3.ResourceUtils;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class TidalTracksAdapter2 extends WifiBaseAdapter {
    private Context context = null;
    private Resources resources = null;
    /**
     * Selects which box getView fills: 0, 1, 2 or 3. Any other value returns the inflated row
     * without binding item data.
     */
    private int viewMode = 0;
    private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
    private OnTrackMoreListener moreListener;
    /**
     * When true, the more button is made INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    private boolean hideMore = false;

    public TidalTracksAdapter2(Context context) {
        this.context = context;
        this.resources = WAApplication.instance.getResources();
    }

    public List<TiDalTracksBaseItem> getItems() {
        return items;
    }

    public void setHideMore(boolean hideMore) {
        this.hideMore = hideMore;
    }

    /**
     * The mode and the list are set together, so every row drawn afterwards uses the same box. The
     * list is kept by reference.
     */
    public void setItems(int viewMode, List<TiDalTracksBaseItem> items) {
        this.items = items;
        this.viewMode = viewMode;
    }

    public void setOnMoreListener(OnTrackMoreListener listener) {
        this.moreListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TracksViewHolder holder = null;
        // A new row's holder starts empty here. The mode branches below fill its fields, since
        // each mode binds a different set of child views.
        if (convertView == null) {
            holder = new TracksViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_mymusic_tracks, null);
            convertView.setTag(holder);
        } else {
            holder = (TracksViewHolder) convertView.getTag();
        }

        TiDalTracksBaseItem item = items.get(position);
        // Each branch shows its own box and hides the other three. A recycled row needs this
        // because it may last have been bound in another mode.
        if (viewMode == 0) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.cover = (ImageView) convertView.findViewById(R.id.vicon1);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle1);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription1);
            holder.tracksCount = (TextView) convertView.findViewById(R.id.vtxt_tracks1);
            convertView.setBackgroundColor(ThemeColors.backgroundColor);

            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.title.setText(item.title);
            // Rows flagged bCreateNewPlaylist show only a centred title. When the same row view is
            // later reused for a normal playlist, bindTracksItem undoes that layout change.
            if (item.bCreateNewPlaylist) {
                showCreateNewLayout(holder, item);
            } else {
                bindTracksItem(holder, item);
            }
        } else if (viewMode == 1) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.cover = (ImageView) convertView.findViewById(R.id.vicon2);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle2);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            // In this mode the title view shows the artist name, not the item title.
            holder.title.setText(item.artist);

            int dimen60 = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimen60, dimen60);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_014)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_014)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(size)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.cover, item.albumArtURI, config, null);
        } else if (viewMode == 2) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.VISIBLE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);

            holder.cover = (ImageView) convertView.findViewById(R.id.vicon3);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle3);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription3);
            convertView.setBackgroundColor(ThemeColors.backgroundColor);

            holder.title.setTextColor(ThemeColors.titleTextColor);
            holder.title.setText(item.title);
            holder.description.setText(item.artist);

            int dimen60 = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimen60, dimen60);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(size)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.cover, item.albumArtURI, config, null);
        } else if (viewMode == 3) {
            ((RelativeLayout) convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.vbox4)).setVisibility(View.VISIBLE);

            holder.moreButton = (Button) convertView.findViewById(R.id.vmore4);
            holder.numberText = (TextView) convertView.findViewById(R.id.vnum4);
            holder.cover = (ImageView) convertView.findViewById(R.id.vicon4);
            holder.artistText = (TextView) convertView.findViewById(R.id.vartist4);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle4);
            holder.durationText = (TextView) convertView.findViewById(R.id.vduration4);
            // The cover is always shown and the index number always hidden here, though the number
            // text is still filled in: position 0 gives "1".
            holder.cover.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);

            holder.numberText.setText((position + 1) + "");
            holder.title.setText(item.title);
            holder.artistText.setText(item.artist);
            // ModelUtil.toTimeString formats the item's duration as a clock-style time string.
            holder.durationText.setText(ModelUtil.toTimeString(item.duration));

            int dimen60 = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
            ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimen60, dimen60);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
                    .setErrorResId(R.drawable.sourcemanage_tidalhome_013)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .setSize(size)
                    .build();
            GlideMgtUtil.loadStringRes(context, holder.cover, item.albumArtURI, config, null);

            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            // With no current device, no track is highlighted; the more-button click handler and
            // its tint are still applied.
            DeviceInfoExt infoExt = currentDevice == null ? null : currentDevice.devInfoExt;
            // A row is highlighted only when title, album and artist all equal those in the
            // device's current album info, compared case-sensitively. The device-side values must
            // be non-null because equals is called on them; a null item field simply fails to
            // match.
            if (currentDevice != null && infoExt.albumInfo.title.equals(item.title)
                    && infoExt.albumInfo.album.equals(item.album)
                    && infoExt.albumInfo.artist.equals(item.artist)) {
                holder.title.setTextColor(ThemeColors.selectedTextColor);
            } else {
                holder.title.setTextColor(ThemeColors.titleTextColor);
                holder.artistText.setTextColor(ThemeColors.hintTextColor);
                holder.durationText.setTextColor(ThemeColors.hintTextColor);
            }
            // A new listener is set on each bind so it captures the current position. It also
            // passes the whole list, so the listener can read the item at that position.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick(position, items);
                    }
                }
            });
            holder.moreButton.setVisibility(hideMore ? View.INVISIBLE : View.VISIBLE);
            // The more icon is wrapped and then tinted with a colour state list built from the
            // title and hint theme colours, so it follows ThemeColors.
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more);
            drawable = ResourceUtils.wrapDrawable(drawable);
            drawable = ResourceUtils.tintDrawable(drawable,
                    ResourceUtils.createColorStates(ThemeColors.titleTextColor, ThemeColors.hintTextColor));
            holder.moreButton.setBackground(drawable);
        }
        return convertView;
    }

    /**
     * Turns a mode-0 row into a single centred title. On first use, the title's original layout
     * params are saved in the holder before being replaced by full-width, vertically centred
     * params, so bindTracksItem can put them back.
     */
    private void showCreateNewLayout(TracksViewHolder holder, TiDalTracksBaseItem item) {
        holder.title.setVisibility(View.VISIBLE);
        holder.tracksCount.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);
        holder.cover.setVisibility(View.GONE);
        if (holder.titleParams == null) {
            holder.titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.title.setLayoutParams(layoutParams);
        holder.title.setGravity(Gravity.CENTER);
    }

    /**
     * Restores a mode-0 row to the full playlist layout, with title, track count, creator line and
     * cover all visible.
     */
    private void bindTracksItem(TracksViewHolder holder, TiDalTracksBaseItem item) {
        holder.title.setVisibility(View.VISIBLE);
        holder.tracksCount.setVisibility(View.VISIBLE);
        holder.description.setVisibility(View.VISIBLE);
        holder.cover.setVisibility(View.VISIBLE);
        // Adds to the title's original params (saved before any create-new replacement) instead of
        // replacing them. The cast requires the title's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = holder.titleParams != null ? holder.titleParams
                : (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        holder.title.setLayoutParams(layoutParams);
        holder.title.setGravity(Gravity.LEFT);

        holder.tracksCount.setText(item.track + " " + ResourceUtils.getString("tidal_Tracks").toLowerCase());
        // The type check ignores case, so "user" or "User" both give the created-by-me line. Any
        // other type, or an item that is not a TiDalPlaylistsTracksItem, gets the TIDAL line.
        // mtype must be non-null for playlist-tracks items.
        if ((item instanceof TiDalPlaylistsTracksItem) && (((TiDalPlaylistsTracksItem) item).mtype.toUpperCase().equals("USER".toUpperCase()))) {
            holder.description.setText(ResourceUtils.getString("tidal_Created_by_me"));
        } else {
            holder.description.setText(ResourceUtils.getString("tidal_Created_by_TIDAL"));
        }

        // The cover is requested as a square of width_60 pixels, with a placeholder that differs
        // from the one used in modes 2 and 3.
        int dimen60 = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimen60, dimen60);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_012)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_012)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.cover, item.albumArtURI, config, null);
    }

    /**
     * One holder per row view, shared by all four modes. Its view fields point into whichever box
     * was bound last.
     */
    static class TracksViewHolder {
        public TextView title = null;
        public ImageView cover = null;
        public TextView tracksCount = null;
        public TextView description = null;

        private Button moreButton = null;
        private TextView numberText = null;
        private TextView durationText = null;
        private TextView artistText = null;
        /**
         * Holds the title's layout params from before the first create-new binding and stays set
         * for the life of the row view.
         */
        private RelativeLayout.LayoutParams titleParams = null;
    }

    /**
     * Receives the tapped position and the adapter's current list when a more button in mode 3 is
     * tapped.
     */
    public interface OnTrackMoreListener {
        void onMoreClick(int position, List<TiDalTracksBaseItem> items);
    }
}

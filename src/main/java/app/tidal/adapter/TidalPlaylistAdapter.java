/*
 * Adapts a list of TiDal playlist items into list rows, where each item is either a
 * create-new-playlist entry or an ordinary playlist. getView inflates or reuses a row, binds the
 * title, then calls one of two layout helpers, chosen by the item's bCreateNewPlaylist flag. The
 * two helpers share state through the title view's tag. The create-new helper saves the title's
 * original layout params there, and the playlist helper restores them, so a recycled row can
 * switch between the two kinds.
 */
package app.tidal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.WifiBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class TidalPlaylistAdapter extends WifiBaseAdapter {
    private Context context = null;
    private Resources resources = null;
    /**
     * Every element must be a TiDalTracksBaseItem, because getView casts each one. A null list
     * gives zero rows in getCount.
     */
    private List playlists = new ArrayList<>();

    public TidalPlaylistAdapter(Context context) {
        this.context = context;
        this.resources = WAApplication.instance.getResources();
    }

    public List getPlaylists() {
        return playlists;
    }

    /**
     * Stores the given reference itself, so rows show whatever the list holds when they are next
     * bound.
     */
    public void setPlaylists(List playlists) {
        this.playlists = playlists;
    }

    @Override
    public int getCount() {
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the list element, so the item has to be read from
        // getPlaylists() by that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int viewType = getItemViewType(i);
        PlaylistViewHolder holder;
        // A new holder is made only for a new row; a reused row brings its holder in the view tag.
        // The child views are looked up again below on every bind either way.
        if (view == null) {
            holder = new PlaylistViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_tidal_playlist, null);
            view.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) view.getTag();
        }

        TiDalTracksBaseItem item = (TiDalTracksBaseItem) playlists.get(i);

        RelativeLayout layout1 = view.findViewById(R.id.vbox1);
        layout1.setVisibility(View.VISIBLE);
        holder.iconView =  view.findViewById(R.id.vicon1);
        holder.titleView = view.findViewById(R.id.vtitle1);
        holder.descriptionView = view.findViewById(R.id.vdescription1);
        holder.trackCountView = view.findViewById(R.id.vtxt_tracks1);
        holder.titleView.setTextColor(ThemeColors.titleTextColor);
        holder.titleView.setText(item.title);

        // Both helpers set the visibility of all four views, so a reused row never keeps the other
        // kind's visibility.
        if (item.bCreateNewPlaylist) {
            applyCreateNewLayout(holder, item);
        } else {
            applyPlaylistLayout(holder, item);
        }

        return view;
    }

    static class PlaylistViewHolder {
        public TextView titleView = null;
        public ImageView iconView = null;
        public TextView trackCountView = null;
        public TextView descriptionView = null;
    }

    private void applyCreateNewLayout(PlaylistViewHolder holder, TiDalTracksBaseItem item) {
        holder.titleView.setVisibility(View.VISIBLE);
        holder.trackCountView.setVisibility(View.GONE);
        holder.descriptionView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);

        // The title's params from the layout file are saved in its tag only on the first call.
        // Without this guard a second call would save the centered params, and applyPlaylistLayout
        // could no longer restore the original ones.
        if (holder.titleView.getTag() == null) {
            holder.titleView.setTag(holder.titleView.getLayoutParams());
        }
        // The new params fill the width and center the title vertically, and CENTER gravity puts
        // the text in the middle of the row.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.titleView.setLayoutParams(param);
        holder.titleView.setGravity( Gravity.CENTER);

    }

    /**
     * Unlike the create-new branch, this one uses the title's params from the layout file and adds a
     * top-alignment rule.
     */
    private void applyPlaylistLayout(PlaylistViewHolder holder, TiDalTracksBaseItem item) {
        holder.titleView.setVisibility(View.VISIBLE);
        holder.trackCountView.setVisibility(View.VISIBLE);
        holder.descriptionView.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.VISIBLE);

        // Uses the params saved by applyCreateNewLayout if this TextView was once a create-new
        // row, otherwise its current ones. Adding ALIGN_PARENT_TOP again on later binds only sets
        // the same rule again.
        RelativeLayout.LayoutParams param = holder.titleView.getTag() instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) holder.titleView.getTag()
                : (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        holder.titleView.setLayoutParams(param);
        holder.titleView.setGravity( Gravity.LEFT);
        // Shows the count, then the lowercased resource string. For example, track 12 with a
        // resource reading "Tracks" gives "12 tracks".
        holder.trackCountView.setText(item.track + " " + ResourceUtils.getString("tidal_Tracks").toLowerCase());
        holder.descriptionView.setText(ResourceUtils.getString("tidal_Created_by_me"));
        holder.iconView.setImageResource(R.drawable.sourcemanage_tidalhome_012);


        // Starts from the shared default config, keeps the memory cache, decodes as a bitmap, uses
        // global_images as both placeholder and error image, and uses the SOURCE disk cache
        // strategy for the albumArtURI load below.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
        GlideMgtUtil.loadStringRes(context, holder.iconView, item.albumArtURI, config, null);
    }
}

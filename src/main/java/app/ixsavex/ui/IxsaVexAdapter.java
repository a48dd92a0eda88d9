/*
 * Shows a playlist of IxsaVexPlayItem entries in a RecyclerView, giving each row an icon, a title
 * and an optional action button. Taps are forwarded to an ItemListener together with the playlist
 * header and the bound position. The playlist is held by reference and is set or extended through
 * setPlaylist and appendList; neither method notifies the RecyclerView, so callers must trigger a
 * refresh after changing it. A row is highlighted when its track name equals
 * AppContext.currentTrackName at bind time.
 */
package app.ixsavex.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ixsavex.IxsaVexUtils;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager;
import com.zentalia.lpmssoundmachine.bean.IxsaVexHeader;
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayItem;

import res.ColorIds;
import app.res.groupB.Drawables;
import app.res.groupB.Ids;
import d6.Layouts;

import v4.AppContext;

public class IxsaVexAdapter extends RecyclerView.Adapter {
    private LPPlayMusicList playlist;
    private ItemListener listener;

    /**
     * Appends in place to the list already held, so it does nothing until setPlaylist has supplied
     * a playlist with a non-null list. A null argument or a null inner list is ignored.
     */
    public void appendList(LPPlayMusicList musicList) {
        if (this.playlist != null && this.playlist.getList() != null && musicList != null && musicList.getList() != null) {
            this.playlist.getList().addAll(musicList.getList());
        }

    }

    public void bindItem(ViewHolder viewHolder, int index) {
        if (this.playlist != null && this.playlist.getList() != null && !this.playlist.getList().isEmpty()) {
            // Every element is cast to IxsaVexPlayItem, so an element of another type throws
            // ClassCastException here.
            final IxsaVexPlayItem item = (IxsaVexPlayItem)this.playlist.getList().get(index);
            if (item == null) {
                // A null entry returns before touching the holder, so the row keeps whatever a
                // recycled holder showed last.
                return;
            }

            viewHolder.titleText.setText(item.getTrackName());
            // The colour is reset to normal on every bind because a recycled holder may still
            // carry the highlight from an earlier row.
            viewHolder.titleText.setTextColor(AppContext.resources.getColor(ColorIds.textNormal));
            if (item.isPlayItem()) {
                // highlight the track that is currently playing
                if (!TextUtils.isEmpty(item.getTrackName()) && !TextUtils.isEmpty(AppContext.currentTrackName) && item.getTrackName().equals(AppContext.currentTrackName)) {
                    viewHolder.titleText.setTextColor(AppContext.resources.getColor(ColorIds.textHighlight));
                }

                viewHolder.icon.setImageResource(IxsaVexUtils.getContentType(item, true));
                viewHolder.moreButton.setImageResource(Drawables.playItemAction);
                viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IxsaVexAdapter.this.listener != null) {
                            // Passes the index captured at bind time, not the holder's current
                            // adapter position.
                            IxsaVexAdapter.this.listener.onMoreClick((IxsaVexHeader)IxsaVexAdapter.this.playlist.getHeader(), item, index);
                        }

                    }
                });
            } else {
                viewHolder.icon.setImageResource(IxsaVexUtils.getContentType(item, false));
                viewHolder.moreButton.setImageResource(Drawables.browseItemAction);
                // Clears any listener a recycled holder kept from a play item, so the button on
                // browse rows does nothing when tapped.
                viewHolder.moreButton.setOnClickListener(null);
            }

            if (item.isHideMore()) {
                viewHolder.moreButton.setVisibility(View.GONE);
            } else {
                viewHolder.moreButton.setVisibility(View.VISIBLE);
            }

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IxsaVexAdapter.this.listener != null) {
                        IxsaVexAdapter.this.listener.onPlayClick((IxsaVexHeader)IxsaVexAdapter.this.playlist.getHeader(), item, index);
                    }

                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the context from LPMSIxsaVexManager rather than the parent's context.
        // Nothing is attached to the parent here because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(LPMSIxsaVexManager.getInstance().getContext()).inflate(Layouts.item, viewGroup, false));
    }

    public void setPlaylist(LPPlayMusicList playList) {
        this.playlist = playList;
    }

    public void setListener(ItemListener l) {
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        // Returns zero when no playlist or no inner list has been set, which also keeps bindItem
        // from being called.
        return this.playlist != null && this.playlist.getList() != null ? this.playlist.getList().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        this.bindItem((ViewHolder) viewHolder, index);
    }

    /**
     * Both callbacks receive the playlist header cast to IxsaVexHeader; a header of another
     * type throws ClassCastException on click.
     */
    public interface ItemListener {
        void onPlayClick(IxsaVexHeader header, IxsaVexPlayItem item, int position);

        void onMoreClick(IxsaVexHeader header, IxsaVexPlayItem item, int position);
    }

    /**
     * Looks up the row's views once at creation so each bind only sets content. The ids must exist
     * in Layouts.item, otherwise findViewById returns null and the fields stay null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView icon;
        public ImageView moreButton;
        public TextView titleText;

        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.icon = (ImageView)view.findViewById(Ids.icon);
            this.titleText = (TextView)view.findViewById(Ids.title);
            this.moreButton = (ImageView)view.findViewById(Ids.more);
        }
    }
}

/*
 * Drives a RecyclerView of saved stations mixed with section labels. Each entry is an
 * AlbumSelection whose position field serves as the view type: 0 and 2 pick the label layout and
 * any other value picks the station layout. The same type decides in bindItem whether to set label
 * text or fill a station row. Station rows take artwork and highlighting from the favorite or
 * recent item on their JalsaLinAlbumInfo. Row taps go to the recent listener and like-button taps
 * to the favorite listener.
 */
package app.jalsalin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.ThemeColors;
import app.playitem.AlbumSelection;
import app.playitem.StationItemBase;
import app.resources3.ResourceUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;

import java.util.List;

public class MyStationsAdapter extends RecyclerView.Adapter {
    private Context context;
    public OnFavoriteClickListener favoriteClickListener;
    private List items;
    public OnRecentClickListener recentClickListener;
    /**
     * Read when rows bind; changing it does not notify the RecyclerView.
     */
    protected boolean editMode = false;

    public interface OnFavoriteClickListener {
        void onItemClicked(Object obj);
    }

    public interface OnRecentClickListener {
        void onItemClicked(Object obj);
    }

    public static class MyStationHolder extends RecyclerView.ViewHolder {
        TextView descView;
        ImageView addToLikeButton;
        ImageView iconView;
        TextView titleView;

        public MyStationHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.vtitle);
            this.descView = (TextView) itemView.findViewById(R.id.vdesc);
            this.iconView = (ImageView) itemView.findViewById(R.id.vicon);
            this.addToLikeButton = (ImageView) itemView.findViewById(R.id.add2like);
        }
    }

    public MyStationsAdapter(Context context) {
        this.context = context;
    }

    protected void loadImage(ImageView image, String url) {
        GlideMgtUtil.loadStringRes(this.context, image, url, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL).setPlaceHolderResId(Integer.valueOf(R.drawable.global_album_default)).setErrorResId(Integer.valueOf(R.drawable.global_album_default)).build(), null);
    }

    /**
     * The cast is unchecked, so every entry, labels included, must be an AlbumSelection.
     */
    public AlbumSelection getItem(int i) {
        return (AlbumSelection) items.get(i);
    }

    public void bindItem(MyStationHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // View types 0 and 2 are the favorite and recent section labels
        if (itemViewType == 0) {
            holder.titleView.setText(ResourceUtils.getString("jalsalin_Favorite_Stations"));
        } else if (itemViewType == 2) {
            holder.titleView.setText(ResourceUtils.getString("jalsalin_Recent_Stations"));
        } else {
            // Station rows must carry JalsaLinAlbumInfo, because the cast below applies to
            // every non-label entry.
            final AlbumSelection selection = (AlbumSelection) items.get(position);
            String title = selection.albumInfo.title;
            // A literal "null" string in the title or artist is shown as empty text.
            if (title.equals("null")) {
                title = "";
            }
            holder.titleView.setText(title);
            String artist = selection.albumInfo.artist;
            if (artist.equals("null")) {
                artist = "";
            }
            holder.descView.setText(artist);
            // INVISIBLE keeps the button's space, so the row does not shift when edit mode
            // toggles.
            holder.addToLikeButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            JalsaLinAlbumInfo stationInfo = (JalsaLinAlbumInfo) selection.albumInfo;
            StationItemBase item = null;
            // Favorite data wins when both are present; the recent item is used only when there is
            // no favorite.
            if (stationInfo.FavoriteItem != null) {
                item = stationInfo.FavoriteItem;
            } else if (stationInfo.RecentItem != null) {
                item = stationInfo.RecentItem;
            }
            if (item != null) {
                loadImage(holder.iconView, item.getImageUrl());
                if (item.isCurrentStation()) {
                    holder.titleView.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    holder.titleView.setTextColor(ThemeColors.primaryTextColor);
                }
            }
            // Listener fields are read at tap time, so setting them after binding still takes
            // effect. A row tap goes to the recent listener and a like tap goes to the favorite
            // listener, whichever section the row is in.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (recentClickListener != null) {
                        recentClickListener.onItemClicked(selection);
                    }
                }
            });

            holder.addToLikeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (favoriteClickListener != null) {
                        favoriteClickListener.onItemClicked(selection);
                    }
                }
            });
        }
    }

    /**
     * RecyclerView's default three-argument bind ignores the payloads and calls the two-argument
     * onBindViewHolder, so a payload update still rebinds the whole row through bindItem.
     */
    public void bindItemWithPayload(MyStationHolder holder, int position, List payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public MyStationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0 || viewType == 2) {
            // Rows are inflated with no parent, so layout params from the root of the row layout
            // are not resolved against the RecyclerView.
            return new MyStationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jalsalin_mystation_label, null));
        }
        return new MyStationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jalsalin_mystation, null));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setItems(List newItems) {
        // The list is assigned directly on the first call or when the same list is passed, because
        // clearing a list and then copying it into itself would leave it empty. Otherwise the held
        // list is cleared and refilled in place, which modifies the caller's first list. newItems
        // must not be null in that case, since addAll reads it. No change notification is sent
        // here.
        if (items == null || items == newItems) {
            items = newItems;
            return;
        }
        items.clear();
        items.addAll(newItems);
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Missing or out-of-range data yields -1, which onCreateViewHolder treats as a station row.
     */
    public int getItemViewType(int position) {
        if (items == null) {
            return -1;
        }
        if (position >= items.size()) {
            return -1;
        }
        return ((AlbumSelection) items.get(position)).position;
    }

    public void setRecentClickListener(OnRecentClickListener listener) {
        this.recentClickListener = listener;
    }

    public void setFavoriteClickListener(OnFavoriteClickListener listener) {
        this.favoriteClickListener = listener;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MyStationHolder) holder, position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayload((MyStationHolder) holder, position, payloads);
    }
}

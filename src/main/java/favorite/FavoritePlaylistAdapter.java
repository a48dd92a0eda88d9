/*
 * Lists favorite playlists for a RecyclerView, each cell showing a cover or a four-image collage,
 * a title, a subtitle and a click handler that hands the bean to the listener. setItems copies
 * beans into the adapter's own list, onCreateViewHolder inflates a cell layout, and bindPlaylist
 * fills it from the bean at that position. Two layouts are keyed by the view type fields, and
 * getItemViewType returns favoriteViewType for every position.
 */
package favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.MyMusicContentBean;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;
import v4.AppContext;

public class FavoritePlaylistAdapter extends RecyclerView.Adapter {
    private List items;
    private Context context;

    private OnItemClickListener listener;

    /**
     * View type codes read in onCreateViewHolder: createViewType selects the create-playlist
     * layout, and any other value the playlist layout.
     */
    int favoriteViewType = 0;
    int createViewType = 1;

    public FavoritePlaylistAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Replaces the contents in place; a null or empty argument is ignored and nothing is notified,
     * so the caller must refresh the list.
     */
    public void setItems(List items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return favoriteViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which always builds a PlaylistViewHolder, so
        // this cast holds.
        PlaylistViewHolder pholer = (PlaylistViewHolder) holder;
        bindPlaylist(pholer, position);
    }

    public void bindPlaylist(PlaylistViewHolder pholder, int position) {
        ContentBean bean = (ContentBean) items.get(position);
        // Only beans of this type get artwork here: four images fill the collage tiles in order,
        // and any other count shows the single cover. Other beans leave the cover views as they
        // were.
        if (bean instanceof MyMusicContentBean) {
            MyMusicContentBean info = (MyMusicContentBean) bean;
            List<String> ls = info.getImages();
            if (ls != null && ls.size() == 4) {
                if (pholder.favoriteIcon != null) {
                    pholder.favoriteIcon.setVisibility(View.GONE);
                }
                if (pholder.icon1 != null) {
                    ImageLoader.load(AppContext.context, pholder.icon1, ls.get(0), R.mipmap.lpms_playlist_default, null);
                }

                if (pholder.icon2 != null) {
                    ImageLoader.load(AppContext.context, pholder.icon2, ls.get(1), R.mipmap.lpms_playlist_default, null);
                }
                if (pholder.icon3 != null) {
                    ImageLoader.load(AppContext.context, pholder.icon3, ls.get(2), R.mipmap.lpms_playlist_default, null);
                }

                if (pholder.icon4 != null) {
                    ImageLoader.load(AppContext.context, pholder.icon4, ls.get(3), R.mipmap.lpms_playlist_default, null);
                }
            } else {
                if (pholder.favoriteIcon != null) {
                    pholder.favoriteIcon.setVisibility(View.VISIBLE);
                }

                // The single cover loads the bean's track image rather than a list entry, and only
                // when the image list is non-empty.
                if (pholder.favoriteIcon != null && ls != null && ls.size() > 0) {
                    ImageLoader.load(AppContext.context, pholder.favoriteIcon, bean.getTrackImage(), R.mipmap.lpms_playlist_default, null);
                }
            }
        }

        // Colors are read from ThemeColors on each bind, so a theme change shows once rows are
        // rebound.
        if (pholder.title != null) {
            pholder.title.setTextColor(ThemeColors.titleTextColor);
            pholder.title.setText(bean.getTrackName());
        }
        // Null when the inflated layout has no such view; when present it gets the title color.
        if(pholder.addFavTitle != null){
            pholder.addFavTitle.setTextColor(ThemeColors.titleTextColor);
        }

        if (pholder.subtitle != null) {
            // The artist is set even when empty or null, replacing any older text.
            pholder.subtitle.setText(bean.getTrackArtist());
            pholder.subtitle.setTextColor(ThemeColors.hintTextColor);
        }

        if (pholder.layout != null) {
            // A tap sends the bean captured at bind time; without a listener taps do nothing.
            pholder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(bean);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_favorite_playlist;
        if (viewType == createViewType) {
            layoutId = R.layout.item_create_playlist;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PlaylistViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(ContentBean data);
    }

    /**
     * Views looked up once per inflated cell; an id missing from the layout leaves its field null.
     */
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public ImageView favoriteIcon;
        public ImageView icon1;
        public ImageView icon2;
        public ImageView icon3;
        public ImageView icon4;
        public TextView addFavTitle;
        public TextView title;
        public TextView subtitle;
        public RelativeLayout layout;

        public PlaylistViewHolder(@NonNull View itemView) {
            super(itemView);
            favoriteIcon = itemView.findViewById(R.id.favorite_icon);
            icon1 = itemView.findViewById(R.id.vicon1);
            icon2 = itemView.findViewById(R.id.vicon2);
            icon3 = itemView.findViewById(R.id.vicon3);
            icon4 = itemView.findViewById(R.id.vicon4);
            title = itemView.findViewById(R.id.item_fav_title);
            subtitle = itemView.findViewById(R.id.item_fav_subtitle);
            addFavTitle = itemView.findViewById(R.id.add_fav_title);
            layout = itemView.findViewById(R.id.vlayout);
        }
    }
}

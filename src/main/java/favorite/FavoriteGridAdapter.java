/*
 * Binds favorite content beans into grid cells of a RecyclerView, choosing one of three item
 * layouts from the layout type given at construction. setItems copies beans into the adapter's own
 * list, and onCreateViewHolder inflates the chosen layout and looks up its views once.
 * onBindViewHolder then passes each cell to bindGridItem, which fills the artwork, title, subtitle
 * and source logo. Each bound cell gets a click handler that reports the whole list and the
 * position to the listener, then the bean itself. View lookups return null when a layout lacks a
 * view, so most steps check the holder fields before using them.
 */
package favorite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.MyMusicContentBean;
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;
import app.playlist3.AccessManager;
import app.playlist3.PlayMusicListFactory;
import v4.AppContext;

public class FavoriteGridAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy of the beans; entries are cast to ContentBean when bound, so any
     * other element type fails at bind time with a ClassCastException.
     */
    private List items;
    private Context context;
    /**
     * Picks the item layout in onCreateViewHolder, where 2 and 3 select their own layouts and
     * anything else the default one. When it equals 1, bindGridItem also hides the subtitle row
     * for beans with no artist.
     */
    private int layoutType;

    /**
     * Receives play and item-click callbacks; while it is null, taps on a cell do nothing.
     */
    private GridActionListener listener;

    public FavoriteGridAdapter(Context context, int layoutType) {
        this.context = context;
        this.layoutType = layoutType;
        items = new ArrayList();
    }

    /**
     * Replaces the contents in place; a null or empty argument is ignored, so the previous items
     * stay. No change is notified here, so the caller must refresh the RecyclerView afterwards.
     */
    public void setItems(List items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    public void setListener(GridActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which always builds a GridViewHolder, so
        // this cast holds.
        GridViewHolder pholer = (GridViewHolder) holder;
        bindGridItem(pholer, position);
    }

    /**
     * Fills one cell from the bean at this position. The artwork branch depends on the bean's
     * class, while the title, subtitle, source logo and click handler are set for every bean.
     */
    public void bindGridItem(GridViewHolder pholder, int position) {
        ContentBean bean = (ContentBean) items.get(position);
        // Beans of this type carry a list of image URLs: exactly four fill the four tiles as a
        // collage, and any other count falls back to the single cover.
        if (bean instanceof MyMusicContentBean) {
            MyMusicContentBean info = (MyMusicContentBean) bean;
            List<String> ls = info.getImages();
            // With four images both single covers are hidden and each tile loads one URL in order,
            // showing the default playlist image while loading or on failure.
            if (ls != null && ls.size() == 4) {
                if (pholder.favoriteIcon != null) {
                    pholder.favoriteIcon.setVisibility(View.GONE);
                }


                if (pholder.favoriteIconCircle != null) {
                    pholder.favoriteIconCircle.setVisibility(View.GONE);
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
                    // The single cover loads the bean's track image rather than an entry of the
                    // list, and only when the list has at least one entry; with a null or empty
                    // list no image is loaded here.
                    if (ls != null && ls.size() > 0) {
                        ImageLoader.load(AppContext.context, pholder.favoriteIcon, bean.getTrackImage(), R.mipmap.lpms_playlist_default, null);
                    }
                }
            }
        } else {
            // Other beans draw into the square cover by default; a header type of 3 switches to
            // the circle view, but only when the layout has one.
            ImageView iconView = pholder.favoriteIcon;
            if (pholder.favoriteIconCircle != null) {
                if (bean.getHeaderType() == 3) {
                    pholder.favoriteIcon.setVisibility(View.GONE);
                    pholder.favoriteIconCircle.setVisibility(View.VISIBLE);
                    iconView = pholder.favoriteIconCircle;
                } else {
                    pholder.favoriteIcon.setVisibility(View.VISIBLE);
                    pholder.favoriteIconCircle.setVisibility(View.GONE);
                }
            }
            Integer iincon = SearchSourceConfig.INSTANCE.getContentIcons().get(bean.getHeaderType());

            // Beans that AccessManager rejects show the unauthorized picture and dim the cell to
            // 40% opacity. Authorized beans load the track image and set opacity back to full,
            // which matters because holders are reused across positions.
            if (!AccessManager.INSTANCE.isAuthorized(bean)) {
                if (iconView != null) {
                    iconView.setImageResource(R.mipmap.pic_unauthorized);
                }

                if (pholder.layout != null) {
                    pholder.layout.setAlpha(0.4f);
                }
            } else {
                if (iconView != null) {
                    ImageLoader.load(AppContext.context, iconView, bean.getTrackImage(), R.mipmap.lpms_playlist_default, null);
                }

                if (pholder.layout != null) {
                    pholder.layout.setAlpha(1.0f);
                }
            }
        }
        if (pholder.title != null) {
            pholder.title.setText(bean.getTrackName());

            // The title takes the checked color when the player reports this bean as playing,
            // given its source, track id, name, UPnP URL and header type; otherwise it takes the
            // main title color.
            boolean selected = PlayMusicListFactory.INSTANCE.isCurrentlyPlaying(
                    bean.getSource(),
                    bean.getTrackId(),
                    bean.getTrackName(),
                    PlayMusicListFactory.INSTANCE.getUpnpTrackUrl(bean),
                    bean.getHeaderType());
            if (selected) {
                pholder.title.setTextColor(AppContext.resources.getColor(R.color.color_lpms_checked, AppContext.context.getTheme()));
            } else {
                pholder.title.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title, AppContext.context.getTheme()));
            }
        }

        if (pholder.subtitle != null) {
            // An empty or null artist leaves the subtitle text as it was rather than clearing it.
            if (!TextUtils.isEmpty(bean.getTrackArtist())) {
                pholder.subtitle.setText(bean.getTrackArtist());
            }
            pholder.subtitle.setTextColor(ThemeColors.hintTextColor);
        }

        // Only layout type 1 hides the subtitle row, and only for beans without an artist; in
        // every other case the row is shown and the source logo is looked up by the bean's source.
        if (TextUtils.isEmpty(bean.getTrackArtist()) && layoutType == 1) {
            if (pholder.subLayout != null) {
                pholder.subLayout.setVisibility(View.GONE);
            }
        } else {
            if (pholder.subLayout != null) {
                pholder.subLayout.setVisibility(View.VISIBLE);
            }
            // -1 stands for no logo: a source absent from the fallback map hides the logo view
            // instead of leaving an earlier image in place.
            int finalIcon = -1;
            Integer icon = SearchSourceConfig.INSTANCE.getFallbackLogos().get(bean.getSource());
            if (icon != null) {
                finalIcon = icon;
            }
            if (finalIcon != -1) {
                pholder.sourceIcon.setVisibility(View.VISIBLE);
                pholder.sourceIcon.setImageResource(finalIcon);
            } else {
                pholder.sourceIcon.setVisibility(View.GONE);
            }
        }

        if (pholder.layout != null) {
            // A tap sends onPlay with the adapter's list and this cell's bound position, then
            // onItemClick with the bean captured at bind time.
            pholder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlay(items, position);
                        listener.onItemClick(bean);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Layout types 2 and 3 select their own layouts; 1 and any other value use the default
        // item layout. The viewType argument is not consulted.
        int layoutId = R.layout.item_hfavorite;
        if (layoutType == 2) {
            layoutId = R.layout.item_vfavorite;
        } else if (layoutType == 3) {
            layoutId = R.layout.item_gfavorite;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new GridViewHolder(view);
    }

    /**
     * Callbacks for a tapped cell, called in the order onPlay then onItemClick.
     */
    public interface GridActionListener {
        void onPlay(List songs, int position);

        void onItemClick(ContentBean data);
    }

    /**
     * Views looked up once per inflated cell; an id missing from the chosen layout leaves its
     * field null.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView favoriteIcon;
        public ImageView icon1;
        public ImageView icon2;
        public ImageView icon3;
        public ImageView icon4;
        public ImageView favoriteIconCircle;
        public ImageView sourceIcon;
        public TextView title;
        public TextView subtitle;
        public RelativeLayout layout;
        public LinearLayout subLayout;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            favoriteIcon = itemView.findViewById(R.id.favorite_icon);
            favoriteIconCircle = itemView.findViewById(R.id.favorite_icon_circle);
            icon1 = itemView.findViewById(R.id.vicon1);
            icon2 = itemView.findViewById(R.id.vicon2);
            icon3 = itemView.findViewById(R.id.vicon3);
            icon4 = itemView.findViewById(R.id.vicon4);
            sourceIcon = itemView.findViewById(R.id.item_source_icon);
            title = itemView.findViewById(R.id.item_fav_title);
            subtitle = itemView.findViewById(R.id.item_fav_subtitle);
            layout = itemView.findViewById(R.id.vlayout);
            subLayout = itemView.findViewById(R.id.sub_ll);
        }
    }
}

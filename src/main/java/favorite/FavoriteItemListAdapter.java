/*
 * Shows favorite content as a list with an optional header row, an edit mode for removing entries
 * and a trailing button whose look depends on the bean. When a header view is set it takes
 * position 0, getItemCount adds one and getItemPosition shifts layout positions back by one to
 * index items. onBindViewHolder fills each row with cover, title, subtitle, source logo and
 * handlers. Play and more taps reach the listener only outside edit mode, and in edit mode the
 * remove icon deletes the row. The section string changes the subtitle text and decides whether a
 * removal is also reported to Analytics.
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
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import config.ThemeColors;
import app.playlist3.AccessManager;
import app.playlist3.PlayMusicListFactory;
import app.resources3.ResourceUtils;
import v4.AppContext;

public class FavoriteItemListAdapter extends RecyclerView.Adapter {
    private List items;
    private Context context;
    /**
     * While true, rows show the remove icon and play and more taps are ignored.
     */
    private boolean editMode;
    private ItemActionListener listener;
    /**
     * When non-null, row 0 is this header and every item sits one row lower.
     */
    private View headerView;
    /**
     * Only the value "Recently played" changes behavior in this class.
     */
    public String section = "unknow";

    public FavoriteItemListAdapter(Context context) {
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

    /**
     * Rebinds every row, so remove icons appear or disappear and the click guards see the new
     * mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Notifies an insert at position 0, where getItemViewType places the header.
        notifyItemInserted(0);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setSection(String section) {
        this.section = section;
    }

    // 0 marks the header row, 1 a regular item
    @Override
    public int getItemViewType(int position) {
        // Without a header every row is an item; with one, position 0 gives 0 and position 3 gives
        // 1.
        if (headerView == null) {
            return 1;
        } else {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * The stored entry is removed too only in the "Recently played" section and only when the bean
     * parses into a music list.
     */
    private void removeItem(ContentBean bean, View v) {
        // Removes the first entry equal to the bean, then rebinds all rows, so play handlers,
        // which capture an index at bind time, get the shifted indexes.
        items.remove(bean);
        notifyDataSetChanged();
        BaseLPPlayMusicList mlist = PlayMusicListFactory.INSTANCE.parseMusicList(bean);
        if ("Recently played".equals(section) && mlist != null) {
            Analytics.getInstance().removeMusicList(mlist.toLPPLayMusicList(), section, "favorite");
        }
    }

    private void onPlayRequested(int position, View v) {
        if (listener != null && !editMode) {
            // The index given is already header-adjusted, so the listener never sees the header
            // offset.
            listener.onPlay(items, position);
        }
    }

    private void onMoreClicked(ContentBean bean, View v) {
        if (listener != null && !editMode) {
            listener.onItemClick(bean);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with a header give 6 rows.
        return headerView == null ? items.size() : items.size() + 1;
    }

    // Maps a holder's layout position to an index in items, skipping the header
    public int getItemPosition(RecyclerView.ViewHolder holder) {
        // With a header, layout position 4 becomes item index 3.
        int position = holder.getLayoutPosition();
        if (headerView != null) {
            position = position - 1;
        }
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The header row is the caller's own view and needs no binding.
        if (viewType == 0) {
            return;
        }
        int finalPosition = getItemPosition(holder);
        ItemViewHolder iholder = (ItemViewHolder) holder;
        ContentBean bean = (ContentBean) items.get(finalPosition);
        // The remove handler is attached only in edit mode; outside it the icon is hidden, so a
        // handler left on a reused holder cannot be tapped.
        if (editMode) {
            iholder.removeIcon.setVisibility(View.VISIBLE);
            iholder.removeIcon.setOnClickListener(v -> removeItem(bean, v));
        } else {
            iholder.removeIcon.setVisibility(View.GONE);
        }
        if (iholder.title != null) {
            iholder.title.setText(bean.getTrackName());

            boolean selected = PlayMusicListFactory.INSTANCE.isCurrentlyPlaying(
                    bean.getSource(),
                    bean.getTrackId(),
                    bean.getTrackName(),
                    PlayMusicListFactory.INSTANCE.getUpnpTrackUrl(bean),
                    bean.getHeaderType());
            if (selected) {
                iholder.title.setTextColor(AppContext.resources.getColor(R.color.color_lpms_checked, AppContext.context.getTheme()));
            } else {
                iholder.title.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title, AppContext.context.getTheme()));
            }
        }
        ImageView iconView = iholder.favoriteIcon;
        // Header type 3 uses the circle cover and makes the square one INVISIBLE, so it still
        // takes its space; other types show the square cover and take the circle out of the
        // layout.
        if (bean.getHeaderType() == 3) {
            iholder.favoriteIcon.setVisibility(View.INVISIBLE);
            iholder.favoriteIconCircle.setVisibility(View.VISIBLE);
            iconView = iholder.favoriteIconCircle;
        } else {
            iholder.favoriteIcon.setVisibility(View.VISIBLE);
            iholder.favoriteIconCircle.setVisibility(View.GONE);
        }

        // Placeholder and error image: the default playlist picture, replaced by a per-header-type
        // icon when SearchSourceConfig has one.
        int defFavoriteIcon = R.mipmap.lpms_playlist_default;
        int fheaderType = bean.getHeaderType();
        Integer iincon = SearchSourceConfig.INSTANCE.getContentIcons().get(fheaderType);
        if (iincon != null) {
            defFavoriteIcon = iincon;
        }
        // Unauthorized beans show a fixed picture, dim the row to 40% and disable the more button;
        // authorized rows undo all three, since holders are reused.
        if (!AccessManager.INSTANCE.isAuthorized(bean)) {
            if (iconView != null) {
                iconView.setImageResource(R.mipmap.pic_unauthorized);
            }

            if (iholder.layout != null) {
                iholder.layout.setAlpha(0.4f);
            }

            if (iholder.moreIcon != null) {
                iholder.moreIcon.setEnabled(false);
            }
        } else {

            if (iconView != null) {
                // Loads as a bitmap with cross-fade, memory cache allowed and source images cached
                // on disk, showing the per-type default both while loading and on error.
                ImageLoadConfig loadConfig = ImageLoadConfig.builder(ImageLoader.defaultConfig)
                        .setAsBitmap(true)
                        .setSkipMemoryCache(false)
                        .setCrossFade(true)
                        .setPlaceHolderResId(defFavoriteIcon)
                        .setErrorResId(defFavoriteIcon)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .build();
                ImageLoader.load(AppContext.context, iconView, bean.getTrackImage(), loadConfig, null);
            }

            if (iholder.layout != null) {
                iholder.layout.setAlpha(1.0f);
            }

            if (iholder.moreIcon != null) {
                iholder.moreIcon.setEnabled(true);
            }
        }
        if (iholder.subtitle != null) {
            // In "Recently played" the subtitle names the content type from the header-type name
            // map, falling back to a localized collection string when no name exists. Other
            // sections show the artist and keep the old text when the artist is empty.
            if ("Recently played".equals(section)) {
                String sourceStr = SearchSourceConfig.INSTANCE.getContentNames().get(fheaderType);
                String title = "";
                if (TextUtils.isEmpty(sourceStr)) {
                    title = ResourceUtils.getString("content_Collection");
                } else {
                    title = sourceStr;
                }
                iholder.subtitle.setText(title);
            } else {
                if (!TextUtils.isEmpty(bean.getTrackArtist())) {
                    iholder.subtitle.setText(bean.getTrackArtist());
                }
            }
            iholder.subtitle.setTextColor(ThemeColors.hintTextColor);
        }
        if (iholder.subLayout != null) {
            iholder.subLayout.setVisibility(View.VISIBLE);
        }
        // -1 stands for no logo; a source absent from the fallback map hides the logo view.
        int finalIcon = -1;
        Integer icon = SearchSourceConfig.INSTANCE.getFallbackLogos().get(bean.getSource());
        if (icon != null) {
            finalIcon = icon;
        }
        if (finalIcon != -1) {
            iholder.sourceIcon.setVisibility(View.VISIBLE);
            iholder.sourceIcon.setImageResource(finalIcon);
        } else {
            iholder.sourceIcon.setVisibility(View.GONE);
        }

        if (iholder.layout != null) {
            // Captures the item index at bind time; taps are dropped in edit mode by
            // onPlayRequested.
            iholder.layout.setOnClickListener(v -> {
                onPlayRequested(finalPosition, v);
            });
        }
        // The first step type picks the trailing button: 1 shows a clickable more icon wired to
        // onMoreClicked, 2 a non-clickable arrow, and anything else hides it while keeping its
        // space. A source of newTuneIn, in any letter case, is forced to 0 and so hides the
        // button.
        int stepType = PlayMusicListFactory.INSTANCE.getFirstStepType(bean);
        if ("newTuneIn".equalsIgnoreCase(bean.getSource())) {
            stepType = 0;
        }
        // Cleared first because holders are reused; only step type 1 turns clicking back on.
        iholder.moreIcon.setClickable(false);
        if (stepType == 1) {
            iholder.moreIcon.setVisibility(View.VISIBLE);
            iholder.moreIcon.setClickable(true);
            iholder.moreIcon.setImageResource(R.drawable.select_lpms_item_more);

            iholder.moreIcon.setOnClickListener(v -> {
                onMoreClicked(bean, v);
            });
        } else if (stepType == 2) {
            iholder.moreIcon.setVisibility(View.VISIBLE);
            iholder.moreIcon.setImageResource(R.drawable.lpms_icon_next_arrow);
        } else {
            iholder.moreIcon.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header view is returned as is for type 0, so it must not already have a parent;
        // every other row inflates the item layout.
        if (headerView != null && viewType == 0) {
            return new HeaderViewHolder(headerView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_item_list, parent, false);
        return new ItemViewHolder(view);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            // The header passed in by the adapter matches this check, so title stays null for it.
            if (itemView == headerView) {
                return;
            }
            title = itemView.findViewById(com.youth.banner.R.id.text);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView favoriteIconCircle;
        public ImageView favoriteIcon;
        public ImageView removeIcon;
        public ImageView sourceIcon;
        public TextView subtitle;
        public ImageView moreIcon;
        public RelativeLayout layout;
        public LinearLayout subLayout;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            subLayout = itemView.findViewById(R.id.sub_ll);
            removeIcon = itemView.findViewById(R.id.item_remove_icon);
            favoriteIcon = itemView.findViewById(R.id.favorite_icon);
            favoriteIconCircle = itemView.findViewById(R.id.favorite_icon_circle);
            sourceIcon = itemView.findViewById(R.id.item_source_icon);
            title = itemView.findViewById(R.id.item_fav_title);
            subtitle = itemView.findViewById(R.id.item_fav_subtitle);
            moreIcon = itemView.findViewById(R.id.item_favorite_more);
            layout = itemView.findViewById(R.id.vlayout);
        }
    }

    /**
     * Callbacks for a play tap on a row and for a tap on the more button.
     */
    public interface ItemActionListener {
        void onPlay(List items, int position);

        void onItemClick(ContentBean data);
    }
}

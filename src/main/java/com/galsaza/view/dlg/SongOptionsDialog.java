/*
 * Full-screen popup that lists options for one album. The constructor picks one of two layouts
 * from AppConfig flags, finds the views, wires the listeners and sets the background. showAlbum
 * takes the album list and an index, fills the header and loads the artwork through Glide;
 * imageHandler applies the image. In the unified layout, showAlbum also binds the source name and
 * favourite state. setVisibleOptions separately filters the option rows and resizes the list. Row
 * clicks reach OptionClickListener with the header offset removed, the footer row reaches
 * CancelListener, and the favourite row adds or removes the album's music list.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SongOptionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import logging.Logger2;
import p9.ThreadUtils2;
import v4.AppContext;

import java.util.ArrayList;
import java.util.List;

public class SongOptionsDialog extends PopupWindow {
    /**
     * Fallback artwork chosen in showAlbum. imageHandler uses it when no bitmap is present.
     */
    int iconResId;
    /**
     * items and position are assigned by showAlbum, and the favourite row reads items as a
     * readiness check.
     */
    public List items;
    public int position;
    private Context context = null;
    private View contentView = null;
    private ImageView icon = null;
    private TextView headerTitle = null;
    private TextView headerName = null;
    private ListView listView = null;
    private TextView cancelText;
    private View cancelView = null;
    /**
     * Written by the Glide success callback and read later in imageHandler.
     */
    private Bitmap albumBitmap = null;
    private ImageView iconUnified;
    private TextView titleUnified;
    private ImageView sourceIcon;
    private TextView subtitleUnified;
    private LinearLayout wiimContent;
    private TextView wiimTitle;
    private TextView title;
    private TextView subtitle;
    private TextView sourceTitle;
    private TextView cancelButton;
    private LinearLayout sourceLayout;
    private ImageView wiimFavoriteIcon;
    private TextView wiimFavoriteText;
    private LinearLayout wiimLayout;
    /**
     * The album at items[position], or null after a showAlbum call with an empty list or an
     * out-of-range index. The favourite row ignores clicks while it is null.
     */
    private AlbumInfo albumInfo;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog. The
     * artwork is therefore applied on that thread, to both the header icon and the unified icon.
     */
    protected Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (albumBitmap != null) {
                Logger2.e("MUZO-UI", "iamge != null");
                if (iconUnified != null) {
                    iconUnified.setImageBitmap(albumBitmap);
                }
                icon.setImageBitmap(albumBitmap);
            } else {
                Logger2.e("MUZO-UI", "iamge == null");
                if (iconUnified != null) {
                    iconUnified.setImageResource(iconResId);
                }
                icon.setImageResource(iconResId);
            }
        }
    };

    /**
     * Decides whether a favourite-row click removes or adds the music list. It is written by
     * setFavorite and by the runnable posted in updateFavoriteState.
     */
    private boolean favorited = false;

    public interface CancelListener {
        public void onCancel();
    }

    CancelListener cancelListener = null;

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public interface OptionClickListener {
        public void onItemClick2(int position, List options);
    }

    OptionClickListener itemListener = null;

    public void setItemListener(OptionClickListener listener) {
        itemListener = listener;
    }

    public void setFavorite(boolean favorite) {
        favorited = favorite;
    }

    public SongOptionsDialog(Activity context) {
        super(context);
        this.context = context;
        // The unified layout is used only when unified search is on and classic options are off.
        // findViews, bindListeners, updateOptions, showAlbum and the constructor repeat this same
        // test, so the header and footer rows and the list height match the chosen layout.
        int layoutRes = AppConfig.unifiedSearchEnabled && !AppConfig.classicSongOptions ? R.layout.dlg_song_options_unifiledsearch : R.layout.dlg_song_options;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);

        if (ThreadUtils2.hasNavigationBar(context)) {
            // Adds bottom padding so the content stays clear of the navigation bar.
            contentView.setPadding(0, 0, 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_32));
        }

        setContentView(contentView);

        this.findViews();
        bindListeners();

        // Match-parent in both directions with clipping disabled makes the popup cover the whole
        // window. Focusable lets it take key input.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setClippingEnabled(false);
        this.setOutsideTouchable(false);
        this.setFocusable(true);

        // With a custom background, the popup uses either a solid theme colour or a drawable.
        // setBackgroundDrawable is skipped if the drawable lookup yields null.
        if (AppConfig.customDialogBackground) {
            Drawable bg;
            if (AppConfig.solidColorBackground) {
                bg = new ColorDrawable(ThemeColors.backgroundColor);
            } else {
                bg = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }

            if (bg != null) {
                setBackgroundDrawable(bg);
            }
        } else {
            this.setBackgroundDrawable(new ColorDrawable(ThemeColors.backgroundColor));
        }

        this.setAnimationStyle(R.style.dlg_favorite_anim_style);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SongOptionAdapter adapter = currentAdapter();
                // Clicks are ignored while no SongOptionAdapter is attached.
                if(adapter == null) return;

                // cancelView is the footer row, which is added only in classic mode, so this
                // branch is reached only there.
                if (view == cancelView) {
                    if (cancelListener != null)
                        cancelListener.onCancel();

                    dismiss();
                } else
                {
                    if (itemListener != null)
                    {
                        // The unified layout has no header row, so positions need no offset
                        if (AppConfig.unifiedSearchEnabled && !AppConfig.classicSongOptions) {
                            itemListener.onItemClick2(position, adapter.getOptions());
                        } else if (position > 0) {
                            itemListener.onItemClick2(position - 1, adapter.getOptions());
                        }
                    }
                }
            }
        });

        // btn_cancel exists only in some layouts. This button just dismisses and, unlike the
        // footer row, never calls cancelListener.
        if(cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (wiimLayout != null) {
            wiimLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until showAlbum has stored a list and selected a valid album.
                    if (null == items || null == albumInfo) {
                        return;
                    }

                    // Each album type's music list is read through its concrete type. favorited
                    // picks remove or add, and the popup closes afterwards in every case.
                    if (albumInfo instanceof JalsaLinAlbumInfo) {
                        LPPlayMusicList musicList = ((JalsaLinAlbumInfo) albumInfo).mMusicList;
                        if (favorited) {
                            AppContext.favoriteManager.removeFavorite(musicList);
                        } else {
                            AppContext.favoriteManager.addFavorite(musicList);
                        }
                    } else if (albumInfo instanceof DeezerAlbumInfo) {
                        LPPlayMusicList musicList = ((DeezerAlbumInfo) albumInfo).mMusicList;
                        if (favorited) {
                            AppContext.favoriteManager.removeFavorite(musicList);
                        } else {
                            AppContext.favoriteManager.addFavorite(musicList);
                        }
                    } else if (albumInfo instanceof NewReleaseDetailTracks) {
                        LPPlayMusicList musicList = ((NewReleaseDetailTracks) albumInfo).mMusicList;
                        if (favorited) {
                            AppContext.favoriteManager.removeFavorite(musicList);
                        } else {
                            AppContext.favoriteManager.addFavorite(musicList);
                        }
                    } else {
                        LPPlayMusicList musicList = albumInfo.mMusicList;
                        if (favorited) {
                            AppContext.favoriteManager.removeFavorite(musicList);
                        } else {
                            AppContext.favoriteManager.addFavorite(musicList);
                        }
                    }
                    dismiss();
                }
            });
        }
    }

    private SongOptionAdapter createAdapter() {
        return new SongOptionAdapter(context);
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter once a header or footer is added, so the
     * SongOptionAdapter is unwrapped in that case and cast directly otherwise. Returns null when
     * no list view was found.
     */
    private SongOptionAdapter currentAdapter() {
        if(listView == null) return null;

        return listView.getAdapter() instanceof HeaderViewListAdapter
                ? (SongOptionAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()
                : (SongOptionAdapter) listView.getAdapter();
    }

    private void findViews() {
        // An id that is absent from the inflated layout gives null, which is why the
        // unified-layout fields are null-checked before use.
        listView = (ListView) contentView.findViewById(R.id.vlist);

        // The header is always inflated, so icon, headerTitle and headerName are non-null in both
        // modes even though the header is attached only in classic mode.
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_option_header_info, null);
        icon = headerView.findViewById(R.id.vicon);
        headerTitle = headerView.findViewById(R.id.vtitle);
        headerName = headerView.findViewById(R.id.vname);

        iconUnified = contentView.findViewById(R.id.vicon_u);
        titleUnified = contentView.findViewById(R.id.vtitle_u);
        if(titleUnified != null) { titleUnified.setTextColor(ThemeColors.titleTextColor); }
        sourceIcon = contentView.findViewById(R.id.vsource_u);
        subtitleUnified = contentView.findViewById(R.id.vsubtitle_u);
        if(subtitleUnified != null) { subtitleUnified.setTextColor(ThemeColors.hintTextColor); }
        wiimContent = contentView.findViewById(R.id.vg_wiim_content);
        wiimTitle = contentView.findViewById(R.id.vTitle_wiim);
        if(wiimTitle != null) { wiimTitle.setTextColor(ThemeColors.hintTextColor); }
        title = contentView.findViewById(R.id.vtitle);
        if(title != null) { title.setTextColor(ThemeColors.titleTextColor); }
        subtitle = contentView.findViewById(R.id.vsubtitle);
        if(subtitle != null) { subtitle.setTextColor(ThemeColors.titleTextColor); }
        sourceTitle = contentView.findViewById(R.id.vtitle_source);
        if(sourceTitle != null) { sourceTitle.setTextColor(ThemeColors.hintTextColor); }
        sourceLayout = contentView.findViewById(R.id.vsource_ll);
        wiimFavoriteIcon = contentView.findViewById(R.id.vicon_wiim_favorite);
        wiimFavoriteText = contentView.findViewById(R.id.v_wiim_txt);
        wiimLayout = contentView.findViewById(R.id.v_wiim_ll);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        if(cancelButton != null) {
            cancelButton.setTextColor(ThemeColors.titleTextColor);
            cancelButton.setText(ResourceUtils.getString("playview_Cancel"));
        }

        this.headerTitle.setTextColor(ThemeColors.titleTextColor);
        headerView.setBackgroundColor(ThemeColors.backgroundColor);
        headerView.setClickable(false);
        // The header is added as non-selectable and, like the footer, before setAdapter below.
        // This is why currentAdapter has to unwrap in classic mode.
        if(!AppConfig.unifiedSearchEnabled || AppConfig.classicSongOptions) { listView.addHeaderView(headerView, null, false); }

        cancelView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
        cancelText = cancelView.findViewById(R.id.vtitle);
        cancelText.setText(ResourceUtils.getString("content_Cancel"));
        cancelText.setEnabled(false);
        cancelText.setTextColor(ThemeColors.titleTextColor);
        cancelText.setBackgroundColor(ThemeColors.backgroundColor);
        if(!AppConfig.unifiedSearchEnabled || AppConfig.classicSongOptions) { listView.addFooterView(cancelView); }

        SongOptionAdapter adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter rows from options and sets an explicit list height that fits every row.
     * A null options list yields an empty adapter.
     */
    private void updateOptions(List options) {
        SongOptionAdapter adapter = currentAdapter();
        if(adapter == null) return;

        List<SongOptionItem> _options = new ArrayList<>();
        if (options != null) {
            for (Object o : options) {
                SongOptionItem songOptionItem = (SongOptionItem) o;
                // Drops an item only when its option_Type is 5 and bEnable is false. Disabled
                // items of any other type are kept.
                if (!((songOptionItem.option_Type == 5) && !songOptionItem.bEnable)) {
                    _options.add(songOptionItem);
                }
            }
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        int headerHeight = (int) (WAApplication.instance.getResources().getDimension(R.dimen.font_50));
        int footerHeight = (int) (WAApplication.instance.getResources().getDimension(R.dimen.font_60));

        if(AppConfig.unifiedSearchEnabled && !AppConfig.classicSongOptions)
        {
            int itemHeight = (int) (WAApplication.instance.getResources().getDimension(R.dimen.width_60));
            int cancelHeight = (int) (WAApplication.instance.getResources().getDimension(R.dimen.width_15));
            // Unified height is one width_60 per row plus width_15. Four options give 4 × width_60
            // + width_15.
            layoutParams.height = itemHeight * _options.size() + cancelHeight;
        }
        else {
            int itemHeight = (int) (WAApplication.instance.getResources().getDimension(R.dimen.font_50));
            // Classic height adds the header and footer rows. Four options give 4 × font_50 +
            // font_50 + font_60.
            layoutParams.height = itemHeight * _options.size() + headerHeight
                    + footerHeight;
        }

        listView.setLayoutParams(layoutParams);

        // The rows are replaced only after the height is set, and notifyDataSetChanged redraws the
        // list.
        adapter.setOptions(_options);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns without change for a null list or a missing favorite manager.
     */
    private void updateFavoriteState(LPPlayMusicList musicList) {
        if (musicList == null)
            return;

        if (AppContext.favoriteManager == null)
            return;

        // The favourite query and the icon and text update run inside the runnable passed to
        // ThreadUtils2.post, so favorited is updated there rather than at call time.
        ThreadUtils2.post(new Runnable() {
            @Override
            public void run() {
                favorited = AppContext.favoriteManager.isFavorite(musicList);
                if (!favorited) {
                    if (wiimFavoriteIcon != null) {
                        wiimFavoriteIcon.setImageDrawable(AppContext.resources.getDrawable(R.drawable.icon_option1));
                    }
                    if (wiimFavoriteText != null) {
                        wiimFavoriteText.setText(
                                AppContext.getString(R.string.lpms_more_project_favorite));
                    }
                } else {
                    if (wiimFavoriteIcon != null) {
                        wiimFavoriteIcon.setImageDrawable(AppContext.resources.getDrawable(R.drawable.lpms_icon_liked));
                    }
                    if (wiimFavoriteText != null) {
                        wiimFavoriteText.setText(
                                AppContext.getString(R.string.lpms_more_project_unfavorite));
                    }
                }
            }
        });
    }

    private void bindAlbumInfo(AlbumInfo albumInfo) {
        // sourceName keeps "unknow" unless sourceTitle exists, and it also keys the fallback logo
        // lookup below. The favourite state is refreshed only when sourceTitle exists.
        String sourceName = "unknow";
        if (sourceTitle != null)
        {
            sourceName = albumInfo.getSourceType();
            // The known album types override getSourceType() with fixed names; every other type
            // keeps the value returned by getSourceType().
            if (albumInfo instanceof JalsaLinAlbumInfo) {
                updateFavoriteState(((JalsaLinAlbumInfo) albumInfo).mMusicList);
                sourceName = "jalsaLin";
            } else if (albumInfo instanceof DeezerAlbumInfo) {
                updateFavoriteState(((DeezerAlbumInfo) albumInfo).mMusicList);
                sourceName = "Deezer";
            } else if (albumInfo instanceof NewReleaseDetailTracks) {
                updateFavoriteState(((NewReleaseDetailTracks) albumInfo).mMusicList);
                sourceName = "Veltabex";
            } else {
                updateFavoriteState(albumInfo.mMusicList);
            }

            sourceTitle.setText(sourceName);
        }

        if (titleUnified != null) {
            titleUnified.setText(albumInfo.title);
        }

        if (subtitleUnified != null) {
            subtitleUnified.setText(albumInfo.artist);
        }

        // The source row is hidden whenever the artist text is null or empty.
        if (TextUtils.isEmpty(albumInfo.artist)) {
            sourceLayout.setVisibility(View.GONE);
        } else {
            sourceLayout.setVisibility(View.VISIBLE);
        }

        if(sourceIcon != null) {
            // When the map has no logo for sourceName, the source icon is left unchanged.
            Integer fallbackRes = SearchSourceConfig.INSTANCE.getFallbackLogos().get(sourceName);
            if(fallbackRes != null) {
                sourceIcon.setImageResource(fallbackRes);
            }
        }
    }

    /**
     * Keeps only items with bVisible set and then hands them to updateOptions, which applies its
     * own filter. options must be non-null, because the loop iterates over it directly.
     */
    public void setVisibleOptions(List options) {
        List<SongOptionItem> _options = new ArrayList<>();
        for (Object o : options) {
            SongOptionItem songOptionItem = (SongOptionItem) o;
            if (songOptionItem.bVisible)
                _options.add(songOptionItem);
        }
        updateOptions(_options);
    }

    public void setTitleText(String title) {

    }

    public void showAlbum(List items, int position) {
        // Stored before validation, so items and position are replaced even when the call returns
        // early. For an empty list or an out-of-range position the current album is also cleared.
        this.items = items;
        this.position = position;
        albumInfo = null;

        if (null == items || items.size() == 0) {
            return;
        }

        // An index equal to or past the list size returns here with albumInfo already cleared.
        if (position >= this.items.size())
            return;

        // albumInfo is assigned before any view work, so the favourite row works even if a later
        // step returns early.
        albumInfo = (AlbumInfo) this.items.get(position);
        headerTitle.setText(((AlbumInfo) this.items.get(position)).title);
        headerName.setText(((AlbumInfo) this.items.get(position)).artist);
        // When icon is null, the method returns before artwork loading and binding, leaving only
        // the header text set.
        if (icon == null) {
            return;
        }

        // The fallback artwork depends on the album type. It is shown at once and used again by
        // imageHandler when no bitmap is present.
        if (items.get(position) instanceof JalsaLinAlbumInfo) {
            iconResId = R.drawable.iheart_artwork;
        } else {
            iconResId = R.drawable.global_images;
        }
        icon.setImageResource(iconResId);

        // Requests a square bitmap of width_80 on each side, with global_images as the placeholder
        // and error image, memory caching on and source-level disk caching.
        int dimensionPixelSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(dimensionPixelSize, dimensionPixelSize);
        ImageLoadConfig configDefault = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(size)
                .build();

        // Success stores the bitmap and signals imageHandler to apply it. Failure does nothing, so
        // the fallback set above stays in place.
        GlideMgtUtil.loadBitmap(context, ((AlbumInfo) items.get(position)).albumArtURI, configDefault, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                albumBitmap = bitmap;
                imageHandler.sendEmptyMessage(0);
            }

            @Override
            public void onError() {

            }
        });

        // Source, title, artist and favourite binding happen only in the unified layout.
        if (AppConfig.unifiedSearchEnabled && !AppConfig.classicSongOptions) {
            bindAlbumInfo(albumInfo);
        }
    }

    public void setWiimContentVisible(boolean isVisible) {
        if (wiimContent == null) {
            return;
        }
        // The favourite content is shown only when the caller asks for it and the favorite manager
        // reports itself available; otherwise it is hidden.
        if (isVisible && AppContext.favoriteManager.isAvailable()) {
            wiimContent.setVisibility(View.VISIBLE);
        } else {
            wiimContent.setVisibility(View.GONE);
        }
    }
}

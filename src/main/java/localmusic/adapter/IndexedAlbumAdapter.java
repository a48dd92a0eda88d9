/*
 * Binds a list of AlbumInfo rows to one shared row layout in one of four modes, set through
 * setMode: 0 tracks, 1 artists, 2 albums, 3 folders. getView recycles rows through ViewHolder and
 * resets their icons to the mode's placeholder. It then loads cover art asynchronously through
 * GlideMgtUtil, into the square icon or, for artists, the round icon. For modes 0 to 2 a letter
 * header appears above the first row of each group, found by pairing getSectionForPosition with
 * getPositionForSection, so items are expected to be sorted by their sort letters. Row taps and
 * the track-mode more button are passed to the two listener interfaces with the position and the
 * whole list.
 */
package localmusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.utils.ImageCache;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;
import org.lanvalia.mediaserver.MediaServerConfig;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import audio.SourceConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐分类（歌曲、艺术家、专辑、文件夹）列表的
 * Adapter，歌曲、艺术家、专辑按首字母分组显示.
 */
public class IndexedAlbumAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Raw list whose elements are cast to AlbumInfo, and to LocalMusicAlbumInfo in modes 1 and 3;
     * setItems swaps in the caller's reference as is.
     */
    private List items = new ArrayList();
    OnMoreClickListener moreClickListener;
    OnItemClickListener itemClickListener;
    /**
     * Display mode 0 to 3; it picks the placeholder, which icon receives art, the texts shown and
     * whether letter headers appear.
     */
    private int mode = 0;
    // 为 true 时不加载封面
    public boolean albumArtHidden = false;

    /**
     * Cached child views of one recycled row; loadingUrl holds the art URL the row currently
     * expects, so a late load meant for an earlier position can be ignored.
     */
    class ViewHolder {
        RelativeLayout itemLayout;
        View rootView;
        public TextView catalog = null;
        public ImageView icon = null;
        public RoundImageView roundIcon = null;
        public TextView title = null;
        public TextView subtitle = null;
        public ImageView more = null;
        String loadingUrl = null;
    }

    public IndexedAlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getPlaceholderResId() {
        switch (mode) {
            case 0:
                return AppConfig.useAltTrackIcon ? R.drawable.sourcemanage_mymusic_track_an_muzo2 : R.drawable.sourcemanage_mymusic_track_an;
            case 1:
                return R.drawable.sourcemanage_mymusic_artist_02_an;
            case 2:
                return R.drawable.sourcemanage_mymusic_album_an;
            case 3:
                return R.drawable.sourcemanage_mymusic_001;
            default:
                // Any mode outside 0 to 3 falls back to a generic image.
                return R.drawable.global_images;
        }
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Linear scan that returns the first index whose sort letters, upper-cased, start with
     * sectionLetter, or -1 if none does; e.g. sort letters "b", "B", "C" with sectionLetter 'B'
     * (66) return 0. getView calls it for every bound row in modes 0 to 2, so cost grows with the
     * list.
     */
    public int getPositionForSection(int sectionLetter) {
        for (int i = 0; i < getCount(); i++) {
            String letters = ((AlbumInfo) items.get(i)).getSortLatters();
            if (!StringUtils.isEmpty(letters) && letters.toUpperCase().charAt(0) == sectionLetter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first char of the sort letters as an int without upper-casing it, or -1 when
     * they are empty; getView upper-cases the result before matching.
     */
    public int getSectionForPosition(int position) {
        if (TextUtils.isEmpty(((AlbumInfo) items.get(position)).getSortLatters())) {
            return -1;
        }
        return ((AlbumInfo) items.get(position)).getSortLatters().charAt(0);
    }


    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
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

    public void setItems(List items) {
        // Clearing the flag makes every newly set list load cover art again.
        this.albumArtHidden = false;
        this.items = items;
    }

    // 0：歌曲，1：艺术家，2：专辑，3：文件夹
    public void setMode(int mode) {
        this.mode = mode;
        // Also written to a static on AlbumArtHelper, so whichever adapter calls setMode last
        // decides the value other readers see.
        AlbumArtHelper.currentMode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Inflate and look up child views only for new rows; recycled rows reuse the holder kept
        // in the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_local_music_folder_detail, null);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            viewHolder.roundIcon = (RoundImageView) convertView.findViewById(R.id.vicon1);
            viewHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.vsongs);
            viewHolder.more = (ImageView) convertView.findViewById(R.id.vmore);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relayout1);
            viewHolder.rootView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AlbumInfo ai = (AlbumInfo) items.get(position);

        // Reset a recycled row to the square icon showing placeholders with no expected URL, so
        // art or visibility from a previous position does not linger and earlier load callbacks
        // skip this row.
        viewHolder.icon.setVisibility(View.VISIBLE);
        viewHolder.roundIcon.setVisibility(View.INVISIBLE);
        viewHolder.icon.setImageResource(getPlaceholderResId());
        viewHolder.roundIcon.setImageResource(getPlaceholderResId());
        viewHolder.loadingUrl = null;

        if (!albumArtHidden) {
            viewHolder.icon.setImageResource(getPlaceholderResId());
            viewHolder.roundIcon.setImageResource(getPlaceholderResId());

            if (ai != null && !TextUtils.isEmpty(ai.albumArtURI)) {
                final String url = ai.albumArtURI.replaceAll("http://##:" + MediaServerConfig.port, "");
                // Recorded before loading so the callbacks can tell whether the row was rebound in
                // the meantime.
                viewHolder.loadingUrl = url;
                // Request a bitmap sized to the square width_80 dimension, keeping the memory
                // cache and caching source data on disk.
                int albumItemSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(albumItemSize, albumItemSize);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(getPlaceholderResId())
                        .setErrorResId(getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(size)
                        .build();
                // Artists (mode 1) show the round icon, so their art goes there; every other mode
                // fills the square icon.
                if (mode != 1) {
                    final ViewHolder holder = viewHolder;
                    GlideMgtUtil.loadBitmap(context, url, config, new BitmapLoadingListener() {
                        @Override
                        public void onError() {
                            // Touch the view only while it still expects this URL; a row rebound
                            // to another item keeps its own image.
                            if (url.equals(holder.loadingUrl))
                                holder.icon.setImageResource(getPlaceholderResId());
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (url.equals(holder.loadingUrl))
                                holder.icon.setImageBitmap(bitmap);
                            // The bitmap is cached under its URL even when the row no longer shows
                            // it.
                            ImageCache.getInstance(context).saveBitmap(url, bitmap);
                        }
                    });
                } else {
                    final ViewHolder holder = viewHolder;
                    GlideMgtUtil.loadBitmap(context, url, config, new BitmapLoadingListener() {
                        @Override
                        public void onError() {
                            if (url.equals(holder.loadingUrl))
                                holder.roundIcon.setImageResource(getPlaceholderResId());
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (url.equals(holder.loadingUrl))
                                holder.roundIcon.setImageBitmap(bitmap);
                            ImageCache.getInstance(context).saveBitmap(url, bitmap);
                        }
                    });
                }
            }

        }

        // Track rows enable the more button, which sends the position and list to
        // itemClickListener.
        if (mode == 0) {
            viewHolder.title.setText(ai.title);
            viewHolder.subtitle.setText(ai.artist);
            viewHolder.more.setImageResource(R.drawable.select_lpms_item_more);
            viewHolder.more.setClickable(true);
            viewHolder.more.setEnabled(true);
            viewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, items);
                }
            });

            int cret = ThemeColors.selectedTextColor;
            // The title is highlighted when this row matches the current device's track and the
            // device plays from the local source; an empty title, album or artist on the row
            // counts as a match. E.g. a row with title "A", empty album and artist "B" is
            // highlighted while the device reports "A", "B" and local source, whatever album it
            // reports. With no current device the color is not set.
            DeviceItem dev = WAApplication.instance.currentDevice;
            if (dev != null) {

                DeviceInfoExt devInfoExt = dev.devInfoExt;

                if ((StringUtils.isEmpty(ai.title) || devInfoExt.albumInfo.title.equals(ai.title)) &&
                        (StringUtils.isEmpty(ai.album) || devInfoExt.albumInfo.album.equals(ai.album)) &&
                        (StringUtils.isEmpty(ai.artist) || devInfoExt.albumInfo.artist.equals(ai.artist)) &&
                        devInfoExt.getDlnaTrackSource().equals(SourceConstants.localSource)) {
                    viewHolder.title.setTextColor(cret);
                } else {
                    viewHolder.title.setTextColor(ThemeColors.titleTextColor);
                }

            }

        } else if (mode == 1) {

            // Artist rows need LocalMusicAlbumInfo, switch to the round icon, show the song count
            // as a bare number and show a disabled arrow.
            LocalMusicAlbumInfo ais = (LocalMusicAlbumInfo) ai;
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.roundIcon.setVisibility(View.VISIBLE);
            viewHolder.title.setText(ais.artist);
            viewHolder.subtitle.setText("" + ai.songCount);

            viewHolder.title.setTextColor(ThemeColors.titleTextColor);
            viewHolder.more.setImageResource(R.drawable.lpms_icon_next_arrow);
            viewHolder.more.setClickable(false);
            viewHolder.more.setEnabled(false);
        } else if (mode == 2) {
            // Album rows show album over artist, with a disabled arrow.
            viewHolder.title.setText(ai.album);
            viewHolder.subtitle.setText(ai.artist);
            viewHolder.title.setTextColor(ThemeColors.titleTextColor);
            viewHolder.more.setImageResource(R.drawable.lpms_icon_next_arrow);
            viewHolder.more.setClickable(false);
            viewHolder.more.setEnabled(false);

        } else if (mode == 3) {

            // Folder rows need LocalMusicAlbumInfo; with showFolderPath the title is the separator
            // plus the first entry of currDirArr, e.g. {"Music", ...} gives "/Music" on Android,
            // and a null or empty array gives an empty title.
            LocalMusicAlbumInfo ais = (LocalMusicAlbumInfo) ai;
            if (AppConfig.showFolderPath) {
                if (ais.currDirArr != null && ais.currDirArr.length > 0) {
                    viewHolder.title.setText(File.separator + ais.currDirArr[0]);
                } else {
                    viewHolder.title.setText("");
                }
            } else {
                viewHolder.title.setText(ais.folderName);
            }
            viewHolder.title.setTextColor(ThemeColors.titleTextColor);

            String songNum = "";
            // Counts of 0 or 1 take the singular string, e.g. 1 gives "1 " plus the mymusic__Song
            // text, while 3 uses mymusic__Songs.
            if (ais.songNum <= 1) {
                songNum = ais.songNum + " " + ResourceUtils.getString("mymusic__Song");
            } else {
                songNum = ais.songNum + " " + ResourceUtils.getString("mymusic__Songs");
            }
            viewHolder.subtitle.setText(songNum);

            viewHolder.more.setImageResource(R.drawable.lpms_icon_next_arrow);
            viewHolder.more.setClickable(false);
            viewHolder.more.setEnabled(false);

            // The placeholder is set again here, but a load started above for this row can still
            // replace it when it completes.
            viewHolder.icon.setImageResource(getPlaceholderResId());
        }

        // 只有歌曲、艺术家、专辑显示首字母分组
        if (mode == 0 || mode == 1 || mode == 2) {
            // A header shows only on the first row of its letter: e.g. sort letters "abc" give
            // 'a', upper-cased to 'A', and only the first row starting with A or a shows the
            // header, with that row's full sort letters "abc" as text.
            int section = getSectionForPosition(position);
            if (section >= 0) {
                if (position == getPositionForSection(Character.toUpperCase(section))) {
                    viewHolder.catalog.setVisibility(View.VISIBLE);
                    viewHolder.catalog.setText(((AlbumInfo) items.get(position)).getSortLatters());
                } else {
                    viewHolder.catalog.setVisibility(View.GONE);
                }

            } else {
                viewHolder.catalog.setVisibility(View.GONE);
            }
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        // Theme colors are applied on every bind so recycled rows follow the current theme.
        viewHolder.catalog.setTextColor(ThemeColors.titleTextColor);
        viewHolder.rootView.setBackgroundColor(ThemeColors.backgroundColor);

        // Tapping the row body resets the main fragment's active tab to -1, then passes the
        // position and list to moreClickListener.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragNormalLocalPhoneMusicMain.activeTab = -1;
                if (moreClickListener != null)
                    moreClickListener.onMoreClick(position, items);
            }
        });

        return convertView;
    }

    /**
     * Called with the position and full list when a track row's more button is tapped.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, List items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Called with the position and full list when any row body is tapped.
     */
    public interface OnMoreClickListener {
        void onMoreClick(int position, List items);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }
}

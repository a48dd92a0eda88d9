/*
 * Binds AlbumInfo rows to the same row layout in modes 0 tracks, 1 artists, 2 albums and 3
 * folders, set by setMode, without letter headers. getView recycles rows through ViewHolder and,
 * in modes 0 to 2, starts an async Glide load of the cover art into the icon, with iconUrl
 * guarding against recycled rows. Texts and the more icon then follow the mode, and track titles
 * are highlighted when they equal the current device's track. Taps go to the listener interfaces
 * with the position and the whole list.
 */
package localmusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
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
import config.ThemeColors;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐分类（歌曲、艺术家、专辑、文件夹）列表的
 * Adapter.
 */
public class LocalAlbumAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Raw list cast to AlbumInfo per row, and to LocalMusicAlbumInfo in modes 1 and 3; setItems
     * stores the caller's reference.
     */
    private List items = new ArrayList();
    OnItemClickListener itemClickListener;
    OnMoreClickListener moreClickListener;
    /**
     * Display mode 0 to 3, chosen through setMode; it decides whether art loads and what each row
     * shows.
     */
    private int mode = 0;

    class ViewHolder {
        RelativeLayout itemLayout;
        View rootView;
        public TextView title = null;
        public TextView subtitle = null;
        public ImageView icon = null;
        public ImageView more = null;
        /**
         * URL this row currently expects; load callbacks compare against it before touching the
         * icon.
         */
        String iconUrl = null;
    }

    public LocalAlbumAdapter(Context ctx) {
        context = ctx;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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

    // 0：歌曲，1：艺术家，2：专辑，3：文件夹
    public void setMode(int mode) {
        this.mode = mode;
        // Also stored in a static on AlbumArtHelper, shared with whatever else reads or sets it.
        AlbumArtHelper.currentMode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflate and cache child views only for new rows; recycled rows reuse the holder in the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_local_music_folder_detail, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.vsongs);
            viewHolder.more = (ImageView) convertView.findViewById(R.id.vmore);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relayout1);
            viewHolder.rootView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AlbumInfo ai = null;
        ai = (AlbumInfo) items.get(position);

        // Art is loaded only in modes 0 to 2, and there every item needs a non-null albumArtURI;
        // the placeholder comes from the inherited getPlaceholderResId and resets any image left
        // by a recycled row.
        if (mode == 0 || mode == 1 || mode == 2) {
            viewHolder.icon.setImageResource(getPlaceholderResId());
            final String url = ai.albumArtURI.replaceAll("http://##:" + MediaServerConfig.port, "");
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
            final ViewHolder holder = viewHolder;
            // Set before loading so a callback arriving after the row is rebound to another URL
            // leaves the icon alone.
            holder.iconUrl = url;
            GlideMgtUtil.loadBitmap(context, url, config, new BitmapLoadingListener() {
                @Override
                public void onError() {
                    if (url.equals(holder.iconUrl))
                        holder.icon.setImageResource(getPlaceholderResId());
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (url.equals(holder.iconUrl))
                        holder.icon.setImageBitmap(bitmap);
                    // Cached under the URL even when the row no longer shows it.
                    ImageCache.getInstance(context).saveBitmap(url, bitmap);
                }
            });
        }

        // Track rows enable the more button, which sends the position and list to
        // moreClickListener.
        if (mode == 0) {
            viewHolder.title.setText(ai.title);
            viewHolder.subtitle.setText(ai.artist);
            viewHolder.more.setImageResource(R.drawable.select_lpms_item_more);
            viewHolder.more.setEnabled(true);
            viewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null)
                        moreClickListener.onMoreClick(position, items);
                }
            });

            // Highlighted only when title, album and artist all equal the current device's track
            // info; unlike the indexed adapter there is no special case for empty values and no
            // source check. With no current device the color is left as it was.
            DeviceItem dev = WAApplication.instance.currentDevice;
            if (dev != null) {
                DeviceInfoExt devInfoExt = dev.devInfoExt;
                if (devInfoExt.albumInfo.title.equals(ai.title) &&
                        devInfoExt.albumInfo.album.equals(ai.album) &&
                        devInfoExt.albumInfo.artist.equals(ai.artist)
                        ) {
                    viewHolder.title.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    viewHolder.title.setTextColor(ThemeColors.titleTextColor);
                }
            }

        } else if (mode == 1) {
            LocalMusicAlbumInfo ais = (LocalMusicAlbumInfo) ai;
            String songNum = "";
            viewHolder.title.setText(ais.artist);

            // Counts of 0 or 1 take the singular string, e.g. 1 gives "1 " plus the mymusic__Song
            // text, while 4 uses mymusic__Songs.
            if (ai.songCount <= 1) {
                songNum = ai.songCount + " " + ResourceUtils.getString("mymusic__Song");
            } else {
                songNum = ai.songCount + " " + ResourceUtils.getString("mymusic__Songs");
            }

            viewHolder.subtitle.setText(songNum);
            viewHolder.title.setTextColor(ThemeColors.titleTextColor);
            viewHolder.more.setImageResource(R.drawable.lpms_icon_next_arrow);
            viewHolder.more.setEnabled(false);
        } else if (mode == 2) {
            viewHolder.title.setText(ai.album);
            viewHolder.subtitle.setText(ai.artist);
            viewHolder.title.setTextColor(ThemeColors.titleTextColor);
            viewHolder.more.setImageResource(R.drawable.lpms_icon_next_arrow);
            viewHolder.more.setEnabled(false);
        } else if (mode == 3) {

            // Folder rows show the folder name and the song count, with a fixed folder icon, since
            // no art is loaded in this mode.
            LocalMusicAlbumInfo ais = (LocalMusicAlbumInfo) ai;
            viewHolder.title.setText(ais.folderName);
            viewHolder.title.setTextColor(ThemeColors.titleTextColor);

            String songNum = "";
            if (ais.songNum <= 1) {
                songNum = ais.songNum + " " + ResourceUtils.getString("mymusic__Song");
            } else {
                songNum = ais.songNum + " " + ResourceUtils.getString("mymusic__Songs");
            }
            viewHolder.subtitle.setText(songNum);

            viewHolder.more.setImageResource(R.drawable.lpms_icon_next_arrow);
            viewHolder.more.setEnabled(false);

            viewHolder.icon.setImageResource(R.drawable.sourcemanage_mymusic_001);
        }

        // Mode 0 and any value outside 0 to 3 show the more icon; modes 1 to 3 keep the arrow set
        // above.
        if (mode < 1 || mode > 3)
            viewHolder.more.setImageResource(R.drawable.select_lpms_item_more);

        // Row taps reset the main fragment's active tab to -1, then pass the position and list to
        // itemClickListener.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragNormalLocalPhoneMusicMain.activeTab = -1;
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, items);
            }
        });

        return convertView;
    }

    /**
     * Called with the position and full list when any row body is tapped.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, List items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Called with the position and full list when a track row's more button is tapped.
     */
    public interface OnMoreClickListener {
        void onMoreClick(int position, List items);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }
}

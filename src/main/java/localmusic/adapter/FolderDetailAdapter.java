/*
 * Renders the rows of a local-music list of AlbumInfo elements, where displayMode selects the
 * fields shown. In mode 0, with the folder feature switched on in AppConfig and folder mode set,
 * folder entries show a folder icon, a path segment and a song count instead of track details.
 * Album art for modes 0 to 2 loads asynchronously as a bitmap. The holder keeps the URI it asked
 * for, so a result that arrives after the row was rebound is ignored, and every loaded bitmap is
 * stored in ImageCache. findPositionByLetter finds the first row for a letter, setDisplayMode also
 * publishes the mode to AlbumArtHelper, and setFolderMode picks which directory segment names a
 * folder.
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
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.utils.ImageCache;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.phonemusic.FragLocalPhoneMusicMain;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import org.lanvalia.mediaserver.MediaServerConfig;

import java.util.ArrayList;
import java.util.List;

public class FolderDetailAdapter extends SelectableBaseAdapter {
    private Context context = null;
    private List items = new ArrayList<>();
    private int displayMode = 0;

    OnItemClickListener itemClickListener;
    OnMoreClickListener moreClickListener;

    /**
     * Read only when displayMode is 0 and AppConfig.folderModeEnabled is set; folder entries then
     * get the folder icon and no art request.
     */
    private boolean folderMode = false;
    /**
     * current dir index
     */
    private int currDirIndex = 1;


    public FolderDetailAdapter(Context c) {

        this.context = c;
    }

    public List getItems() {
        return this.items;
    }

    /**
     * Scans rows in order and returns the first whose sort letters, upper-cased, begin with the
     * given character code, or -1 if none does. Rows with empty sort letters are skipped; for
     * example, 'B' (66) matches "bach" through "BACH".
     */
    public int findPositionByLetter(int letter) {
        for (int i = 0; i < getCount(); i++) {
            String temp = ((AlbumInfo) items.get(i)).getSortLatters();
            if (!TextUtils.isEmpty(temp)) {
                if (temp.toUpperCase().charAt(0) == letter) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getCount() {

        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position, not the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FolderDetailViewHolder mViewHolder = null;
        View mView = convertView;
        if (mView == null) {
            mViewHolder = new FolderDetailViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(this.context);
            mView = mInflater.inflate(R.layout.item_local_music_folder_detail, null);

            mViewHolder.iconImage = (ImageView) mView.findViewById(R.id.vicon);
            mViewHolder.titleText = (TextView) mView.findViewById(R.id.vtitle);
            mViewHolder.songsText = (TextView) mView.findViewById(R.id.vsongs);
            mViewHolder.moreButton = (ImageView) mView.findViewById(R.id.vmore);
            mViewHolder.itemLayout = mView.findViewById(R.id.relayout1);
            mViewHolder.rootView = mView;

            mView.setTag(mViewHolder);
        } else {
            mViewHolder = (FolderDetailViewHolder) mView.getTag();
        }

        // Each element must be an AlbumInfo; modes 0 to 3 also cast it to LocalMusicAlbumInfo.
        AlbumInfo temp = (AlbumInfo) this.items.get(position);
        // Cleared first so a load still pending from this view's previous row no longer matches
        // and cannot overwrite the new row's icon.
        mViewHolder.artUri = null;

        // Mode 3 skips art loading and gets its folder icon in the switch below.
        if (displayMode == 0 || displayMode == 1 || displayMode == 2) {
            String imageURI = "";
            LocalMusicAlbumInfo mAlbumInfo = (LocalMusicAlbumInfo) temp;
            // Folder entries in folder mode keep an empty URI, so no load starts for them; every
            // other row requests albumArtURI and shows the placeholder meanwhile.
            if (displayMode == 0 && AppConfig.folderModeEnabled) {
                if (folderMode) {
                    // folder mode
                    if (mAlbumInfo.isFolder) {
                        mViewHolder.iconImage.setImageResource(R.drawable.sourcemanage_mymusic_001);
                    } else {
                        imageURI = temp.albumArtURI;
                        mViewHolder.iconImage.setImageResource(getPlaceholderResId());
                    }
                } else {
                    imageURI = temp.albumArtURI;
                    mViewHolder.iconImage.setImageResource(getPlaceholderResId());
                }
            } else {
                imageURI = temp.albumArtURI;
                mViewHolder.iconImage.setImageResource(getPlaceholderResId());
            }

            if (!StringUtils.isBlank(imageURI)) {
                // strip the local media server prefix
                String imageUri = imageURI.replaceAll("http://##:" + MediaServerConfig.port, "");
                int ivSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(ivSize, ivSize);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId()).
                        setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                // The holder is captured as final because the callbacks run later, possibly after
                // the view has been recycled.
                final FolderDetailViewHolder holder = mViewHolder;
                // Set before the request so both callbacks can compare against the URI this row is
                // now waiting for.
                holder.artUri = imageUri;
                GlideMgtUtil.loadBitmap(this.context, imageUri, config, new BitmapLoadingListener() {
                    @Override
                    public void onError() {
                        // On failure the placeholder is restored only if the row still expects
                        // this URI.
                        if (imageUri.equals(holder.artUri))
                            holder.iconImage.setImageResource(getPlaceholderResId());
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (imageUri.equals(holder.artUri))
                            holder.iconImage.setImageBitmap(bitmap);
                        // The bitmap is cached even when the row has been rebound, so a later bind
                        // of the same URI can find it.
                        ImageCache.getInstance(context).saveBitmap(imageUri, bitmap);
                    }
                });
            }

        }

        String number;
        switch (displayMode) {
            case 0:
                // Folder entries show a path segment and song count and hide the more button;
                // tracks show title and artist and keep it visible.
                if (AppConfig.folderModeEnabled) {
                    if (temp instanceof LocalMusicAlbumInfo) {
                        LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) temp;
                        if (info.isFolder) {
                            String[] cd = info.currDirArr;
                            if (cd != null && cd.length > currDirIndex) {
                                mViewHolder.titleText.setText(cd[currDirIndex]);
                            } else {
                                mViewHolder.titleText.setText("");
                            }
                            // Counts of one or fewer take the singular label; 3 gives "3 " plus
                            // the plural string.
                            if (info.songNum <= 1) {
                                number = info.songNum + " " + ResourceUtils.getString("mymusic__Song");
                            } else {
                                number = info.songNum + " " + ResourceUtils.getString("mymusic__Songs");
                            }
                            mViewHolder.songsText.setText(number);
                            mViewHolder.moreButton.setVisibility(View.INVISIBLE);
                        } else {
                            mViewHolder.titleText.setText(temp.title);
                            mViewHolder.songsText.setText(temp.artist);
                            mViewHolder.moreButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mViewHolder.titleText.setText(temp.title);
                        mViewHolder.songsText.setText(temp.artist);
                        mViewHolder.moreButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    mViewHolder.titleText.setText(temp.title);
                    mViewHolder.songsText.setText(temp.artist);
                    mViewHolder.moreButton.setVisibility(View.VISIBLE);
                }

                mViewHolder.moreButton.setImageResource(R.drawable.select_lpms_item_more);
                mViewHolder.moreButton.setEnabled(true);
                // The listener reads the items field at click time, so a list set after binding is
                // the one passed on.
                mViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreClickListener != null)
                            moreClickListener.onMoreClick(position, items);
                    }
                });

                {
                    // The matching row is highlighted; with no current device the colour is left
                    // as the recycled view had it.
                    DeviceItem device = WAApplication.instance.currentDevice;
                    if (device != null) {
                        DeviceInfoExt devExt = device.devInfoExt;
                        if (devExt.albumInfo.title.equals(temp.title)
                                && devExt.albumInfo.album.equals(temp.album)
                                && devExt.albumInfo.artist.equals(temp.artist)) {
                            mViewHolder.titleText.setTextColor(ThemeColors.selectedTextColor);
                        } else {
                            mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
                        }
                    }
                }

                break;
            case 1:
                LocalMusicAlbumInfo info = (LocalMusicAlbumInfo) temp;
                mViewHolder.titleText.setText(info.artist);
                // Artist rows count with songCount, whereas folder rows use songNum.
                if (temp.songCount <= 1) {
                    number = temp.songCount + " " + ResourceUtils.getString("mymusic__Song");
                } else {
                    number = temp.songCount + " " + ResourceUtils.getString("mymusic__Songs");
                }
                mViewHolder.songsText.setText(number);

                mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
                mViewHolder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
                mViewHolder.moreButton.setEnabled(false);

                break;
            case 2:
                mViewHolder.titleText.setText(temp.album);
                mViewHolder.songsText.setText(temp.artist);

                mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
                mViewHolder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
                mViewHolder.moreButton.setEnabled(false);

                break;

            case 3: {
                LocalMusicAlbumInfo mInfo = (LocalMusicAlbumInfo) temp;
                mViewHolder.titleText.setText(mInfo.folderName);
                mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
                String temp1 = "";
                if (mInfo.songNum <= 1) {
                    temp1 = mInfo.songNum + " " + ResourceUtils.getString("mymusic__Song");
                } else {
                    temp1 = mInfo.songNum + " " + ResourceUtils.getString("mymusic__Songs");
                }
                mViewHolder.songsText.setText(temp1);

                mViewHolder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
                mViewHolder.moreButton.setEnabled(false);
                mViewHolder.iconImage.setImageResource(R.drawable.sourcemanage_mymusic_001);
            }
            break;
        }
        // Mode 0 has already set this drawable, so the line changes only modes outside 0 to 3.
        if (displayMode < 1 || displayMode > 3)
            mViewHolder.moreButton.setImageResource(R.drawable.select_lpms_item_more);
        mViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click clears FragLocalPhoneMusicMain.currentTabIndex to -1 before the
                // listener runs.
                FragLocalPhoneMusicMain.currentTabIndex = -1;
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, items);
            }
        });

        return mView;

    }

    /**
     * Both values take effect on the next getView, and they are read only in mode 0.
     */
    public void setFolderMode(boolean folderMode, int currDirIndex) {
        this.folderMode = folderMode;
        this.currDirIndex = currDirIndex;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        // Also written to the static AlbumArtHelper.currentDisplayMode, which makes the mode
        // visible to other code outside this adapter.
        AlbumArtHelper.currentDisplayMode = mode;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, List items);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List items);
    }

    class FolderDetailViewHolder {
        RelativeLayout itemLayout;

        public View rootView;

        public ImageView iconImage = null;

        public TextView titleText = null;

        public TextView songsText = null;

        public ImageView moreButton;

        /**
         * The stripped art URI last requested for this row, or null when no request is pending.
         */
        public String artUri;
    }
}

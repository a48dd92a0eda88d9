/*
 * Renders the rows of a local-music list in which every element is an AlbumInfo, with displayMode
 * choosing which fields fill the title and subtitle lines, which placeholder icon appears and
 * whether the more button is active. getView reuses a view holder stored as the row's tag and
 * binds the text for the current mode. In mode 0 it also highlights the row whose title, album and
 * artist match the current device's album info. Unless imagesDisabled is set, it then loads album
 * art into the square icon, or into the round icon in mode 1. Row clicks and more-button clicks go
 * to the registered listeners along with the position and the list captured when the row was
 * bound.
 */
package localmusic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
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
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import org.lanvalia.mediaserver.MediaServerConfig;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAdapter extends SelectableBaseAdapter {
    private Context context = null;
    /**
     * Raw list whose elements getView casts to AlbumInfo, and in modes 1 and 3 further to
     * LocalMusicAlbumInfo, so elements must be of those types for the mode in use.
     */
    private List items = new ArrayList<>();
    /**
     * Modes 0 to 3 each select a row layout in getView; any other value binds no text and falls
     * back to the default placeholder icon.
     */
    private int displayMode = 0;
    OnItemClickListener itemClickListener;
    OnMoreClickListener moreClickListener;

    /**
     * When true, album art is not loaded.
     */
    public boolean imagesDisabled = false;

    public AlbumDetailAdapter(Context c) {
        this.context = c;
    }

    /**
     * Modes 0 and 3, and any value other than 1 or 2, use the track drawable, with
     * AppConfig.useMuzoIcons choosing between its two forms; for example mode 2 returns the album
     * drawable and mode 3 returns the track drawable.
     */
    @Override
    public int getPlaceholderResId() {
        int dstId = R.drawable.sourcemanage_mymusic_track_an;
        switch (displayMode) {
            case 0:
                dstId = !AppConfig.useMuzoIcons?R.drawable.sourcemanage_mymusic_track_an:R.drawable.sourcemanage_mymusic_track_an_muzo2;
                break;
            case 1:
                dstId = R.drawable.sourcemanage_mymusic_artist_02_an;
                break;
            case 2:
                dstId = R.drawable.sourcemanage_mymusic_album_an;
                break;
            default:
                dstId = !AppConfig.useMuzoIcons?R.drawable.sourcemanage_mymusic_track_an:R.drawable.sourcemanage_mymusic_track_an_muzo2;
                break;
        }

        return dstId;
    }

    public List getItems() {
        return this.items;
    }


    public void setItems(List items) {
        // Reset here so a caller that turned art off for one list gets art again for the next.
        imagesDisabled = false;
        this.items = items;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        if (this.items == null) {
            return null;
        }
        // Returns the position itself as an Integer, not the list element; negative positions and
        // those above getCount give null.
        return i < 0 || i > this.getCount() ? null : i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AlbumDetailViewHolder mViewHolder = null;
        View mView = convertView;
        // Captured once per bind so the click handlers below pass the list this row was drawn
        // from, even if setItems replaces the field later.
        final List temp = items;
        if (mView == null) {
            mViewHolder = new AlbumDetailViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(this.context);
            mView = mInflater.inflate(R.layout.item_local_music_folder_detail, null);

            mViewHolder.catalogText = (TextView) mView.findViewById(R.id.tv_catalog);
            mViewHolder.iconImage = (ImageView) mView.findViewById(R.id.vicon);
            mViewHolder.roundIcon = (RoundImageView) mView.findViewById(R.id.vicon1);
            mViewHolder.titleText = (TextView) mView.findViewById(R.id.vtitle);
            mViewHolder.songsText = (TextView) mView.findViewById(R.id.vsongs);
            mViewHolder.moreButton = (ImageView) mView.findViewById(R.id.vmore);
            mViewHolder.rootView = mView;

            // The holder rides on the view's tag, so a recycled convertView can skip the
            // findViewById lookups.
            mView.setTag(mViewHolder);
        } else {
            mViewHolder = (AlbumDetailViewHolder) mView.getTag();
        }

        if (temp != null && temp.size() > 0) {
            final AlbumInfo mAlbumInfo = (AlbumInfo) (temp).get(position);
            // Visibility and icon are reset before the mode switch because a recycled row may
            // still show the round icon or art left from a row drawn in another mode.
            mViewHolder.iconImage.setVisibility(View.VISIBLE);
            mViewHolder.roundIcon.setVisibility(View.INVISIBLE);
            mViewHolder.iconImage.setImageResource(getPlaceholderResId());

            switch (displayMode) {
                case 0:
                    mViewHolder.titleText.setText(mAlbumInfo.title);
                    mViewHolder.songsText.setText(mAlbumInfo.artist);

                    mViewHolder.moreButton.setImageResource(R.drawable.select_lpms_item_more);
                    mViewHolder.moreButton.setEnabled(true);
                    mViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (moreClickListener != null)
                                moreClickListener.onMoreClick(position, temp);
                        }
                    });

                    // Only mode 0 compares against the playing album; the text colour changes only
                    // when a current device exists.
                    int selColor = ThemeColors.selectedTextColor;
                    DeviceItem device = WAApplication.instance.currentDevice;
                    if (device != null) {
                        DeviceInfoExt devExt = device.devInfoExt;
                        if (devExt.albumInfo.title.equals(mAlbumInfo.title)
                                && devExt.albumInfo.album.equals(mAlbumInfo.album)
                                && devExt.albumInfo.artist.equals(mAlbumInfo.artist)) {
                            mViewHolder.titleText.setTextColor(selColor);
                        } else {
                            mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
                        }
                    }

                    break;
                case 1:
                    // Mode 1 needs LocalMusicAlbumInfo and swaps which icon view is visible, so
                    // the art loader below targets the round icon in this mode.
                    LocalMusicAlbumInfo albumInfo = (LocalMusicAlbumInfo) mAlbumInfo;
                    mViewHolder.iconImage.setVisibility(View.INVISIBLE);
                    mViewHolder.roundIcon.setVisibility(View.VISIBLE);
                    mViewHolder.roundIcon.setImageResource(getPlaceholderResId());
                    mViewHolder.titleText.setText(albumInfo.artist);
                    // Concatenating with an empty string passes text; TextView.setText(int) would
                    // instead treat the count as a string resource id.
                    mViewHolder.songsText.setText(mAlbumInfo.songCount + "");
                    mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
                    mViewHolder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
                    mViewHolder.moreButton.setEnabled(false);


                    break;
                case 2:
                    mViewHolder.titleText.setText(mAlbumInfo.album);
                    mViewHolder.songsText.setText(mAlbumInfo.artist);

                    mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);
                    mViewHolder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
                    mViewHolder.moreButton.setEnabled(false);

                    break;

                case 3: {
                    LocalMusicAlbumInfo mInfo = (LocalMusicAlbumInfo) mAlbumInfo;
                    mViewHolder.titleText.setText(mInfo.folderName);
                    mViewHolder.titleText.setTextColor(ThemeColors.titleTextColor);

                    String songs = "";
                    // Counts of one or fewer take the singular label: 1 gives "1 " plus the
                    // singular string, 0 also gives the singular form, and 2 gives the plural
                    // form.
                    if (mInfo.songNum <= 1) {
                        songs = mInfo.songNum + " " + ResourceUtils.getString("search__Song");
                    } else {
                        songs = mInfo.songNum + " " + ResourceUtils.getString("search__Songs");
                    }
                    mViewHolder.songsText.setText(songs);


                    mViewHolder.moreButton.setImageResource(R.drawable.lpms_icon_next_arrow);
                    mViewHolder.moreButton.setEnabled(false);
                    mViewHolder.iconImage.setImageResource(getPlaceholderResId());
                }
                break;
            }

            if (!imagesDisabled) {
                // The placeholder is set again before the load starts, so a recycled row never
                // shows the previous row's art while the new image is loading.
                mViewHolder.iconImage.setImageResource(getPlaceholderResId());
                mViewHolder.roundIcon.setImageResource(getPlaceholderResId());
                String imageUri = mAlbumInfo.albumArtURI;
                if (StringUtils.isBlank(imageUri)) {
                    // A blank URI becomes empty, so the isEmpty check below skips loading and the
                    // placeholder stays.
                    imageUri = "";
                } else {
                    // strip the local media server prefix
                    imageUri = imageUri.replaceAll("http://##:" + MediaServerConfig.port, "");
                }

                if (!TextUtils.isEmpty(imageUri)) {
                    // The art is decoded to a square of the width_80 dimension. The config copies
                    // the shared default, keeps the memory cache, decodes to a bitmap, uses the
                    // placeholder for both loading and error, and caches the source on disk.
                    int ivSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                    ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(ivSize, ivSize);
                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId()).
                            setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                    if (displayMode == 1) {
                        GlideMgtUtil.loadStringRes(this.context, mViewHolder.roundIcon, imageUri, config, null);
                    } else {
                        GlideMgtUtil.loadStringRes(this.context, mViewHolder.iconImage, imageUri, config, null);
                    }
                }


            }

            mViewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click clears FragNormalLocalPhoneMusicMain.activeTab to -1 before the
                    // listener runs.
                    FragNormalLocalPhoneMusicMain.activeTab = -1;
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position, displayMode, temp);

                }
            });
            return mView;
        }

        // Reached only when the list is null or empty.
        return null;

    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public interface OnItemClickListener {
        /**
         * items is the list captured when the row was bound, and displayMode is the mode that was
         * in effect when the click handler was created.
         */
        void onItemClick(int position, int displayMode, List items);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List items);
    }

    /**
     * Holds the row's child views, found once at inflation.
     */
    class AlbumDetailViewHolder {
        View rootView;
        public TextView catalogText = null;
        public ImageView iconImage = null;
        public  RoundImageView roundIcon = null;
        public TextView titleText = null;
        public TextView songsText = null;
        public ImageView moreButton;
    }

}

/*
 * Builds the "more" options pop-up for song lists and carries out what the user picks. In
 * onCreate, a subclass that reports hasMoreDialog gets an option list built for its song-option
 * type (default, 1, 2 or 4) and a SongOptionsDialog. Subclasses change which entries are visible
 * or enabled by list position before showing the dialog. showDlg hands the selected album list and
 * index to the dialog, then attaches the click listener for the same type. Each click dispatches
 * on the entry's option_Type, either to a handler here (delete, favorite, custom list, next play,
 * artist or album page) or to an empty hook that subclasses override.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.dlg.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.tidal.TabTidalMgtActivity;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;

import app.resources3.ResourceUtils;
import config.AppConfig;
import audio.SourceConstants;
import callback.ResultCallback;
import p9.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public abstract class FragTabMoreDlgShower extends FragTabPTRBase {
    /**
     * Not read or written anywhere in this class.
     */
    public boolean bShowDlg = false;
    /**
     * Created in onCreate only when hasMoreDialog is true. Every method that uses it returns first
     * when hasMoreDialog is false, so it is never read while null.
     */
    protected SongOptionsDialog dlgSongOptions = null;
    /**
     * Resource names of the entries in the list built most recently. Each name is looked up again
     * with ResourceUtils.getString to get the entry's title.
     */
    public String[] strOptions;
    /**
     * The shared option list. The init methods rebuild it, the index-based setters change it, and
     * showDlg passes it to the dialog. In every list built here, an entry's position equals its
     * option_Type except where the type is -1.
     */
    public List<SongOptionItem> moptionList = new ArrayList();
    /**
     * Matters only when AppConfig.restrictTidalOptions is set. Then the artist and album entries
     * (positions 6 and 7 of the default list) can be shown only if this is true.
     */
    public boolean bTidalInherit = false;
    /**
     * Null means optionDel removes local items from the default favorites key. Any other value is
     * used as the folder to delete from.
     */
    private String folderName = null;
    protected AlbumInfoDao albumAction;
    /**
     * Refilled by optionNextPlay from the device's current queue every time it runs.
     */
    public List<AlbumInfo> currentQueueList = new ArrayList<>();
    /**
     * Runs the failure tips of the queue requests on the main thread.
     */
    Handler uihd = new Handler(Looper.getMainLooper());


    /**
     * Values passed to setSONG_OPTIONS. Each one selects both the list that initOptionList builds
     * and the listener that showDlg attaches. Any other value, including the default 0, selects
     * the generic list.
     */
    public static final int RHAPSODY_SONG_OPTIONS = 1;
    public static final int DEEZER_SONG_OPTIONS = 2;
    public static final int IHEARRADIO_SONG_OPTIONS = 4;

    /**
     * Must be set before onCreate runs initOptionList, or initOptionList must be called again
     * afterwards. Otherwise the list is built for one type while showDlg attaches the listener for
     * another.
     */
    private int SONG_OPTIONS = 0;


    protected int getSongOptionType(){
        return SONG_OPTIONS;
    }

    protected void setSONG_OPTIONS(int optionType){
        SONG_OPTIONS = optionType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The DAO, the option list and the dialog are created in this order. They are created only
        // for subclasses that want the dialog, and every other method checks hasMoreDialog before
        // touching them.
        super.onCreate(savedInstanceState);
        if (hasMoreDialog()) {
            albumAction = new AlbumInfoDao();
            initOptionList();
            dlgSongOptions = new SongOptionsDialog(getActivity());
        }
    }

    /**
     * Called at the start of nearly every method here, so it should give the same answer for the
     * whole life of the fragment.
     */
    public abstract boolean hasMoreDialog();

    /**
     * 初始化列表状态 Initialized list of state
     */
    public void initOptionList() {
        // Returns at once for special types, so each special list replaces the generic one instead
        // of being added to it.
        if (!hasMoreDialog()) {
            return;
        }
        if (getSongOptionType() == RHAPSODY_SONG_OPTIONS) {
            initTorrariaSongOptions();
            return;
        } else if (getSongOptionType() == DEEZER_SONG_OPTIONS) {
            initDeezerSongOptions();
            return;
        } else if (getSongOptionType() == IHEARRADIO_SONG_OPTIONS) {
            initJalsaLinSongOptions();
            return;
        }
        // The null check comes before the clear, so a missing resource leaves the previous list
        // unchanged rather than empty.
        if ((strOptions = ResourceUtils.getStringArray("song_options")) == null)
            return;

        // Clearing first lets initOptionList be called again, for example after bTidalInherit
        // changes, without duplicating entries.
        if (moptionList != null) {
            moptionList.clear();
        }
        // With a ten-entry array the types come out as 0, -1, -1, 3, 4, 5, 6, 7, 8, 9. Positions 1
        // and 2, and anything past 9, become hidden, disabled entries of type -1 that no listener
        // handles.
        for (int i = 0; i < strOptions.length; i++) {
            SongOptionItem optionItem = new SongOptionItem();
            optionItem.strTitle = ResourceUtils.getString(strOptions[i]);
            switch (i) {
                case 0:
                    // Delete starts hidden. setDelOption shows it.
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 0;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 3:
                    optionItem.bVisible = true;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 3;
                    optionItem.icon_ID = R.drawable.icon_option1;
                    break;
                case 4:
                    optionItem.bVisible = true;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 4;
                    optionItem.icon_ID = R.drawable.icon_option2;
                    break;
                case 5:
                    optionItem.bVisible = true;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 5;
                    optionItem.icon_ID = R.drawable.icon_option3;
                    break;
                case 6:
                    optionItem.bVisible = true;
                    optionItem.bEnable = true;

                    // The same restriction as in setSingerOption, applied when the list is built,
                    // so the entry starts hidden even if no setter is ever called.
                    if (AppConfig.restrictTidalOptions && !bTidalInherit) {
                        optionItem.bVisible = false;
                    }
                    optionItem.option_Type = 6;
                    optionItem.icon_ID = R.drawable.icon_option4;
                    break;
                case 7:
                    optionItem.bVisible = true;
                    optionItem.bEnable = true;
                    if (AppConfig.restrictTidalOptions && !bTidalInherit) {
                        optionItem.bVisible = false;
                    }
                    optionItem.option_Type = 7;
                    optionItem.icon_ID = R.drawable.icon_option5;
                    break;
                case 8:
                    // Types 8 and 9 start hidden and go to the optionUnfavorite and optionPreset
                    // hooks when clicked.
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 8;
                    optionItem.icon_ID = R.drawable.icon_option7_an;
                    break;
                case 9:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 9;
                    optionItem.icon_ID = R.drawable.icon_option6_an;
                    break;
                default:
                    optionItem.bVisible = false;
                    optionItem.bEnable = false;
                    optionItem.option_Type = -1;
                    optionItem.icon_ID = 0;
            }
            moptionList.add(optionItem);
        }
    }

    /**
     * Three entries, all hidden at first. Types 0 to 2 are handed to songOptionClicked by
     * JalsaLinOptionListener.
     */
    private void initJalsaLinSongOptions() {
        // Like the other special lists, this leaves the old list in place if the resource is
        // missing.
        if ((strOptions = ResourceUtils.getStringArray("jalsalin_song_options_array")) == null)
            return;
        if (moptionList != null) {
            moptionList.clear();
        }
        for (int i = 0; i < strOptions.length; i++) {
            SongOptionItem optionItem = new SongOptionItem();
            optionItem.strTitle = ResourceUtils.getString(strOptions[i]);

            switch (i) {
                case 0:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 0;
                    optionItem.icon_ID = R.drawable.icon_option7_an;
                    break;
                case 1:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 1;
                    optionItem.icon_ID = R.drawable.icon_option1;
                    break;
                case 2:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 2;
                    optionItem.icon_ID = R.drawable.icon_option6_an;
                    break;
                default:
                    optionItem.bVisible = false;
                    optionItem.bEnable = false;
                    optionItem.option_Type = -1;
                    optionItem.icon_ID = 0;
                    break;
            }

            moptionList.add(optionItem);
        }
    }


    /**
     * Builds nine entries, types 0 to 8, all hidden at first. Subclasses show them by position.
     * DeezerOptionListener forwards types 0 to 7 to songOptionClicked and sends type 8 to
     * optionPreset.
     */
    private void initDeezerSongOptions() {
        if ((strOptions = ResourceUtils.getStringArray("deezer_song_options_array")) == null)
            return;
        if (moptionList != null) {
            moptionList.clear();
        }
        for (int i = 0; i < strOptions.length; i++) {
            SongOptionItem optionItem = new SongOptionItem();
            optionItem.strTitle = ResourceUtils.getString(strOptions[i]);

            switch (i) {
                case 0:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 0;
                    optionItem.icon_ID = R.drawable.icon_option1;
                    break;
                case 1:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 1;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 2:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 2;
                    optionItem.icon_ID = R.drawable.icon_option2;
                    break;
                case 3:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 3;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 4:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 4;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 5:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 5;
                    optionItem.icon_ID = R.drawable.icon_option3;
                    break;
                case 6:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 6;
                    optionItem.icon_ID = R.drawable.icon_option4;
                    break;
                case 7:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 7;
                    optionItem.icon_ID = R.drawable.icon_option5_an;
                    break;
                case 8:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 8;
                    optionItem.icon_ID = R.drawable.icon_option6_an;
                    break;
                default:
                    optionItem.bVisible = false;
                    optionItem.bEnable = false;
                    optionItem.option_Type = -1;
                    optionItem.icon_ID = 0;
                    break;
            }

            moptionList.add(optionItem);
        }
    }

    /**
     * Builds up to fifteen entries, types 0 to 14, all hidden. RhapsodyOptionListener maps each
     * type to one of the empty Rhapsody hooks below.
     */
    private void initTorrariaSongOptions() {
        if ((strOptions = ResourceUtils.getStringArray("torraria_song_options_array")) == null)
            return;

        if (moptionList != null) {
            moptionList.clear();
        }

        if (AppConfig.supportsDeviceFavorite && !AppConfig.hideDeviceFavorite) {
            SongOptionItem optionItem = new SongOptionItem();
            optionItem.bVisible = false;
            optionItem.bEnable = true;
            optionItem.option_Type = 16;
            optionItem.icon_ID = R.drawable.icon_option_save_playlist;
        }

        // Positions above 14 fall into the default branch and get type -1, which
        // RhapsodyOptionListener ignores.
        for (int i = 0; i < strOptions.length; i++) {
            SongOptionItem optionItem = new SongOptionItem();
            optionItem.strTitle = ResourceUtils.getString(strOptions[i]);

            switch (i) {
                case 0:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 0;
                    optionItem.icon_ID = R.drawable.icon_option_save_playlist;
                    break;
                case 1:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 1;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 2:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 2;
                    optionItem.icon_ID = R.drawable.icon_option2;
                    break;
                case 3:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 3;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 4:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 4;
                    optionItem.icon_ID = R.drawable.icon_option_12;
                    break;
                case 5:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 5;
                    optionItem.icon_ID = R.drawable.icon_option_12;
                    break;
                case 6:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 6;
                    optionItem.icon_ID = R.drawable.icon_option3;
                    break;
                case 7:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 7;
                    optionItem.icon_ID = R.drawable.icon_option1;
                    break;
                case 8:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 8;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                case 9:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 9;
                    optionItem.icon_ID = R.drawable.icon_option5_an;
                    break;
                case 10:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 10;
                    optionItem.icon_ID = R.drawable.icon_option_play_track_radio;
                    break;
                case 11:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 11;
                    optionItem.icon_ID = R.drawable.icon_option_play_track_radio;
                    break;
                case 12:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 12;
                    optionItem.icon_ID = R.drawable.icon_option_play_track_radio;
                    break;
                case 13:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 13;
                    optionItem.icon_ID = R.drawable.icon_option8;
                    break;
                case 14:
                    optionItem.bVisible = false;
                    optionItem.bEnable = true;
                    optionItem.option_Type = 14;
                    optionItem.icon_ID = R.drawable.icon_option0;
                    break;
                default:
                    optionItem.bVisible = false;
                    optionItem.bEnable = false;
                    optionItem.option_Type = -1;
                    optionItem.icon_ID = 0;
                    break;
            }

            moptionList.add(optionItem);
        }
    }

    /**
     * 设置可显示的 Settings show
     */
    public void setCustomListOption(boolean b) {
        if (!hasMoreDialog()) {
            return;
        }
        // Position 4 is the custom-list entry in the default list. Like the other index-based
        // setters, get throws IndexOutOfBoundsException if the list has fewer entries, for example
        // when its resource was missing.
        moptionList.get(4).bVisible = b;
    }

    /**
     * 设置收藏选项 Set favorite option
     */
    public void setFavoriteOption() {
        if (!hasMoreDialog()) {
            return;
        }
        // Reads the selected item, so setAlbumInfos must have run first. The favorite entry at
        // position 3 shows only for items whose sourceType is exactly "Tidal".
        if (((AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position)).sourceType.equals("Tidal")) {
            moptionList.get(3).bVisible = true;
        } else {
            moptionList.get(3).bVisible = false;
        }
    }

    /**
     * 设置歌手 setting singers
     */
    public void setSingerOption(boolean visible) {
        if (!hasMoreDialog()) {
            return;
        }
        boolean b = visible;
        // The restriction overrides the caller. For example, with restrictTidalOptions on and
        // bTidalInherit false, setSingerOption(true) still hides position 6.
        if (AppConfig.restrictTidalOptions && !bTidalInherit) {
            b = false;
        }
        if (true == b) {
            moptionList.get(6).bVisible = true;
        } else {
            moptionList.get(6).bVisible = false;
        }
    }

    /**
     * 设置专辑 set album
     */
    public void setAlbumOption(boolean visible) {
        if (!hasMoreDialog()) {
            return;
        }
        boolean b = visible;
        // Same override as setSingerOption, applied to the album entry at position 7.
        if (AppConfig.restrictTidalOptions && !bTidalInherit) {
            b = false;
        }
        if (true == b) {
            moptionList.get(7).bVisible = true;
        } else {
            moptionList.get(7).bVisible = false;
        }
    }

    /**
     * 设置删除 Setting to delete
     */
    public void setDelOption(boolean b) {
        if (!hasMoreDialog()) {
            return;
        }
        if (true == b) {
            moptionList.get(0).bVisible = true;
        } else {
            moptionList.get(0).bVisible = false;
        }
    }

    /**
     * 删除 Delete
     */
    public void optionDel() {
        if (!hasMoreDialog()) {
            return;
        }
        // The selected item comes from the list and index last given to setAlbumInfos.
        AlbumInfo curInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (curInfo.sourceType.equals("Tidal")) {
            // Tidal items are removed through the delTidalFavorites hook, which does nothing
            // unless a subclass overrides it. Other items are deleted through the DAO.
            delTidalFavorites();
        } else {
            if (folderName == null) {
                albumAction.deleteAlbumInfo(curInfo, "@Favorite5_@_2_@_0Default");
            } else {
                albumAction.deleteAlbumInfo(curInfo, folderName);
            }
        }

        // The dialog is dismissed on both paths.
        dlgSongOptions.dismiss();
    }

    /**
     * 收藏 collection
     */
    public void optionFavorite() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo curInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (curInfo.sourceType.equals("Tidal")) {
            // Tidal items go to the addTidalFavorites hook. Only local items are checked against
            // the DAO and get a success or failure tip here.
            addTidalFavorites();
        } else {
            // The existsFavorite check keeps an item from being added twice; a repeat add shows the
            // failure tip instead.
            if (!albumAction.existsFavorite(curInfo)) {
                albumAction.addAlbumInfo(curInfo, "@Favorite5_@_2_@_0Default");
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Added_successfully"));
            } else {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
            }
        }

        dlgSongOptions.dismiss();
    }

    /**
     * 自定义列表 Custom List
     */
    public void optionCustomList() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo albumInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (albumInfo.sourceType.equals("Tidal")) {
            // Tidal items are handed whole to the Tidal management activity under the
            // "ADD_TO_PLAYLIST" extra.
            Intent intent = new Intent(getActivity(), TabTidalMgtActivity.class);
            intent.putExtra("ADD_TO_PLAYLIST", albumInfo);
            startActivity(intent);
        } else {
            // Other items open the local folder page in add and playlist mode, carrying the
            // selected item.
            FragTabMyLocalFolder mFolderFrag = new FragTabMyLocalFolder();
            mFolderFrag.setAddMode(true);
            mFolderFrag.setAlbumInfo(albumInfo);
            mFolderFrag.setPlaylistMode(true);
            // The imported FragmentNavigator looks for a root fragment to replace inside. Without
            // one, the page is added to R.id.vfrag and this fragment is hidden through the
            // package's own FragmentNavigator, named here in full because the two classes share a
            // simple name.
            Fragment fragment = FragmentNavigator.findRootFragment(this);
            if (fragment != null) {
                FragmentNavigator.replaceFragment(fragment, mFolderFrag, true);
            } else {
                FragTabPTRBase.addFrag(getActivity(), R.id.vfrag, mFolderFrag, true);
                com.galsaza.view.pagesmsccontent.FragmentNavigator.hideFragment(getActivity(), this);
            }
        }

        dlgSongOptions.dismiss();
    }

    /**
     * 下一个播放 Next Playback
     */
    public void optionNextPlay() {
        if (!hasMoreDialog()) {
            return;
        }
        // Position 5 is the next-play entry. Its enabled flag is refreshed by
        // setNextPlayOptionStatus() each time showDlg opens the generic list, so a disabled entry
        // does nothing when clicked.
        if (!moptionList.get(5).bEnable){
            return;
        }

        AlbumInfo tmpFullInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        String mac = null;
        // Only device-bound sources have their URI resolved with the phone's MAC address. For any
        // other source mac stays null and the item is used as it is.
        if (tmpFullInfo.sourceType.equals(SourceConstants.DEVICE_BOUND_SOURCE)) {
            mac = NetworkUtils2.getMacAddress(WAApplication.instance);
        }
        if (mac != null) {
            tmpFullInfo = PlaybackQueueHelper.resolveAlbumUri(tmpFullInfo.sourceType, mac, tmpFullInfo);
        }

        // Repeats the song-list check from setNextPlayOptionStatus() against the device's state at
        // click time. If the device is no longer playing a song list, the tip in the else branch
        // is shown instead.
        if (WAApplication.instance.currentDevice != null
                && (WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            //已在播放同一首歌曲，无需添加不包含该歌曲
            AlbumInfo album = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo();
            // Title, album and artist must all match the track now playing. In that case the
            // method returns before the dialog is dismissed.
            if (album.title.equals(tmpFullInfo.title) && album.album.equals(tmpFullInfo.album) && album.artist.equals(tmpFullInfo.artist)){
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_The_music_is_playing"));
                return;
            }

            // A loading indicator stays up until one of the callbacks below hides it.
            ThreadUtils2.showLoading(getActivity(), 15000L);
            // Copied into a final local so the anonymous callbacks can use the resolved item.
            final AlbumInfo targetInfo = tmpFullInfo;
            PlaybackQueueHelper.browseCurrentQueue(new DeviceService.PlayQueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem item) {
                    if (currentQueueList != null) {
                        currentQueueList.clear();
                    }
                    for (int i = 0; i < item.tracksList.size(); i++) {
                        AlbumInfo info = item.tracksList.get(i);
                        // Only entries with both creator and artist empty are filled with
                        // "<unknown>". The match below then compares them as that text.
                        if (TextUtils.isEmpty(info.creator) && TextUtils.isEmpty(info.artist)) {
                            info.artist = "<unknown>";
                            info.creator = "<unknown>";
                        }
                        currentQueueList.add(info);
                    }

                    // queue positions are 1-based
                    int next = 1;
                    if (currentQueueList != null) {
                        // A track already in the queue is removed first and then inserted again,
                        // so it is not listed twice. For example, a match at the third entry sends
                        // fetchQueueRange(3, 3) (the removal) and then the insert. A match needs equal title and
                        // album plus an equal artist or an equal creator.
                        for (AlbumInfo info : currentQueueList) {
                            if (info.title.equals(targetInfo.title) && info.album.equals(targetInfo.album) && (info.artist.equals(targetInfo.artist) || info.creator.equals(targetInfo.creator))) {
                                // The search stops at the first match and returns, so the insert
                                // below the loop runs only when nothing in the queue matched.
                                PlaybackQueueHelper.fetchQueueRange(next, next, new ResultCallback<Map>() {
                                    @Override
                                    public void onSuccess(Map result) {
                                        SourceItemBase sourceItemBase = new SourceItemBase();
                                        sourceItemBase.Name = "CurrentQueue";
                                        sourceItemBase.Source = "";
                                        sourceItemBase.SearchUrl = "";
                                        sourceItemBase.isRadio = false;
                                        sourceItemBase.Quality = "2";
                                        // Runs only after the range request succeeds. On success
                                        // it shows "next to play" with the title.
                                        PlaybackQueueHelper.playAlbumFromQueue(sourceItemBase, targetInfo, 1, new ResultCallback<Map>() {
                                            @Override
                                            public void onSuccess(Map result1) {
                                                ThreadUtils2.hideLoading(getActivity());
                                                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Next_To_Play") + " " + targetInfo.title);
                                            }

                                            @Override
                                            public void onFailure(Throwable t) {
                                                ThreadUtils2.hideLoading(getActivity());
                                                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        // The failure paths post their tip to uihd, while the
                                        // success paths hide the loading indicator directly inside
                                        // the callback.
                                        uihd.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ThreadUtils2.hideLoading(getActivity());
                                                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
                                            }
                                        });
                                    }
                                });
                                return;
                            }
                            next++;
                        }

                        // Reached when no queue entry matched. The track is inserted with the same
                        // "CurrentQueue" settings as on the match path.
                        SourceItemBase sourceItemBase = new SourceItemBase();
                        sourceItemBase.Name = "CurrentQueue";
                        sourceItemBase.Source = "";
                        sourceItemBase.SearchUrl = "";
                        sourceItemBase.isRadio = false;
                        sourceItemBase.Quality = "2";
                        PlaybackQueueHelper.playAlbumFromQueue(sourceItemBase, targetInfo, 1, new ResultCallback<Map>() {
                            @Override
                            public void onSuccess(Map result) {
                                ThreadUtils2.hideLoading(getActivity());
                                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Next_To_Play") + " " + targetInfo.title);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                ThreadUtils2.hideLoading(getActivity());
                                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtils2.hideLoading(getActivity());
                            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Added_failed"));
                        }
                    });
                }
            });
            // The dialog closes as soon as the queue request is sent. The result arrives later as
            // a tip.
            dlgSongOptions.dismiss();
        } else {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Unable_to_complete_this_operation"));
        }
    }

    /**
     * 去歌手 To singer
     */
    private void openTidalArtistDetail() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo curInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        // Does nothing for items that are not Tidal, and the dialog then stays open.
        if (curInfo.sourceType.equals("Tidal")) {
            FragTidalArtistDetail artistDetail = new FragTidalArtistDetail();
            TiDalMainBaseItem mainBaseItem = new TiDalMainBaseItem();
            // The artist page is built from the item's artist name and Singer_ID with the
            // "artists" type, added over R.id.vfrag, and this fragment is hidden.
            mainBaseItem.name = curInfo.artist;
            mainBaseItem.id = curInfo.Singer_ID;
            artistDetail.setData(mainBaseItem, "artists");
            com.galsaza.view.pagesmsccontent.FragmentNavigator.addFragment(getActivity(), R.id.vfrag, artistDetail, true);
            com.galsaza.view.pagesmsccontent.FragmentNavigator.hideFragment(getActivity(), FragTabMoreDlgShower.this);
            dlgSongOptions.dismiss();
        }
    }

    /**
     * 去专辑 To album
     */
    private void openTidalAlbumDetail() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo curInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (curInfo.sourceType.equals("Tidal")) {
            FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
            // The item is converted to a tracks item and opened as an "albums" detail page over
            // R.id.vfrag.
            frag.setDetailItem(TiDalTracksBaseItem.covert2TracksBaseItem(curInfo),
                    "albums", false, true);
            com.galsaza.view.pagesmsccontent.FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            com.galsaza.view.pagesmsccontent.FragmentNavigator.hideFragment(getActivity(), FragTabMoreDlgShower.this);
            dlgSongOptions.dismiss();
        }
    }

    /**
     * IndexNum is the position in subAtts that the option handlers read as the dialog's position.
     */
    protected void setAlbumInfos(List<AlbumInfo> subAtts , int IndexNum){
        if (!hasMoreDialog()) {
            return;
        }
        // Call this before any option handler runs, since they all read dlgSongOptions.items and
        // dlgSongOptions.position.
        dlgSongOptions.showAlbum(subAtts,IndexNum);
    }

    protected void setWiiMFavorite(boolean isFavorite){
        if (!hasMoreDialog()) {
            return;
        }
        // The dialog's favorite state changes only when device favorites are supported and not
        // hidden by AppConfig.
        if (AppConfig.supportsDeviceFavorite && !AppConfig.hideDeviceFavorite){
            dlgSongOptions.setFavorite(isFavorite);
        }
    }

    protected void showDlg(View parent, List<AlbumInfo> albumInfoList, int index) {
        // The list and index go to the dialog first, so the handlers' reads of items and position
        // point at the item that was tapped.
        setAlbumInfos(albumInfoList,index);
        showDlg(parent);
    }

    protected void showDlg(View parent) {
        showDlg(parent, null);
    }

    protected void showDlg(View parent, PopupWindow.OnDismissListener listener) {
        if (!hasMoreDialog()) {
            return;
        }
        // Together these checks mean only the generic list, type 0, refreshes the next-play
        // enabled flag from the current device. Lists of types 2 and 4 keep whatever flags the
        // subclass set.
        if (getSongOptionType() != RHAPSODY_SONG_OPTIONS){
            if (getSongOptionType() == 0){
                setNextPlayOptionStatus();
            }
        }
        // The option list is passed to the dialog before it is shown, so visibility changes must
        // be made before this call to take effect.
        dlgSongOptions.setVisibleOptions(moptionList);
        dlgSongOptions.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dlgSongOptions.setCancelListener(() -> optionCancel());
        if (listener != null) {
            // The dismiss listener is replaced only when one is given. A call without one leaves
            // the dialog's previous listener in place.
            dlgSongOptions.setOnDismissListener(listener);
        }

        // The listener matches the type used to build the list. For example, with type 2 an entry
        // of option_Type 8 goes to optionPreset.
        if (getSongOptionType() == RHAPSODY_SONG_OPTIONS) {
            dlgSongOptions.setItemListener(new RhapsodyOptionListener());
        } else if (getSongOptionType() == DEEZER_SONG_OPTIONS) {
            dlgSongOptions.setItemListener(new DeezerOptionListener());
        } else if (getSongOptionType() == IHEARRADIO_SONG_OPTIONS) {
            dlgSongOptions.setItemListener(new JalsaLinOptionListener());
        } else {
            dlgSongOptions.setItemListener(new SongOptionsDialog.OptionClickListener() {
                @Override
                public void onItemClick2(int position, List soutlist) {
                    // Dispatch uses the clicked entry's option_Type, not its position. Type -1
                    // entries and types with no case do nothing.
                    byte option = ((SongOptionItem) soutlist.get(position)).option_Type;
                    switch (option) {
                        case 0:
                            optionDel();
                            break;
                        case 3:
                            optionFavorite();
                            break;
                        case 4:
                            optionCustomList();
                            break;
                        case 5:
                            optionNextPlay();
                            break;
                        case 6:
                            openTidalArtistDetail();
                            break;
                        case 7:
                            openTidalAlbumDetail();
                            break;
                        case 8:
                            optionUnfavorite();
                            break;
                        case 9:
                            optionPreset();
                            break;
                        case 10:
                            optionAddToQueue();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 设置选项是否显示 Set option visibility
     */
    public void setSongOptinoVisibilityRhapsody(int index, boolean b) {
        // Works on any list type, not just Rhapsody. The index is a list position, which equals
        // the option_Type for the lists built here.
        if (!hasMoreDialog()) {
            return;
        }
        moptionList.get(index).bVisible = b;
    }

    /**
     * 设置是否可用 Set is available
     */
    public void setSongOptionEnableRhapsody(int index, boolean b) {
        // Sets only whether the entry is enabled. Whether an entry is enabled and whether it is
        // shown are independent flags.
        if (!hasMoreDialog()) {
            return;
        }
        moptionList.get(index).bEnable = b;
    }

    /**
     * 设置选项是否显示 Set option visibility
     */
    public void setSongOptinoVisibilityRhapsody(boolean b, int... indexs) {
        if (!hasMoreDialog()) {
            return;
        }
        // For example, (true, 9, 10) on the Rhapsody list shows the entries that go to
        // optionViewAlbumRhapsody and optionPlayTrackRadioRhapsody.
        for (int i = 0; i < indexs.length; i++) {
            moptionList.get(indexs[i]).bVisible = b;
        }
    }

    public void setTidalInherit(boolean bTidalInherit) {
        // Only affects lists built or visibility set after this call, since the restriction is
        // checked at those points.
        this.bTidalInherit = bTidalInherit;
    }

    public void setFolderName(String name) {
        this.folderName = name;
    }

    public String getFolderName() {
        return folderName;
    }

    /************************* for rhapsody option **********************************/

    public void optionPlayTrackRadioRhapsody(){}

    public void optionViewAlbumRhapsody(){}

    public void optionSavePlaylistRhapsody(){}

    public void optionDeletePlaylistRhapsody(){}

    public void optionAddToPlaylistRhapsody(){}

    public void optionRemoveFromPlaylistRhapsody(){}

    public void optionAddToMyMusicRhapsody(){}

    public void optionRemoveFromMyMusicRhapsody(){}

    public void optionAddToFavoritesRhapsody(){}

    public void optionRemoveFromFavoritesRhapsody(){}

    public void optionNextToPlayRhapsody(){}

    public void optionAddToMyStationsRhapsody(){}

    public void optionRemoveFromMyStationsRhapsody(){}

    public void optionAddAllToMyMusicRhapsody(){}

    public void optionRemoveAllFromMyMusicRhapsody(){}


    /**
     * Receives the option_Type of the clicked Deezer item (0 to 7) or jalsaLin item (0 to 2).
     */
    protected void songOptionClicked(int id) {}


    /**
     * Empty hooks. The generic listener calls optionUnfavorite, optionPreset and optionAddToQueue
     * for types 8, 9 and 10. optionDel and optionFavorite call the Tidal hooks, and the dialog's
     * cancel listener calls optionCancel.
     */
    public void optionUnfavorite() {}

    public void optionPreset() {}

    public void addTidalFavorites(){}

    public void optionAddToQueue(){}

    public void delTidalFavorites(){}

    public void optionCancel(){}

    /**
     * Changes whether the next-play entry at position 5 is shown. The no-argument overload below
     * changes whether it is enabled, which is the flag optionNextPlay checks.
     */
    public void setNextPlayOptionStatus(boolean isEnable){
        if (!hasMoreDialog()){
            return;
        }
        if (isEnable){
            moptionList.get(5).bVisible = true;
        } else {
            moptionList.get(5).bVisible = false;
        }
    }

    public void setNextPlayOptionStatus() {
        if (!hasMoreDialog()) {
            return;
        }

        // Enabled only while a device is selected and its DLNA play medium contains
        // SONGLIST-NETWORK or SONGLIST-LOCAL. With no device selected it is disabled.
        if (WAApplication.instance.currentDevice != null
                && (WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || WAApplication.instance.currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            moptionList.get(5).bEnable = true;
        } else {
            moptionList.get(5).bEnable = false;
        }

    }

    /**
     * Forwards types 0 to 2, the only types initJalsaLinSongOptions builds, to songOptionClicked.
     */
    class JalsaLinOptionListener implements SongOptionsDialog.OptionClickListener {
        @Override
        public void onItemClick2(int position, List soutlist) {
            byte option = ((SongOptionItem) soutlist.get(position)).option_Type;

            switch (option) {
                case 0:
                    songOptionClicked(0);
                    break;
                case 1:
                    songOptionClicked(1);
                    break;
                case 2:
                    songOptionClicked(2);
                    break;
            }
        }
    }


    /**
     * Covers every type initDeezerSongOptions builds. Types 0 to 7 go to songOptionClicked and
     * type 8 goes to optionPreset.
     */
    class DeezerOptionListener implements SongOptionsDialog.OptionClickListener {
        @Override
        public void onItemClick2(int position, List soutlist) {
            byte option = ((SongOptionItem) soutlist.get(position)).option_Type;

            switch (option) {
                case 0:
                    songOptionClicked(0);
                    break;
                case 1:
                    songOptionClicked(1);
                    break;
                case 2:
                    songOptionClicked(2);
                    break;
                case 3:
                    songOptionClicked(3);
                    break;
                case 4:
                    songOptionClicked(4);
                    break;
                case 5:
                    songOptionClicked(5);
                    break;
                case 6:
                    songOptionClicked(6);
                    break;
                case 7:
                    songOptionClicked(7);
                    break;
                case 8:
                    optionPreset();
                    break;
            }
        }
    }


    /**
     * Every type from 0 to 14 has its own Rhapsody hook. The type -1 entries from positions above
     * 14 fall through the switch.
     */
    class RhapsodyOptionListener implements SongOptionsDialog.OptionClickListener {
        @Override
        public void onItemClick2(int position, List soutlist) {
            byte option = ((SongOptionItem) soutlist.get(position)).option_Type;

            // The type order follows the torraria_song_options_array order built in
            // initTorrariaSongOptions.
            switch (option) {
                case 0:
                    optionSavePlaylistRhapsody();
                    break;
                case 1:
                    optionDeletePlaylistRhapsody();
                    break;
                case 2:
                    optionAddToPlaylistRhapsody();
                    break;
                case 3:
                    optionRemoveFromPlaylistRhapsody();
                    break;
                case 4:
                    optionAddToMyMusicRhapsody();
                    break;
                case 5:
                    optionRemoveFromMyMusicRhapsody();
                    break;
                case 6:
                    optionNextToPlayRhapsody();
                    break;
                case 7:
                    optionAddToFavoritesRhapsody();
                    break;
                case 8:
                    optionRemoveFromFavoritesRhapsody();
                    break;
                case 9:
                    optionViewAlbumRhapsody();
                    break;
                case 10:
                    optionPlayTrackRadioRhapsody();
                    break;
                case 11:
                    optionAddToMyStationsRhapsody();
                    break;
                case 12:
                    optionRemoveFromMyStationsRhapsody();
                    break;
                case 13:
                    optionAddAllToMyMusicRhapsody();
                    break;
                case 14:
                    optionRemoveAllFromMyMusicRhapsody();
                    break;
            }
        }
    }

}

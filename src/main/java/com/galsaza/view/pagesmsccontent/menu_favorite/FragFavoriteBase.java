/*
 * Shared base for the favorite screens: it turns a ContentBean into a play list through
 * PlayMusicListFactory and hands that list to the handler for the bean's source string. playItem
 * and playFromList first check AccessManager and, when access is missing, show ChangeAccountPopup
 * instead of playing; openItem shows a source-specific options popup without that check. Most
 * handlers receive the root fragment from getHostFragment rather than this fragment. The fragment
 * stays among AlarmContextManager's observers from onCreate to onDestroy.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayHeader;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.lpmsdeezer.bean.DeezerPlayHeader;
import com.zentalia.lpmsdeezer.bean.DeezerPlayItem;
import com.zentalia.lpmssoundcloud.bean.SoundVelteFenItem;
import com.zentalia.lpmstidal.bean.TidalPlayHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmsdeezerui.utils.DeezerUtils;
import com.zentalia.lpmssoundcloudui.utils.SoundCloudBrowseUtil;
import com.zentalia.lpmstidalui.utils.TidalPageData;
import com.zentalia.lpmstuneinui.view.TuneInMorePopup;
import com.galsaza.action.lpmsdblib.bean.BaseLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.amazonmusic.AmazonMusicLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.deezer.DeezerSourceUtil;
import com.galsaza.action.lpmsdblib.bean.deezer2.Deezer2LPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.jalsalin.JalsaLinLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.jalsalin.LPiHeartPlayItem;
import com.galsaza.action.lpmsdblib.bean.torraria.TorrariaSourceUtil;
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.veltabex.VeltabexSourceUtil;
import com.galsaza.action.lpmsdblib.bean.soundcloud.SoundCloudLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.tidal.TidalLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.tunein.TuneInLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.bralavio.BralaVioLPPlayMusicList;
import com.galsaza.action.lpmsdblib.bean.bralavio.VtuenrPlayItem;
import com.galsaza.model.bralavio.BralaVioStationItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.LoadingFragment;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper;

import java.util.ArrayList;
import java.util.List;

import accountpopup.ChangeAccountPopup;
import amazonmenu.AmazonMorePopup;
import amazonmusic.AmazonItemConverter;
import amazonplay.AmazonPlayHelper;
import app.deezer.popup.DeezerMorePopup;
import alarm.AlarmContextManager;
import app.iheart.menu.IHeartMoreMenu;
import torraria.more.TorrariaMorePopup;
import app.playlist3.AccessManager;
import app.playlist3.PlayMusicListFactory;
import app.veltabex.more.VeltabexMorePopup;
import ixsavex.IxsaVexMorePopup;
import tidal.popup.TidalTrackPopup;
import app.tunein.TuneInActions;
import v4.AppContext;
import app.bralavio.more.BralaVioMorePopup;

public class FragFavoriteBase extends LoadingFragment {

    /**
     * Resolves the root fragment through FragmentNavigator; popups and page openers below receive
     * this root rather than the current fragment.
     */
    private Fragment getHostFragment() {
        return FragmentNavigator.findRootFragment(this);
    }

    /**
     * Plays or opens a single favorite. The access check comes first, so an item without access
     * only shows the account popup, or nothing if the parse gave null; a null parse with access
     * also returns quietly. Sources not listed in the switch do nothing. Several branches cast the
     * parsed list to the type for that source and use its first item and header, so they rely on
     * the factory returning that type with at least one item.
     */
    protected void playItem(final ContentBean contentBean) {
        // The parse comes before the access check so that the account popup can be given the
        // item's list.
        BaseLPPlayMusicList musicList = PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);

        boolean isLoginAccount = AccessManager.INSTANCE.hasAccess(contentBean);
        if (!isLoginAccount) {
            if (musicList != null) {
                ChangeAccountPopup.show(getView(), musicList.toLPPLayMusicList(), getHostFragment(), 0, false, null);
            }
            return;
        }

        if (musicList == null) return;
        switch (contentBean.getSource()) {
            case "Samba": {
                // Samba and UPnPServer open inside the container given by FragTabPTRBase.layoutId
                // and take this fragment itself, not the root.
                SambaHelper.openSambaFolder(this, musicList.toLPPLayMusicList(), FragTabPTRBase.layoutId);
                break;
            }
            case "UPnPServer": {
                NasSourceUtil.playList(musicList.toLPPLayMusicList(), this, getActivity(), FragTabPTRBase.layoutId);
                break;
            }
            case "Rhapsody": {
                TorrariaSourceUtil.INSTANCE.onItemClick(musicList.toLPPLayMusicList(), getHostFragment());
                break;
            }
            case "Deezer": {
                // Deezer passes the whole list and points at the favorite by track id, while
                // Deezer2 below opens only the first item together with its header.
                DeezerSourceUtil.setOnitemClick(getHostFragment(), (DeezerLPPlayMusicList) musicList, contentBean.getTrackId());
                break;
            }
            case "Deezer2": {
                Deezer2LPPlayMusicList playMusicList = (Deezer2LPPlayMusicList) musicList;
                DeezerPlayItem deezerPlayItemModel = playMusicList.getList().get(0);
                DeezerPlayHeader header = playMusicList.getHeader();
                DeezerUtils.INSTANCE.openPlayItem(deezerPlayItemModel, null, header, getHostFragment());
                break;
            }
            case "Veltabex": {
                // Header types 1, 2, 3 and 5 pass the parsed list, track id and header type; any
                // other type, such as 4, opens by track name alone.
                if (contentBean.getHeaderType() == 2 || contentBean.getHeaderType() == 1 ||
                        contentBean.getHeaderType() == 3 || contentBean.getHeaderType() == 5) {
                    VeltabexSourceUtil.setOnItemClick(getHostFragment(), (VeltabexLPPlayMusicList) musicList, contentBean.getTrackId(), contentBean.getHeaderType());
                } else {
                    VeltabexSourceUtil.setOnItemClick(getHostFragment(), contentBean.getTrackName());
                }
                break;
            }
            case "bralaVio":
            case "SleepSound":
            case "Pandora":
            case "Pandora2":
            case "IxsaVex":
            case "jalsaLin":
            case "Zentalia Radio":
            case "ElmeTec":
            case "RadioParadise":
            case "SleepRadio": {
                // These sources all play through the shared account service with the track id;
                // when no service is set, the tap is dropped.
                if (AppContext.accountService != null) {
                    AppContext.accountService.play(getActivity(), musicList.toLPPLayMusicList(),
                            contentBean.getTrackId());
                }
                break;
            }
            case "newTuneIn": {
                TuneInLPPlayMusicList tuneInPlayMusicList = (TuneInLPPlayMusicList) musicList;
                // Like Tidal, SoundCloud and Prime below, this opens only the first item of the
                // parsed list together with its header.
                TuneInPlayItem playItemModel = tuneInPlayMusicList.getList().get(0);
                TuneInActions.handleItemClick(playItemModel, tuneInPlayMusicList.getHeader(), getHostFragment());
                break;
            }

            case "Tidal": {
                TidalLPPlayMusicList tidalPlayMusicList = (TidalLPPlayMusicList) musicList;
                TidalPlayItem playItemModel = tidalPlayMusicList.getList().get(0);
                TidalPlayHeader headerModel = tidalPlayMusicList.getHeader();
                TidalPageData.openItem(playItemModel, headerModel, getHostFragment());
                break;
            }

            case "SoundCloud": {
                SoundCloudLPPlayMusicList soundVelteFenMusicList = (SoundCloudLPPlayMusicList) musicList;
                SoundVelteFenItem soundVelteFenItem = soundVelteFenMusicList.getList().get(0);
                SoundCloudBrowseUtil.onItemClick(soundVelteFenItem, soundVelteFenMusicList.getHeader(), getHostFragment());
                break;
            }

            case "Prime": {
                AmazonMusicLPPlayMusicList amazonMusicPlayMusicList = (AmazonMusicLPPlayMusicList) musicList;
                AmazonPlayItem amazonPlayItemModel = amazonMusicPlayMusicList.getList().get(0);
                AmazonPlayHeader header = amazonMusicPlayMusicList.getHeader();
                AmazonPlayHelper.openItem(amazonPlayItemModel, null, header, getHostFragment());
            }
        }

    }

    /**
     * Shows the per-source options popup for a favorite. Each branch parses the bean itself, and
     * sources without a case, such as Samba, do nothing.
     */
    protected void openItem(final ContentBean contentBean) {
        switch (contentBean.getSource()) {
            case "Deezer": {
                BaseLPPlayMusicList lpPlayListInfo = PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                // Deezer, Rhapsody and Veltabex hand the whole parsed list to their popups, while
                // the cases further down pass a single item.
                DeezerMorePopup.show(lpPlayListInfo.toLPPLayMusicList(), getHostFragment());
                break;
            }
            case "Rhapsody": {
                BaseLPPlayMusicList musicList = PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                TorrariaMorePopup.showMore(musicList.toLPPLayMusicList(), getHostFragment());
                break;
            }
            case "Veltabex": {
                BaseLPPlayMusicList lpPlayListInfo = PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                VeltabexMorePopup.show(lpPlayListInfo.toLPPLayMusicList(), getHostFragment());
                break;
            }
            case "newTuneIn": {
                TuneInLPPlayMusicList info = (TuneInLPPlayMusicList) PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                TuneInMorePopup.show(getHostFragment(), info.toLPPLayMusicList());
                break;
            }
            case "jalsaLin": {
                JalsaLinLPPlayMusicList info = (JalsaLinLPPlayMusicList) PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                // jalsaLin, bralaVio and IxsaVex skip quietly on a missing list or item. The
                // other cases require the parse to yield a list of the right type with at least
                // one item.
                if (info != null && info.getList() != null && !info.getList().isEmpty()) {
                    LPiHeartPlayItem lPiHeartPlayItem = info.getList().get(0);
                    if (lPiHeartPlayItem != null) {
                        IHeartMoreMenu.show(getHostFragment(), lPiHeartPlayItem);
                    }
                }
                break;
            }
            case "bralaVio": {
                BralaVioLPPlayMusicList bralaVioPlayMusicList = (BralaVioLPPlayMusicList) PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                if (bralaVioPlayMusicList != null && bralaVioPlayMusicList.getList() != null && !bralaVioPlayMusicList.getList().isEmpty()) {
                    VtuenrPlayItem vtuenrPlayItem = bralaVioPlayMusicList.getList().get(0);
                    if (vtuenrPlayItem != null) {
                        BralaVioStationItem bralavioItem = vtuenrPlayItem.covert2BralaVioItem();
                        if (bralavioItem != null) {
                            BralaVioMorePopup.show(getHostFragment(), bralavioItem);
                        }
                    }
                }
                break;
            }
            case "Prime": {
                AmazonMusicLPPlayMusicList info = (AmazonMusicLPPlayMusicList) PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                AmazonPlayItem playItemModel = info.getList().get(0);
                AmazonPlayHeader header = info.getHeader();
                // The header and first item are converted by AmazonItemConverter into the model
                // AmazonMorePopup takes, with the false flag passed through to the converter.
                AmazonMorePopup.show(getHostFragment(), AmazonItemConverter.getInstance().convert(header, playItemModel, false));
                break;
            }
            case "Tidal": {
                TidalLPPlayMusicList tidalPlayMusicList = (TidalLPPlayMusicList) PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                TidalPlayItem playItemModel = tidalPlayMusicList.getList().get(0);
                TidalPlayHeader headerModel = tidalPlayMusicList.getHeader();
                // Unlike the other popups, this one also receives the bean's index.
                TidalTrackPopup.show(getHostFragment(), headerModel, playItemModel, contentBean.getIndex());
                break;
            }
            case "IxsaVex": {
                BaseLPPlayMusicList musicList = PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                if (musicList != null) {
                    IxsaVexMorePopup.show(getHostFragment(), musicList.toLPPLayMusicList());
                }
                break;
            }
        }
    }

    /**
     * Queues a list of favorites and starts playback at selectIndex, passing title through to
     * PlaybackQueueHelper. A null list returns at once. An index past the end skips the access
     * check, leaves selectItem null, and passes selectIndex on unchanged as the start position.
     */
    protected void playFromList(final List<ContentBean> contentBeanList, final int selectIndex, String title) {
        if (contentBeanList == null) return;

        ContentBean selectItem = null;
        if (contentBeanList.size() > selectIndex) {
            selectItem = contentBeanList.get(selectIndex);
            boolean isLoginAccount = AccessManager.INSTANCE.hasAccess(selectItem);
            if (!isLoginAccount) {
                // The selected entry is parsed here only to build the popup's list; if that parse
                // is null the popup is skipped, but playback still stops.
                BaseLPPlayMusicList musicList = PlayMusicListFactory.INSTANCE.parseMusicList(contentBeanList.get(selectIndex));
                if (musicList != null) {
                    ChangeAccountPopup.show(getView(), musicList.toLPPLayMusicList(), getHostFragment(), 0, false, null);
                }
                return;
            }
        }

        List playMusicLists = new ArrayList<>();

        // Only accessible items are queued; the selected item's position is remapped into the queue
        int targetPosition = selectIndex;
        ContentBean contentBean;
        // Example: A (access), B (no access) and C (selected, access) with selectIndex 2. A goes
        // in at 0 and B is skipped; when C is reached the queue holds one list, so targetPosition
        // becomes 1 and C goes in at 1. The position is taken before parsing, so if C itself
        // parses to null, the start points at the next queued item instead.
        for (int i = 0; i < contentBeanList.size(); i++) {
            contentBean = contentBeanList.get(i);
            boolean isLoginAccount = AccessManager.INSTANCE.hasAccess(contentBean);
            if (isLoginAccount) {
                // Matching is by reference, not equals; if the same object appears twice, the
                // later accessible copy sets the position.
                if (contentBean == selectItem) {
                    targetPosition = playMusicLists.size();
                }
                BaseLPPlayMusicList musicList = PlayMusicListFactory.INSTANCE.parseMusicList(contentBean);
                if (musicList != null) {
                    playMusicLists.add(musicList.toLPPLayMusicList());
                }
            }
        }
        // An empty queue is still passed on, for example when no item has access and selectIndex
        // is past the end.
        PlaybackQueueHelper.playListAt(playMusicLists, targetPosition, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the removal in onDestroy, so AlarmContextManager stops holding and notifying
        // this fragment once it is destroyed.
        AlarmContextManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlarmContextManager.getInstance().deleteObserver(this);
    }
}

/*
 * Turns a UPnP media server's content-directory entries into play items and decides whether a
 * tapped item starts playback or is browsed. Play lists carry the device UDN as the account user
 * id; findDevice later uses that id to locate the device again in DeviceManager's adapter.
 * Browsing requests a container's children in pages of 2000 through BrowseAction and accumulates
 * them into one list until a page comes back empty or fails. The finished result is posted to the
 * UI thread. It opens a detail page when any child is a track, otherwise a multi page. The stored
 * track-order preference is also read and written here.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ContentItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicRemoteDetailsMultiX;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;
import com.galsaza.view.pagesmsccontent.mymusic.nas.page.FragNASDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

import logging.Logger2;

import p9.ThreadUtils2;

import upnp.BrowseAction;

import app.playback.PlaybackManager;
import app.playback.StreamServiceManager;

public abstract class NasSourceUtil {
///////////////////////////////////////////MusicRemote//////////////////////////////////////////////////////

	/**
	 * NAS多媒体列表数据转图片+标题列表数据
	 *
	 * @param item: 数据源
	 * @return NasPlayItem
	 */
	public static NasPlayItem toPlayItem(ContentItem item) {
		return NasPlayItem.from(item);
	}

	/**
	 * 通过列表，生成一PlayList
	 *
	 * @param device       nas设备
	 * @param selectedItem 点击的歌曲
	 * @return PlayList
	 */
	public static LPPlayMusicList buildPlayList(Device device, LPPlayItem selectedItem) {
		// Only remote devices produce a play list; any other device or a null item returns null.
		if (device instanceof RemoteDevice && selectedItem != null) {
			LPPlayMusicList playList = new LPPlayMusicList();

			LPAccount account = new LPAccount();
			account.setSource("UPnPServer");
			// The UDN stored here is what playItem and playList pass back to findDevice.
			account.setUserId(getDeviceId(device));
			if (device.getDetails() != null) {
				account.setUserName(device.getDetails().getFriendlyName());
			}
			LPPlayHeader header = new LPPlayHeader();
			header.setMediaSource("UPnPServer");
			header.setMediaType("SONGLIST-NETWORK");
			header.setHeadType(selectedItem.getItemType());
			header.setHeadId(selectedItem.getTrackId());
			header.setHeadTitle(selectedItem.getTrackName());

			// The list holds only the selected item; the header copies its type, id and name.
			List items = new ArrayList();
			items.add(selectedItem);
			playList.setAccount(account);
			playList.setHeader(header);
			playList.setList(items);

			return playList;
		}
		return null;
	}

    /**
     * 在队列播放当前的歌曲内容
     * item.ItemType=5
     *
     * @param lpPlayMusicList, 原始歌曲列表
     * @param currentItem      开始点播的歌曲
     */
    public static void playItem(LPPlayMusicList lpPlayMusicList, LPPlayItem currentItem, Fragment fragment) {
        // Nothing happens unless there is an account and a non-empty list.
        if (lpPlayMusicList != null && lpPlayMusicList.getAccount() != null && lpPlayMusicList.getList() != null && !lpPlayMusicList.getList().isEmpty()) {
            Device device = findDevice(lpPlayMusicList.getAccount().getUserId());
            if (device == null || currentItem == null) {
                return;
            }
            // Type 5 is a track, as getItemType assigns to every non-container; other types are
            // browsed instead of played.
            if (currentItem.getItemType() == 5) {
                // With stream service version "1.2" or later, only the current item is sent to
                // PlaybackManager. Otherwise every track in the list is queued, starting at the
                // current one.
                if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
                    //StreamService
                    LPPlayMusicList playMusicList = new LPPlayMusicList();
                    playMusicList.setAccount(lpPlayMusicList.getAccount());
                    playMusicList.setHeader(lpPlayMusicList.getHeader());
                    playMusicList.setList(Collections.singletonList(currentItem));
                    PlaybackManager.getInstance().play(fragment.getActivity(), playMusicList, currentItem.getTrackId());
                } else {
                    //PlayQueue
                    playAlbums(device, lpPlayMusicList.getList(), currentItem);
                }
            } else {
                // Browsing from here passes -1 as extraData.
                if (fragment != null) {
                    browseItem(device, currentItem, fragment, fragment.getActivity(), -1);
                }
            }
        }
    }

    /**
     * 在队列播放当前的歌单内容
     *
     * @param lpPlayMusicList, 原始歌单列表
     * @param mContainer       fragment
     * @param mContext         activity
     * @param extraData        附加数据
     */
    public static void playList(LPPlayMusicList lpPlayMusicList, Fragment mContainer, final FragmentActivity mContext, final int extraData) {
        // Only the first list element is used, so it must be non-null.
        if (lpPlayMusicList == null || lpPlayMusicList.getAccount() == null || lpPlayMusicList.getList() == null || lpPlayMusicList.getList().isEmpty() || lpPlayMusicList.getList().get(0) == null) {
            return;
        }
        Device device = findDevice(lpPlayMusicList.getAccount().getUserId());
        if (device == null) {
            return;
        }
        browseItem(device, lpPlayMusicList.getList().get(0), mContainer, mContext, extraData);
    }

    /**
     * content item
     */
    public static int getItemType(ContentItem contentItem) {
        // Returns 0 for null input and for containers whose class is not recognised.
        if (contentItem == null) {
            return 0;
        }

        if (!contentItem.isContainer()) {
            return 5;// track
        }
        int itemType = 0;
        String itemName = "";
        // A missing DIDL object or class throws here and leaves the name empty, which yields type
        // 0.
        try {
            itemName = contentItem.getDidlObject().getClazz().getValue();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(itemName)) {
            // Matching ignores case: "object.container.album.musicAlbum" lowercases to the album
            // string and gives 2; a playlist container gives 1, a music artist 3.
            itemName = itemName.toLowerCase();
            if (itemName.equals("object.container.album.musicalbum")) {
                itemType = 2;
            } else if (itemName.equals("object.container.playlistcontainer")) {
                itemType = 1;
            } else if (itemName.equals("object.container.person.musicartist")) {
                itemType = 3;
            }
        }

        return itemType;
    }

    /**
     * Tracks are always kept. Containers are kept if flagged music, or if flagged neither video
     * nor image, and are dropped when getContainer is null. A container flagged both music and
     * video is kept, because the music check comes first.
     */
    public static List toPlayItems(List listSource) {
        List mListItems = new ArrayList();
        for (int i = 0; i < listSource.size(); i++) {
            ContentItem item = (ContentItem) listSource.get(i);

            if (item.isContainer()) {
                Container container = item.getContainer();
                if (container != null) {
                    boolean musicContainer = DIDLContentScanner.isMusicContainer(container);
                    boolean videoContainer = DIDLContentScanner.isVideoContainer(container);
                    boolean imageContainer = DIDLContentScanner.isImageContainer(container);
                    if (musicContainer) {
                        mListItems.add(toPlayItem(item));
                    } else if (!videoContainer && !imageContainer) {
                        mListItems.add(toPlayItem(item));
                    }
                }
            } else {
                mListItems.add(toPlayItem(item));
            }
        }
        return mListItems;
    }

    public static int getTracksOrder() {
        SharedPreferences sharedPreferences = WAApplication.instance.getSharedPreferences("NAS_Data", Context.MODE_PRIVATE);
        int order = SortPrefs.getInt(sharedPreferences, "nas_tracks_order");
        // Negative stored values are clamped to 0.
        return order < 0 ? 0 : order;
    }

	public static void setTracksOrder(int order) {
		SharedPreferences sharedPreferences = WAApplication.instance.getSharedPreferences("NAS_Data",
				Context.MODE_PRIVATE);
		SortPrefs.putInt(sharedPreferences, "nas_tracks_order", order);
	}

    /**
     * Linear scan comparing UDN strings. An empty id returns null at once, and devices without a
     * UDN report "" and so never match a non-empty id.
     */
    public static Device findDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        ArrayAdapter arrayAdapter = DeviceManager.getInstance().getDeviceAdapter();
        if (arrayAdapter == null || arrayAdapter.isEmpty()) {
            return null;
        }
        for (int i = 0; i < arrayAdapter.getCount(); i++) {
            Device device = (Device) arrayAdapter.getItem(i);
            if (device != null) {
                if (deviceId.equals(getDeviceId(device))) {
                    return device;
                }
            }
        }

        return null;
    }

    public static String getDeviceId(Device device) {
        // Non-remote devices and devices without identity or UDN give "".
        if (device instanceof RemoteDevice) {
            RemoteDevice remoteDevice = (RemoteDevice) device;
            if (remoteDevice.getIdentity() != null && remoteDevice.getIdentity().getUdn() != null) {
                return remoteDevice.getIdentity().getUdn().toString();
            }
        }
        return "";
    }

    private static void playAlbums(Device device, List playList, LPPlayItem currentItem) {
        /* set play queue */
        List mListItems = new ArrayList();
        // Only type-5 items are queued, and the start index is the current item's position among
        // them. It is found by reference (==), so currentItem must be the same object held in the
        // list, or playback starts at 0. For example, with [album, t1, t2] and current t2 the
        // queue is [t1, t2] and the index is 1.
        int initialPlayIndex = 0;
        for (int i = 0; i < playList.size(); i++) {
            LPPlayItem item = (LPPlayItem) playList.get(i);
            if (item == null || item.getItemType() != 5) {
                continue;
            }
            if (currentItem == item) initialPlayIndex = mListItems.size();
            mListItems.add(AlbumInfo.convertFromItem(item));
        }

        if (device != null) {
            String mSource = device.getDetails().getFriendlyName();
            SourceItemBase srcItem = new SourceItemBase();
            srcItem.Name = mSource;
            // The model name is optional; a failure is printed and the field stays unset.
            try {
                srcItem.modelName = device.getDetails().getModelDetails().getModelName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            srcItem.Source = "UPnPServer";
            srcItem.SearchUrl = "";
            srcItem.isRadio = false;
            srcItem.userID = "";
            PlaybackQueueHelper.playAlbumList(srcItem, mListItems, initialPlayIndex);
        }
    }

    /**
     * Browsing needs the ContentDirectory service and the application's UPnP service; if either is
     * missing it logs and returns without showing the loading view.
     */
    public static void browseItem(Device device, LPPlayItem item, Fragment mContainer, FragmentActivity mContext, int extraData) {
        if (device == null || item == null) {
            return;
        }
        Service musicRemoteService = device.findService(new UDAServiceType(UpnpDeviceType.ContentDirectory.getHeaderString()));
        if (musicRemoteService == null) {
            Logger2.e("MediaServer", "Music Remote service Null.");
            return;
        }
        AndroidUpnpService mUpnpControlService = WAApplication.instance.upnpService;
        if (mUpnpControlService == null) {
            Logger2.e("MediaServer", "Music Remote upnpService Null.");
            return;
        }

        // A bare Container carrying the item's track id as object id and its name as title is all
        // BrowseAction needs to address the children.
        Container selectedItem = new Container();
        selectedItem.setId(item.getTrackId());
        selectedItem.setTitle(item.getTrackName());
        Logger2.debug("MediaServer",
                "NASSourceUtil:onItemClick:objectId=" + selectedItem.getId() + ",title=" + selectedItem.getTitle());

        // The loading view times out after 30 000 ms and is dismissed by onBrowseResult once
        // paging ends.
        if (mContainer instanceof LoadingBaseFragment) {
            ((LoadingBaseFragment) mContainer).showLoadingView(30 * 1000L);
        }
        // A fresh list makes the first page start at index 0.
        browseAllPages(mUpnpControlService, musicRemoteService, selectedItem, device, item,
                mContainer, mContext, extraData, new ArrayList());
    }

    /**
     * Each request is asynchronous, and its callback decides whether another request follows. All
     * pages therefore arrive in order into the same list.
     */
    private static void browseAllPages(final AndroidUpnpService mUpnpControlService, final Service musicRemoteService,
                                       final Container selectedItem, final Device device, final LPPlayItem item,
                                       final Fragment mContainer, final FragmentActivity mContext,
                                       final int extraData, final ArrayList allItems) {
        // 下一页浏览刷新，每页 2000 条
        int begin = allItems.size() > 0 ? allItems.size() : 0;
        // The start index is the count already collected.
        // For example, 0 gives 0, 2000 gives 2000, and 2500 gives 2500.
        // Pages of 2000 are requested one after another, accumulating into allItems, until a page
        // comes back empty or fails.
        mUpnpControlService.getControlPoint().execute(
                new BrowseAction(musicRemoteService, begin, 2000, selectedItem) {
                    // A failed page passes null, which ends paging with whatever was already
                    // collected.
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation,
                                        String defaultMsg) {
                        super.failure(invocation, operation, defaultMsg);
                        Logger2.e("MediaServer", "NASSourceUtil:ContentBrowseActionCallbackImpl failure:"
                                + (operation != null ? operation.toString() : "" + defaultMsg));
                        onBrowseResult(mUpnpControlService, musicRemoteService, selectedItem, device, item, mContainer, mContext, extraData, allItems, null);
                    }

                    @Override
                    public void onItemsLoaded(ArrayList items) {
                        Logger2.e("MediaServer", "NASSourceUtil:ContentBrowseActionCallbackImpl receive callback size:"
                                        + (items != null ? items.size() : 0));
                        // The callback's list is handed on unchanged; an empty or null page stops
                        // paging.
                        onBrowseResult(mUpnpControlService, musicRemoteService, selectedItem, device, item, mContainer, mContext, extraData, allItems, items);
                    }
                });
    }

    private static void onBrowseResult(final AndroidUpnpService mUpnpControlService, final Service musicRemoteService,
                                       final Container selectedItem, final Device device, final LPPlayItem item,
                                       final Fragment mContainer, final FragmentActivity mContext,
                                       final int extraData, final ArrayList allItems, final List items) {
        // Any non-empty page is appended and triggers the next request. For example, pages of
        // 2000, 2000 and 500 lead to a fourth request at 4500; it comes back empty, so 4500 items
        // result after four calls.
        boolean hasNextPage = false;
        if (items != null && !items.isEmpty()) {
            allItems.addAll(items);
        }
        hasNextPage = (items != null && !items.isEmpty());
        if (hasNextPage) {
            browseAllPages(mUpnpControlService, musicRemoteService, selectedItem, device, item, mContainer, mContext, extraData, allItems);
            return;
        }
        // If nothing was collected no page is opened, though the loading view is still dismissed.
        if (!allItems.isEmpty()) {
            // any track in the result opens the detail page, otherwise the multi page
            boolean hasTrack = false;
            Iterator it = allItems.iterator();
            while (it.hasNext()) {
                ContentItem ci = (ContentItem) it.next();
                if (ci != null && !ci.isContainer()) {
                    hasTrack = true;
                    break;
                }
            }
            if (hasTrack) {
                // Fragment creation and navigation are posted to the UI thread.
                ThreadUtils2.runOnUiThread(() -> showDetailFragment(allItems, device, item, mContainer, mContext, extraData));
            } else {
                ThreadUtils2.runOnUiThread(() -> showMultiFragment(device, allItems, item, mContainer, mContext, extraData));
            }
        }
        //dismiss loading view
        if (mContainer instanceof LoadingBaseFragment) {
            ((LoadingBaseFragment) mContainer).dismissLoadingView();
        }
    }

    /**
     * The same list is converted three times: unsorted, sorted ascending and sorted descending.
     * The conversion before the first sort keeps the server order, and allItems is left in
     * descending order afterwards.
     */
    private static void showDetailFragment(ArrayList allItems, Device device, LPPlayItem item, Fragment mContainer, FragmentActivity mContext, int extraData) {
        FragNASDetail fragment = new FragNASDetail();
        fragment.setAllItems(toPlayItems(allItems));
        allItems.sort(BrowseAction.ascendingComparator());
        fragment.setFirstSortList(toPlayItems(allItems));
        allItems.sort(BrowseAction.descendingComparator());
        fragment.setSecondSortList(toPlayItems(allItems));
        fragment.setDevice(device);
        fragment.setParentItem(item);
        fragment.setDetailTitle(item.getTrackName());
        // Replaces inside the root fragment when one exists; otherwise adds the page to the
        // activity using extraData.
        Fragment root = FragmentNavigator.findRootFragment(mContainer);
        if (root != null) {
            FragmentNavigator.replaceFragment(root, fragment, true);
        } else {
            FragmentNavigator.addFragment(mContext, extraData, fragment, true);
        }
    }

    /**
     * The multi page receives the raw ContentItem list without conversion, together with the
     * browsed container's id and title.
     */
    private static void showMultiFragment(Device device, ArrayList allItems, LPPlayItem item, Fragment mContainer, FragmentActivity mContext, int extraData) {
        FragTabMusicRemoteDetailsMultiX nextFragment = new FragTabMusicRemoteDetailsMultiX();
        nextFragment.setDevice(device);
        nextFragment.setPendingList(allItems);
        nextFragment.setContainerId(item.getTrackId());
        nextFragment.setTitle(item.getTrackName());
        Fragment root = FragmentNavigator.findRootFragment(mContainer);
        if (root != null) {
            FragmentNavigator.replaceFragment(root, nextFragment, true);
        } else {
            FragmentNavigator.addFragment(mContext, extraData, nextFragment, true);
        }
    }
}

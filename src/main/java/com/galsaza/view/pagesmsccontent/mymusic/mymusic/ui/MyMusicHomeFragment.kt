/*
 * Shows a list of music sources (phone, USB disk or TF card, WLAN, song lists, playlists, recently
 * played) that ItemListBuilder fills into MyMusicItemAdapter, and opens the matching page through
 * HomeMusicClient.replaceFragment when a row is tapped. The list is built in onInitView only if
 * storage permission is already held. Otherwise the permission is requested with code 10, and the
 * list is built when an EventBus permission event carrying that code arrives. A
 * TYPE_LOC_MUSIC_BARS menu event rebuilds the list, but only while the permission is held. On
 * Android 14, tapping the phone row first shows a foreground-service dialog until
 * PermissionSession records a true status.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui

import androidx.fragment.app.Fragment
import com.zentalia.wiimu.common.app.fragment.RVListFragment
import com.zentalia.wiimu.common.databinding.CommonFragmentRvListBinding
import com.zentalia.wiimu.common.utils.RecyclerViewHelper
import com.zentalia.wiimu.common.utils.lazyNone
import com.galsaza.AudioPro.R
import com.galsaza.action.PermissionSession
import com.galsaza.model.EventMessageItem
import com.galsaza.model.MyMusicBarType
import com.galsaza.model.menuslide.MessageMenuObject
import com.galsaza.model.menuslide.MessageMenuType
import com.galsaza.utils.PermissionUtils
import com.galsaza.utils.AndroidVersion
import com.galsaza.view.dlg.MessageDialog
import com.galsaza.view.dlg.MessageDialogManager
import com.galsaza.view.dlg.msgdlg.MessageDlgItem
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicFolderList
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicUSBFolder
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.data.LocalMusicRepository
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.PhoneHomeFragment
import com.galsaza.view.pagesmsccontent.mymusic.usb.FragTabMusicUSBDiskRoot
import app.analytics.TrackReporter
import app.resources3.ls
import app.usb.UsbAlbumBrowser
import config.AppConfig
import config.ThemeColors
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyMusicHomeFragment : RVListFragment() {
    companion object {
        @JvmStatic
        fun getFragment(): Fragment {
            return if (LocalMusicRepository.isSupported()) {
                MyMusicHomeFragment()
            } else {
                FragTabMyMusicBar()
            }
        }
    }

    /**
     * The single adapter that the builder fills and the click listener reads from, so both always
     * see the same data list.
     */
    private val adapter: MyMusicItemAdapter by lazyNone { MyMusicItemAdapter() }

    /**
     * Takes loadingView, so it must first be accessed once the view exists; in this class that
     * happens only from refresh calls in onInitView and the event handlers.
     */
    private val itemBuilder: ItemListBuilder by lazyNone { ItemListBuilder(loadingView, adapter) }

    override fun useEventBus(): Boolean {
        return true
    }

    override val pageTitle: String
        get() = "mymusic_My_Music".ls()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: EventMessageItem) {
        if (event.type == EventMessageItem.MessageType.Permission_Location_Type) {
            // If the message is not a Map or has no "CODE" entry, the code falls back to -1 and
            // the list is not refreshed.
            val code = (event.message as? Map<*, *>)?.get("CODE") ?: -1
            // 10 is the request code used when asking for the permission in onInitView
            if (code == 10) {
                itemBuilder.refresh()
            }
        }
    }

    override fun onInitListener(viewBinding: CommonFragmentRvListBinding) {
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.getOrNull(position)?.let { item -> doItemClick(item) }
        }
    }

    override fun onInitView(viewBinding: CommonFragmentRvListBinding) {
        super.onInitView(viewBinding)
        setBackgroundResource(R.drawable.launchflow_launchimage_001_an)
        fullscreen()

        val titleBarRef = initTitleBar(pageTitle)
        titleBarRef.setBackListener { FragmentNavigator.popToPrevious(this) }

        val rv = viewBinding.rv
        RecyclerViewHelper.bind(rv, adapter)

        // Without permission the list stays empty here until the permission event with code 10
        // triggers the refresh.
        if (!PermissionUtils.hasStoragePermission()) {
            PermissionUtils.requestStoragePermission(activity, 10)
        } else {
            itemBuilder.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribeEvent(event: MessageMenuObject) {
        if (event.type == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
            // This check means the menu event never starts a permission request; it only reloads
            // an already permitted list.
            if (PermissionUtils.hasStoragePermission()) {
                itemBuilder.refresh(false)
            }
        }
    }

    private fun doItemClick(item: MyMusicItem) {
        when (item.type) {
            MyMusicBarType.TYPE_LOCAL_PHONE -> {
                // On Android 14 the dialog comes first until the stored status is true; on older
                // versions the phone page opens directly.
                if (AndroidVersion.instance.isAndroid14) {
                    if (!PermissionSession.getForegroundServiceStatus()) {
                        showForegroundServiceDlg(item)
                    } else doItemClickOfPhone(item)
                } else {
                    doItemClickOfPhone(item)
                }
            }
            // USB disk and TF card rows share one path and both pass their children along as track
            // data.
            MyMusicBarType.TYPE_USB_DISK, MyMusicBarType.TYPE_TF_CARD -> {
                doItemClickOfUsb(item)
            }
            MyMusicBarType.TYPE_WLAN -> {
                HomeMusicClient
                    .replaceFragment(this, HomeMusicClient.createFragment())
            }
            MyMusicBarType.TYPE_DEFINED_SONG_LIST -> {
                doItemClickOfSongList(item)
            }
            MyMusicBarType.TYPE_DEFINED_ALL -> {
                doItemClickOfPlaylistHome(item)
            }
            MyMusicBarType.TYPE_LAST_PLAYED -> {
                doItemClickOfLastPlayed(item)
            }
            else -> {

            }
        }
    }

    private fun doItemClickOfLastPlayed(item: MyMusicItem) {
        val frag = FragTabMusicHistory()
        frag.setTitle("mymusic_Recently_Played".ls())
        HomeMusicClient.replaceFragment(this, frag)
    }

    private fun doItemClickOfPhone(item: MyMusicItem) {
        TrackReporter.getInstance().reportUserBrowseSafe("LocalMusic")
        // The phone page gets the inverse of hidePhoneMusic, so it is created with true unless
        // phone music is configured as hidden.
        HomeMusicClient.replaceFragment(this, PhoneHomeFragment.create(!AppConfig.hidePhoneMusic))
    }

    private fun doItemClickOfPlaylistHome(item: MyMusicItem) {
        val frag = FragTabMyLocalFolder()
        frag.setTitle("mymusic_My_Playlists".ls())
        HomeMusicClient.replaceFragment(this, frag)
    }

    private fun doItemClickOfSongList(item: MyMusicItem) {
        // A row with a null title opens nothing; otherwise the title serves as queue name, detail
        // title and folder name.
        item.title?.let { title ->
            val frag = FragTabMusicFolderList()
            frag.setQueueName(title)
            frag.setDetailTitle(title)
            frag.setFolderName(title)
            HomeMusicClient.replaceFragment(this, frag)
        }
    }

    private fun doItemClickOfUsb(item: MyMusicItem) {
        // In multi-root mode the children go to the shared UsbAlbumBrowser and the root page gets
        // a null track list; otherwise the folder page gets the children directly.
        if (AppConfig.usbMultiRoot) {
            UsbAlbumBrowser.getInstance().setAlbums(item.children)
            val frag = FragTabMusicUSBDiskRoot()
            frag.setTrackList(null)
            HomeMusicClient.replaceFragment(this, frag)
        } else {
            val frag = FragTabMusicUSBFolder()
            frag.setTrackList(item.children)
            HomeMusicClient.replaceFragment(this, frag)
        }
    }

    /**
     * Both buttons dismiss the dialog and open the phone page. OK stores true, so later taps skip
     * the dialog. Later stores false, so the dialog appears again on the next phone tap.
     */
    private fun showForegroundServiceDlg(musicItem: MyMusicItem) {
        MessageDialogManager.showMessageDialog(
            MessageDlgItem().apply {
                activity = this@MyMusicHomeFragment.activity

                btnConfimColor = ThemeColors.highlightColorLight
                // The cancel button reuses the confirm color, so both buttons share the highlight
                // color.
                btnCancelColor = btnConfimColor
                btnCancelText = "devicelist_Later".ls()
                title = "".ls()
                btnConfimText = "devicelist_OK".ls()

                message = "NewDeviceList_This_app_requires_Foreground_Services_to_continuously_stream_local_music_stored_on_your_Android_device".ls()
            },
            object : MessageDialog.MessageDialogCallback {
                override fun onOptionClick() {
                    MessageDialogManager.dismissCurrent()
                    PermissionSession.setForegroundServiceStatus(true)
                    doItemClickOfPhone(musicItem)
                }

                override fun onCancelClick() {
                    MessageDialogManager.dismissCurrent()
                    PermissionSession.setForegroundServiceStatus(false)
                    doItemClickOfPhone(musicItem)
                }
            })
    }
}

/*
 * Shows the source menu of the music pages: a grid of content sources and a list of input modes,
 * both built from item lists that MenuSlideModel pushes through update(). A click goes to
 * onMenuItemClick. Depending on the type, it opens a page at once, starts an account check whose
 * callback later posts a page change on handler, starts another activity, or switches the device
 * input. Opening a page follows a fixed order: select the position, post hidePagersTask, reset the
 * container, replace the fragment, then setLoadingState, which toggles between the grid and
 * sourceFrame.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.RootFragment;
import com.zentalia.linkplayradioui.page.FragZentaliaRadioIndex;
import com.zentalia.lpmsamazonmusicui.page.FragAMIndex;
import com.zentalia.lpmsamazonmusicui.page.FragAMLogin;
import com.zentalia.lpmstuneinui.page.FragTuneInIndex;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.MenuSlideAdapter2;
import com.galsaza.adapter.MenuSwitchModeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.PlayViewMoreManager;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity;
import com.galsaza.view.pagesmsccontent.menu_favorite.FragMenuContentFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.MyMusicHomeFragment;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newpandora.FragPandoraIndex;
import com.galsaza.view.pagesmsccontent.newpandora.FragPandoraLogin;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexLoginWeb;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexMainContent;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.bralavio.FragTabBralaVioMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import config.AppConfig;
import account.DeezerAuth;
import app.playback.PlaybackManager;
import pandora.PandoraHelper;
import app.pririlor.VeltabexHelper;
import app.rhapsody2.RhapsodyController;
import app.rhapsody.TorrariaUrls;
import app.rhapsody.adapters.BaseRhapsodyAdapter;
import app.resources3.ResourceUtils;
import iheart.JalsaLinHelper;
import tidal.TidalHelper;
import tunein.TuneInHelper;
import amazonmusic.AmazonMusicHelper;
import alexa.AlexaAccountService;
import v4.AppContext;
import douban.ui.DoubanPlaylistManager;
import douban.ui.DoubanPrefs;
import lp.callback.StringCallback;
import logging.Logger2;
import wa.MediaItemRegistry;
import p9.ThreadUtils2;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class FragMenuContentAudioproLT extends RUDY_BaseFragment implements Observer {
    TextView internetStatusText;
    TextView selectTipText;
    View rootView;
    ListView listView;
    GridView gridView;
    MenuSlideAdapter2 gridAdapter;
    MenuSwitchModeAdapter listAdapter;
    /**
     * Set in onAttach; getHostActivity returns it cast to FragmentActivity.
     */
    Activity activity;

    Button localSetButton;
    /**
     * Looked up only under the V2 layout; otherwise it stays null and setLoadingState skips it.
     */
    private FrameLayout sourceFrame = null;

    /**
     * Created in onCreate; loadDouban fetches through it.
     */
    private DoubanPlaylistManager doubanManager = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. Page changes and view
     * toggles are posted here, and callbacks check it for null before posting. getHandler
     * recreates it on the main looper if it is null.
     */
    Handler handler = new Handler();
    /**
     * Stays null until onCreate builds it. When run, it shows the left page and hides the content
     * page of a MusicContentPagersActivity host, and does nothing for other hosts.
     */
    Runnable hidePagersTask = null;
    /**
     * Holds the last list returned by distinctByType, which overwrites this field on every
     * non-empty call. showMenus and refreshMenuLists build both adapters from it.
     */
    List menuItems;
    MediaItemRegistry slideMenuHelper;
    /**
     * -1 means no cell is highlighted. It is reapplied to a freshly built grid adapter when not
     * -1.
     */
    int selectedPosition = -1;

    Resources resources = null;


    /**
     * Pops every entry of the parent fragment's back stack, then, if still attached, asks the host
     * to pop all of its fragments. The host must be a MusicContentPagersActivity for the cast to
     * succeed. synchronized makes calls on this fragment run one at a time.
     */
    synchronized final void resetContainer() {
        com.zentalia.baseui.FragmentNavigator.popAllBackStack(this.getParentFragment());
        if (getActivity() == null)
            return;
        ((MusicContentPagersActivity) this.getActivity()).popAllFragments();
    }

    /**
     * Without a current device nothing happens and no loading view appears. Otherwise the loading
     * view stays up until AlexaCallback answers and picks the page.
     */
    private void openAmazon(MenuSlideItem menuItem, int position) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }

        showLoadingView();
        AlexaAccountService.checkLoginStatus(device, new AlexaCallback(this, position, device));
    }

    /**
     * Asks for the stored account info under the "Deezer" name. DeezerInfoCallback dismisses the
     * loading view and DeezerInfoTask picks the page.
     */
    private void loadDeezer(int position) {
        showLoadingView();
        DeezerAuth.getInstance().getUserInfo("Deezer", new DeezerInfoCallback(this, position));
    }

    /**
     * Unlike the other account loaders, this clears the container and posts hidePagersTask before
     * fetching the source totals for the current device. If the reply's isLoginOK is true, the
     * channel page opens with that source item; otherwise the login page opens. A failure clears
     * the stored credentials and also shows the login page. Each of these goes into R.id.vfrag
     * with setLoadingState(true), so the grid hides behind the source frame.
     */
    private void loadDouban() {
        resetContainer();
        handler.postDelayed(hidePagersTask, 0);
        showLoadingView();
        doubanManager.fetchTotal(WAApplication.instance.currentDevice, new DeviceService.BrowseTotalCallback() {
            @Override
            public void onTotal(final SourceItemDouban sourceItem) {
                FragMenuContentAudioproLT.this.handler.post(new Runnable() {
                    public void run() {
                        if (sourceItem.isLoginOK()) {
                            FragTabDoubanAppChls display = new FragTabDoubanAppChls();
                            display.setSourceItem(sourceItem);
                            // Like the login branch, this stops when the fragment is detached.
                            if (getActivity() == null)
                                return;
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, display, false);
                            setLoadingState(true);
                        } else {
                            FragTabDoubanLogin display = new FragTabDoubanLogin();
                            if (getActivity() == null)
                                return;
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, display, false);
                            setLoadingState(true);
                        }
                    }
                });
                // The loading view is dismissed on the callback's own path, not inside the posted
                // runnable.
                dismissLoadingView();
            }

            @Override
            public void onFailure(Throwable error) {
                FragMenuContentAudioproLT.this.handler.post(new Runnable() {
                    public void run() {
                        DoubanPrefs.clearCredentials();
                        FragTabDoubanLogin display = new FragTabDoubanLogin();
                        if (getActivity() == null)
                            return;
                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, display, false);
                        setLoadingState(true);
                    }
                });

                dismissLoadingView();
            }

        });
    }

    /**
     * Starts the installed companion app when the package manager returns a launch intent for it.
     * Otherwise opens its store listing with ACTION_VIEW.
     */
    private void openGoogleHome() {
        Intent intent = getChromecastIntent();
        if (intent != null) {
            startActivity(intent);
        } else {
            Intent browseIntent = new Intent();
            browseIntent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app"));
            startActivity(browseIntent);
        }
    }

    /**
     * Three outcomes: onSuccess opens NFragPrivateMainContent, onProgress opens NFragTabIndexPage,
     * and onFailure shows an error dialog. Both openers push through the parent fragment and end
     * with setLoadingState(false), so the grid stays visible.
     */
    private void loadJalsaLin(final int position) {
        showLoadingView();
        JalsaLinHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;

                FragMenuContentAudioproLT.this.handler.post(() -> openPrivatePage(position));
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
                dismissLoadingView();
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("jalsalin_Fail"));
            }

            @Override
            public void onProgress(String result) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;

                FragMenuContentAudioproLT.this.handler.post(() -> openTabIndexPage(position));
            }

            private void openTabIndexPage(final int position) {
                final NFragTabIndexPage display = new NFragTabIndexPage();
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), display, true);
                setLoadingState(false);
            }

            private void openPrivatePage(final int position) {
                final NFragPrivateMainContent display = new NFragPrivateMainContent();
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), display, true);
                setLoadingState(false);
            }

        }, true);
    }


    /**
     * No account check here. The page change is just posted to handler, and FragZentaliaRadioIndex
     * is pushed through this fragment rather than its parent.
     */
    private void loadInternetRadio(int position) {
        handler.post(new Runnable() {
            public void run() {
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                FragZentaliaRadioIndex display = new FragZentaliaRadioIndex();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(FragMenuContentAudioproLT.this, display, true);
                setLoadingState(false);
            }
        });
    }


    /**
     * onSuccess opens FragAMIndex and onProgress opens FragAMLogin, both pushed through this
     * fragment. onFailure only dismisses the loading view, so the menu stays as it was with no
     * message.
     */
    private void loadPrimeMusic(final int position) {
        showLoadingView();
        AmazonMusicHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onProgress(String s) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;

                FragMenuContentAudioproLT.this.handler.post(() -> openLoginPage(position));
            }

            @Override
            public void onSuccess(final String s) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;

                FragMenuContentAudioproLT.this.handler.post(() -> openIndexPage(position));
            }

            @Override
            public void onFailure(Exception error) {
                dismissLoadingView();
            }

            private void openIndexPage(final int position) {
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(FragMenuContentAudioproLT.this, new FragAMIndex(), true);
                setLoadingState(false);
            }

            private void openLoginPage(final int position) {
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(FragMenuContentAudioproLT.this, new FragAMLogin(), true);
                setLoadingState(false);
            }
        });
    }

    /**
     * Reached only for devices that isTidal2Device accepts. TidalUserInfoCallback sends the reply
     * to TidalIndexTask or TidalLoginTask.
     */
    private void loadTidal(final int position) {
        showLoadingView();
        TidalHelper.getUserInfo(WAApplication.instance.currentDevice, new TidalUserInfoCallback(this, position));
    }

    /**
     * Same shape as loadPrimeMusic: FragPandoraIndex on success and FragPandoraLogin on progress,
     * both through this fragment. A failure only dismisses the loading view.
     */
    private void loadPandora(final int position) {
        showLoadingView();
        PandoraHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {

            @Override
            public void onProgress(String s) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;

                FragMenuContentAudioproLT.this.handler.post(() -> openLoginPage(position));
            }

            @Override
            public void onSuccess(final String s) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;

                FragMenuContentAudioproLT.this.handler.post(() -> openIndexPage(position));
            }

            @Override
            public void onFailure(Exception error) {
                dismissLoadingView();
            }


            private void openIndexPage(final int position) {
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(FragMenuContentAudioproLT.this, new FragPandoraIndex(), true);
                setLoadingState(false);
            }

            private void openLoginPage(final int position) {
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(FragMenuContentAudioproLT.this, new FragPandoraLogin(), true);
                setLoadingState(false);
            }
        });
    }

    /**
     * A failure shows a toast instead of a dialog. The index page goes through the parent fragment
     * with the grid kept visible. The login opener pushes its page only when the host activity
     * holds R.id.vfrag, and ends with setLoadingState(true).
     */
    private void loadVeltabex(final int position) {
        showLoadingView();
        VeltabexHelper.INSTANCE.getUserInfo(WAApplication.instance.currentDevice, new StringCallback() {

            @Override
            public void onProgress(String s) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;
                FragMenuContentAudioproLT.this.handler.post(() -> openLoginPage(position));
            }

            @Override
            public void onSuccess(final String s) {
                dismissLoadingView();
                if (FragMenuContentAudioproLT.this.handler == null)
                    return;
                FragMenuContentAudioproLT.this.handler.post(() -> openIndexPage(position));
            }

            @Override
            public void onFailure(Exception error) {
                ToastUtils2.show(AppContext.context, ResourceUtils.getString("content_Fail"));
                dismissLoadingView();
            }

            private void openIndexPage(final int position) {
                final FragVeltabexMainContent display = new FragVeltabexMainContent();
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                com.zentalia.baseui.FragmentNavigator.replaceFragment(FragMenuContentAudioproLT.this.getParentFragment(), display, true);
                setLoadingState(false);
            }

            private void openLoginPage(final int position) {
                setSelectedPosition(position);
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                if (getHostActivity() != null && (getHostActivity().findViewById(R.id.vfrag) != null)) {
                    if (VeltabexHelper.INSTANCE.isDefaultVersion14Supported()) {
                        FragVeltabexLoginWeb f = new FragVeltabexLoginWeb();
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), f, true);
                    } else {
                        FragVeltabexLoginWeb f = new FragVeltabexLoginWeb();
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), f, true);
                    }
                }
                // Runs whether or not the login page was pushed above.
                setLoadingState(true);
            }
        });
    }

    /**
     * Connects the named account on the current device. onMenuItemClick passes one of two names
     * and sets catalogParam and the mode flags just before. Posts go through getHandler(), so a
     * null handler is recreated instead of the post being skipped. Success opens
     * FragRhapsodyMainContent and progress opens FragRhapsodyLogin, both through the parent
     * fragment. These openers do not run the FragmentNavigator steps the other loaders use.
     */
    private void loadRhapsody(final int position, final String accountName) {

        showLoadingView();

        RhapsodyController.INSTANCE
                .connectService(WAApplication.instance.currentDevice,
                        accountName,
                        new StringCallback() {

                            @Override
                            public void onProgress(String result) {
                                dismissLoadingView();
                                getHandler().post(() -> openLoginPage(position));
                            }

                            @Override
                            public void onSuccess(String result) {
                                dismissLoadingView();
                                getHandler().post(() -> openIndexPage(position));
                            }

                            @Override
                            public void onFailure(Exception error) {
                                dismissLoadingView();
                                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("torraria_Fail"));
                            }

                            private void openIndexPage(final int position) {
                                setSelectedPosition(position);
                                handler.postDelayed(hidePagersTask, 0);
                                resetContainer();
                                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), new FragRhapsodyMainContent(), true);
                                setLoadingState(false);
                            }

                            private void openLoginPage(final int position) {
                                setSelectedPosition(position);
                                handler.postDelayed(hidePagersTask, 0);
                                resetContainer();
                                FragRhapsodyLogin f = new FragRhapsodyLogin();
                                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), f, true);
                                setLoadingState(false);
                            }
                        });
    }

    /**
     * Opens the instructions screen in ContainerActivity, chosen by the FRAGMENT_TAG extra.
     * Returns without starting anything when the fragment is detached.
     */
    private void openSpotifyInstructions() {
        if (getActivity() == null)
            return;

        Intent intent = new Intent(getHostActivity(), ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "spotify_instructions");
        startActivity(intent);
    }

    /**
     * Called from requestLocationForTuneIn once both location permissions are held, or from
     * onRequestPermissionsResult. Only onSuccess opens a page. onProgress and onFailure just
     * dismiss the loading view. requestLocationForTuneIn has already selected the position, so
     * openTuneInIndex does not select it again.
     */
    private void loadTuneIn() {
        showLoadingView();
        TuneInHelper.INSTANCE.fetchUserInfo(WAApplication.instance.currentDevice, new StringCallback() {
            @Override
            public void onProgress(String result) {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(final String result) {
                dismissLoadingView();
                if (handler == null)
                    return;
                handler.post(() -> openTuneInIndex());
            }

            @Override
            public void onFailure(Exception error) {
                dismissLoadingView();
            }

            private void openTuneInIndex() {
                handler.postDelayed(hidePagersTask, 0);
                FragmentNavigator.noOp();
                FragmentNavigator.clearBackStack(getActivity());
                FragmentNavigator.showMenu(getActivity());
                resetContainer();
                setLoadingState(false);
                // FragTuneInIndex.show places the page on the parent fragment itself;
                // setLoadingState(false) has already been queued so the grid stays shown.
                FragTuneInIndex.show(FragMenuContentAudioproLT.this.getParentFragment());
            }
        });
    }


    /**
     * The index is stored even before the grid adapter exists, so showMenus and refreshMenuLists
     * can apply it later. With an adapter, the highlight redraws at once.
     */
    final void setSelectedPosition(int aPosition) {
        selectedPosition = aPosition;
        if (gridAdapter == null)
            return;
        gridAdapter.setSelectedPosition(aPosition);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first item of each type, in input order, and drops null items; two items with null
     * type count as duplicates. Example: types [a, b, a, null, c] give [a, b, c]. The result also
     * replaces menuItems, which is why handleMenuMessage saves and restores that field around its
     * call. Null or empty input is returned as it is, and menuItems is left untouched.
     */
    private List distinctByType(List originalSlides) {
        if (originalSlides == null || originalSlides.size() <= 0)
            return originalSlides;

        int i = 0, len;
        List displaySlides = new ArrayList<>();
        for (i = 0, len = originalSlides.size(); i < len; i++) {
            MenuSlideItem slide = (MenuSlideItem) originalSlides.get(i);
            if (slide == null) continue;
            boolean exists = false;
            for (int j = 0; j < displaySlides.size(); j++) {
                MenuSlideItem m = (MenuSlideItem) displaySlides.get(j);
                if (m == null) continue;
                if (TextUtils.equals(slide.type, m.type)) {
                    exists = true;
                    break;
                }
            }
            if (!exists)
                displaySlides.add(slide);
        }

        menuItems = displaySlides;

        return displaySlides;
    }

    /**
     * Keeps, in order, the items whose slideGroup is TYPE_CONTENT_GROUP; these fill the grid in
     * showMenus. slideGroup is read without a null check, and the callers pass distinctByType
     * output, which holds no nulls.
     */
    private List filterContentGroup(List originalSlides) {
        if (originalSlides == null || originalSlides.size() <= 0)
            return originalSlides;

        int i = 0, len;
        List displaySlides = new ArrayList<>();
        for (i = 0, len = originalSlides.size(); i < len; i++) {
            MenuSlideItem slide = (MenuSlideItem) originalSlides.get(i);
            if (slide.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
                displaySlides.add(slide);
            }
        }

        return displaySlides;
    }

    /**
     * Like filterContentGroup, but for TYPE_PLM_SWITCHMODE_GROUP. These items are the input-mode
     * rows of the list and feed the mode-switch branch of onMenuItemClick.
     */
    private List filterPlmGroup(List originalSlides) {
        if (originalSlides == null || originalSlides.size() <= 0)
            return originalSlides;

        int i = 0, len;
        List displaySlides = new ArrayList<>();
        for (i = 0, len = originalSlides.size(); i < len; i++) {
            MenuSlideItem slide = (MenuSlideItem) originalSlides.get(i);
            if (slide.slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
                displaySlides.add(slide);
            }
        }

        return displaySlides;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launch activity, for example
     * when it is not installed.
     */
    private Intent getChromecastIntent() {
        return WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
    }

    /**
     * Builds the grid from menuItems, which onSupportMenu has just set through distinctByType. The
     * grid gets content-group items and the list gets input-mode items. The select tip is hidden
     * when the mode list is empty. Each click listener indexes the filtered list it captured, so
     * click positions match what each adapter shows. When remove is true, the parent's back stack
     * is popped first.
     */
    private void showMenus(List allMenuSlides, boolean remove) {
        setLoadingState(false);
        if (remove)
            com.zentalia.baseui.FragmentNavigator.popAllBackStack(getParentFragment());

        MenuSlideAdapter2 adapter = new MenuSlideAdapter2(getHostActivity());
        List displayMenuItems = filterContentGroup(distinctByType(menuItems));
        adapter.setItems(displayMenuItems);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MenuSlideItem item = (MenuSlideItem) displayMenuItems.get(position);
                onMenuItemClick(position, null, item);
            }
        });
        gridAdapter = adapter;

        MenuSwitchModeAdapter listadapter = new MenuSwitchModeAdapter(getHostActivity());
        List displayListMenuItems = filterPlmGroup(distinctByType(menuItems));
        if (displayListMenuItems.size() == 0) {
            selectTipText.setVisibility(View.GONE);
        } else {
            selectTipText.setVisibility(View.VISIBLE);
        }
        listadapter.setItems(displayListMenuItems);
        listView.setAdapter(listadapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MenuSlideItem item = (MenuSlideItem) displayListMenuItems.get(position);
                onMenuItemClick(position, listView, item);
            }
        });
        listAdapter = listadapter;

        // Reapplies a highlight kept from before the rebuild. onSupportMenu sets it to -1 first,
        // so that path starts with no highlight.
        if (selectedPosition != -1) {
            adapter.setSelectedPosition(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The message carries the full item list and the flag that decides whether showMenus pops the
     * parent back stack.
     */
    private void onSupportMenu(MessageMenuObject msg) {
        List allMenuSlides = (List) msg.getMessage();
        allMenuSlides = distinctByType(allMenuSlides);
        boolean remove = msg.getBooleanExtras();
        selectedPosition = -1;
        showMenus(allMenuSlides, remove);
    }

    /**
     * After 1000 ms on handler, this sets a fixed status string in tfResult when the device is in
     * usb or tf mode but that medium was not reported mounted, then asks MenuSlideModel to refresh
     * the local music bars. Example: plm_udisk calls it with (true, false), so only a device in
     * tfMode gets its tfResult changed.
     */
    private void setStorageResult(final boolean bUDiskMounted, final boolean bTFCardMounted) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                if (deviceItem != null) {
                    if (deviceItem.usbMode && !bUDiskMounted) {
                        deviceItem.tfResult = "AXX+USB+FFF";
                    }

                    if (deviceItem.tfMode && !bTFCardMounted) {
                        deviceItem.tfResult = "AXX+MMC+FFF";
                    }
                }

                MenuSlideModel.getInstance().notifyLocMusicBars();
            }

        }, 1000);
    }

    /**
     * Dispatches on the item's type string. "Amazon" leaves at once through openAmazon. Most
     * service types first check isFeatureSupported with a fixed feature number and show the
     * outdated-firmware toast when it fails. Types that open a page directly set f (pushed through
     * the parent fragment) or ft (placed in R.id.vfrag). Types with an account check start a
     * loader and leave both null.
     */
    private void onMenuItemClick(int position, ListView listView, MenuSlideItem menuItem) {
        String type = menuItem.type;
        String mode = null;
        Logger2.d("FragMenuContentLT onclick:" + type);
        if (type.equals("Amazon")) {
            openAmazon(menuItem, position);
            return;
        }

        FragTabBackBase ft = null;
        Fragment f = null;

        if (type.equals("favorite")) {
            f = new FragMenuContentFavorite();
        } else if (type.equals("music")) {
            f = MyMusicHomeFragment.getFragment();
        } else if (type.equals("recentPlay")) {
            FragTabMusicHistory d = new FragTabMusicHistory();
            d.setTitle(ResourceUtils.getString("mymusic_Recently_Played"));
            d.setListMode(true);
            f = d;
        } else if (type.equals("search")) {
            FragNormalLocalPhoneMusicMainSearch fsf = new FragNormalLocalPhoneMusicMainSearch();
            fsf.setFromPager(true);
            f = fsf;
        } else if (type.equals("douban")) {
            if (!isFeatureSupported(11)) {
                showFirmwareOutdated();
                return;
            }
            // loadDouban never selects a position, so it is selected here before the fetch starts.
            setSelectedPosition(position);
            loadDouban();
        } else if (type.equals("pandora")) {
            if (!isFeatureSupported(21)) {
                showFirmwareOutdated();
                return;
            }
            loadPandora(position);
        } else if (type.equals("bralaVio")) {
            f = new FragTabBralaVioMain();
        } else if (type.equals("TuneIn")) {
            if (!isFeatureSupported(16)) {
                showFirmwareOutdated();
                return;
            }
            ft = new FragTabRadioTuneMain();
        } else if (type.equals("newTuneIn")) {
            // The selection and permission check happen in requestLocationForTuneIn; the page
            // opens only through loadTuneIn.
            requestLocationForTuneIn(position);
        } else if (type.equals("Internet Radio")) {
            loadInternetRadio(position);
        } else if (type.equals("Ximalaya")) {
            if (!isFeatureSupported(15)) {
                showFirmwareOutdated();
                return;
            }
            // Build.VERSION.SDK is a string holding the API level. Example: "21" parses to 21 and
            // continues, while any level below 14 opens nothing.
            if (Integer.parseInt("" + Build.VERSION.SDK) < 14) {
                return;
            }
            ft = new FragTabXmlyNewMain();
        } else if (type.equals("spotify")) {
            if (!isFeatureSupported(22)) {
                showFirmwareOutdated();
                return;
            }

            if (getActivity() == null)
                return;

            setSelectedPosition(position);
            openSpotifyInstructions();
        } else if (type.equals("Google_Home")) {
            if (getActivity() == null)
                return;

            setSelectedPosition(position);
            openGoogleHome();
        } else if (type.equals("light_ctrl")) {
            return;
        } else if (type.equals("JalsaLin")) {
            if (!isFeatureSupported(17)) {
                showFirmwareOutdated();
                return;
            }

            loadJalsaLin(position);
        } else if (type.equals("Qingtingfm")) {
            if (!isFeatureSupported(14)) {
                showFirmwareOutdated();
                return;
            }
            ft = new FragQingTingFMMain();
        } else if (type.equals("tfcard") || type.equals("downloaded")) {
        } else if (type.equals("QQPlayer")) {
            if (!isFeatureSupported(3)) {
                showFirmwareOutdated();
                return;
            }

            // If the package manager has no launch intent for that package, a dialog is shown and
            // nothing starts.
            PackageManager pManager = WAApplication.instance.getApplicationContext().getPackageManager();
            Intent qqIntent = new Intent();
            qqIntent = pManager.getLaunchIntentForPackage("com.tencent.qqmusic");
            if (qqIntent == null) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Find_no_QQMusic__would_like_to_download_"));
                return;
            }
            startActivity(qqIntent);
        } else if (type.equals("add_musice_service")) {
            getActivity().startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            return;

        } else if (type.equals("TiDal")) {
            if (!isFeatureSupported(18)) {
                LogUtils.log("LPMSTidalUI", "device not support tidal...");
                showFirmwareOutdated();
                return;
            }

            // Devices that isTidal2Device rejects get FragTidalInit with its static needsReload
            // set. All others go through loadTidal.
            if (!TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, true)) {
                ft = new FragTidalInit();
                FragTidalInit.needsReload = true;
            } else {
                LogUtils.log("LPMSTidalUI", "click new TIDAL...");
                loadTidal(position);
            }
        } else if (type.equals("Rhapsody")) {
            if (!isFeatureSupported(23)) {
                showFirmwareOutdated();
                return;
            }

            // catalogParam and both mode flags are static. Each of the two account entries sets
            // all three before connecting, so choosing one after the other does not keep the
            // earlier values.
            TorrariaUrls.catalogParam = "";

            FragRhapsodyBase.setRhapsodyMode(true);
            BaseRhapsodyAdapter.setRhapsodyMode(true);
            loadRhapsody(position, "Rhapsody");

        } else if (type.equals("Aldi Life Muisk")) {
            if (!isFeatureSupported(31)) {
                showFirmwareOutdated();
                return;
            }

            TorrariaUrls.catalogParam = "&catalog=DE_ALDI_BOLT";

            FragRhapsodyBase.setRhapsodyMode(false);
            BaseRhapsodyAdapter.setRhapsodyMode(false);
            loadRhapsody(position, "AldiLife");
        } else if (type.equals("deezer")) {
            if (!isFeatureSupported(28)) {
                showFirmwareOutdated();
                return;
            }
            loadDeezer(position);
        } else if (type.equals("Veltabex")) {
            if (!isFeatureSupported(27)) {
                showFirmwareOutdated();
                return;
            }
            loadVeltabex(position);
        } else if ((type.equals("deezer") || type.equals("Rhapsody"))) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("To be released soon"));
            return;
        } else if (type.equals("Prime")) {
            loadPrimeMusic(position);
        } else if (type.equals("preset")) {
            openPresetContent();
        }

        // Shared path for pages chosen above: select the position, queue hidePagersTask, run the
        // FragmentNavigator steps, empty the container, then push. f goes through the parent
        // fragment and keeps the grid visible. ft goes into the host's R.id.vfrag only when that
        // view exists, and setLoadingState(true) hides the grid behind sourceFrame either way.
        if (ft != null || f != null) {
            setSelectedPosition(position);
            // A 0 ms delay still queues the task behind work already on the handler instead of
            // running it inline.
            handler.postDelayed(hidePagersTask, 0);

            FragmentNavigator.noOp();
            FragmentNavigator.clearBackStack(getActivity());
            FragmentNavigator.showMenu(getActivity());
            resetContainer();
            if (f != null) {
                com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), f, true);
                setLoadingState(false);
            } else {
                if (getHostActivity() != null && (getHostActivity().findViewById(R.id.vfrag) != null)) {
                    FragmentNavigator.replaceFragment(getHostActivity(), R.id.vfrag, ft, false);
                }
                setLoadingState(true);
            }

            if (!type.equals("JalsaLin") && !type.equals("Rhapsody") && !type.equals("Amazon")) {
            }
        } else {
            // No page was chosen, so the type is treated as an input mode. plm_sperator does
            // nothing. Each other plm type listed sends one switchMode call and records its mode
            // name. Types that match none, such as tfcard or downloaded, change nothing.
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
                if (!type.equals("plm_sperator")) {
                    if (type.equals("plm_aux-in")) {
                        mode = "auxIn";
                        DeviceSettingAction.switchMode(device, "auxIn");
                    } else if (type.equals("plm_line-in")) {
                        mode = "line-in";
                        DeviceSettingAction.switchMode(device, "line-in");
                    } else if (type.equals("plm_bluetooth")) {
                        mode = "bluetooth";
                        DeviceSettingAction.switchMode(device, "bluetooth");
                    } else if (type.equals("plm_udisk")) {
                        String playmedium = device.devInfoExt.getDlnaPlayMedium();
                        mode = "songlist-local";
                        // Choosing the medium already playing returns without switching or
                        // refreshing. equalsIgnoreCase means a stored "SONGLIST-LOCAL" matches
                        // too.
                        if (playmedium.equalsIgnoreCase("songlist-local")) {
                            return;
                        }
                        DeviceSettingAction.switchMode(device, "udisk");
                        setStorageResult(true, false);
                    } else if (type.equals("plm_ext_usb") || type.equals("plm_pc_usb")) {
                        // Both USB types send the same udisk switch and record external_usb,
                        // without the storage check used by plm_udisk.
                        DeviceSettingAction.switchMode(device, "udisk");
                        mode = "external_usb";
                    } else if (type.equals("plm_tfcard")) {
                        String playmedium = device.devInfoExt.getDlnaPlayMedium();
                        mode = "songlist-local_tf";
                        if (playmedium.equalsIgnoreCase("songlist-local_tf")) {
                            return;
                        }
                        DeviceSettingAction.switchMode(device, "TFcard");
                        setStorageResult(false, true);
                    } else if (type.equals("plm_rca")) {
                        mode = "RCA";
                        DeviceSettingAction.switchMode(device, "RCA");
                        setStorageResult(false, true);
                    } else if (type.equals("plm_optical")) {
                        mode = "optical";
                        DeviceSettingAction.switchMode(device, "optical");
                    } else if (type.equals("plm_coaxial")) {
                        DeviceSettingAction.switchMode(device, "co-axial");
                        mode = "CO_AXIAL";
                    } else if (type.equals("plm_xlr")) {
                        mode = "XLR";
                        DeviceSettingAction.switchMode(device, "XLR");
                    } else if (type.equals("PLM_HDMI")) {
                        mode = "HDMI";
                        DeviceSettingAction.switchMode(device, "HDMI");
                    } else if (type.equals("PLM_CLOUD_PLAY")) {
                        DeviceSettingAction.switchMode(device, "wifi");
                        mode = "none";
                    } else if (type.equals("plm_phono")) {
                        mode = "phono";
                        DeviceSettingAction.switchMode(device, "phono");
                    }
                }

                // The chosen mode is stored upper-cased as the local play medium (for example
                // "line-in" becomes "LINE-IN"), and the list adapter is asked to redraw.
                if (mode != null) {
                    DeviceInfoExt info = device.devInfoExt;
                    if (info != null) {
                        info.setDlnaPlayMediumByLocal(mode.toUpperCase());
                        listAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Copies currentDevice into selectedDevice before starting the preset activity. The V2 layout
     * flag decides which activity starts.
     */
    private void openPresetContent() {
        WAApplication.instance.selectedDevice = WAApplication.instance.currentDevice;
        if (AppConfig.useV2Layout)
            getHostActivity().startActivity(new Intent(getHostActivity(), DeviceMuzo2PresetContentActivity.class));
        else
            getHostActivity().startActivity(new Intent(getHostActivity(), DeviceContentActivity.class));
    }

    /**
     * Selects the position first. If both location permissions are held, it loads at once.
     * Otherwise it requests both with request code 1, and onRequestPermissionsResult answers that
     * code by loading.
     */
    private void requestLocationForTuneIn(final int position) {
        setSelectedPosition(position);

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Logger2.e("Location",
                    "FragMenuAudioproLT:requestLocationPermison: authorized");
            loadTuneIn();
        } else {
            Logger2.e("Location",
                    "FragMenuAudioproLT:requestLocationPermison: notDetermined");
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    /**
     * Does nothing unless album messages are enabled. Only the one search message type empties the
     * container.
     */
    private void onAlbumMessage(PlayStatusMessage msg) {
        if (!AppConfig.albumMessagesEnabled) {
            return;
        }

        if (msg.getType() == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {
            resetContainer();
        }
    }


    /**
     * Always posts, so the view changes run on handler's thread no matter which thread calls. true
     * shows sourceFrame over a hidden grid, and false does the reverse. Null views are skipped,
     * such as sourceFrame outside the V2 layout.
     */
    final void setLoadingState(final boolean isLoading) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    if (gridView != null)
                        gridView.setVisibility(View.GONE);
                    if (sourceFrame != null)
                        sourceFrame.setVisibility(View.VISIBLE);
                } else {
                    if (gridView != null)
                        gridView.setVisibility(View.VISIBLE);
                    if (sourceFrame != null)
                        sourceFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Under the V2 layout the settings bar is hidden. If rootView has no such view, nothing
     * changes.
     */
    private void updateTheme() {
        if (AppConfig.useV2Layout) {
            RelativeLayout btnSet = (RelativeLayout) rootView.findViewById(R.id.vsettings_bar);
            if (btnSet != null)
                btnSet.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the handler's thread via update(), and so does the menu rebuild.
     */
    private void handleMenuMessage(final MessageMenuObject msg) {
        if (msg == null) {
            return;
        }

        // 需要更新菜单
        if (msg.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
            onSupportMenu(msg);
        } else if (msg.getType() == MessageMenuType.TYPE_UUID_CHANGED) {

            if (gridAdapter != null) {
                selectedPosition = -1;
                gridAdapter.setSelectedPosition(selectedPosition);
                gridAdapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
            if (listAdapter != null) {
                // The grid's current highlight is copied to the list. distinctByType overwrites
                // menuItems, so the field is saved and restored around the call to keep the grid's
                // items. The new list is deduplicated but not filtered by group.
                selectedPosition = gridAdapter.getSelectedPosition();
                List data = (List) msg.getMessage();
                List keptMenuItems = menuItems;
                data = distinctByType(data);
                menuItems = keptMenuItems;
                listAdapter.setItems(data);
                listAdapter.setSelectedPosition(selectedPosition);
                listAdapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
            if (handler == null)
                return;
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device == null) {
                return;
            }

            // The internet flag is read now and only the view change is posted, so the warning
            // reflects the device state at message time.
            final boolean isInternetAccessed = device.devStatus.isInternetAccessed();
            handler.post(new Runnable() {

                @Override
                public void run() {

                    if (isInternetAccessed) {
                        internetStatusText.setVisibility(View.GONE);
                    } else {
                        internetStatusText.setVisibility(View.VISIBLE);
                    }

                }
            });

        }
    }


    /**
     * Returns true when there is no current device. Otherwise it builds a MenuBarCapability from
     * capability, plm_support and a stream mask, and asks MenuBarUtils about the feature number.
     * The mask is streamAll, unless streamAll is -1. Example: streamAll -1 with streams 5 passes
     * 5, while streamAll 7 passes 7 whatever streams holds.
     */
    public boolean isFeatureSupported(int feature) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null)
            return true;

        int streams = device.devStatus.streams;
        int plm_support = device.devStatus.plm_support;
        int cap1 = device.devStatus.capability;
        int streamAll = device.devStatus.streamAll;

        if (streamAll == -1) {
            if (MenuBarUtils.isSupported(new MenuBarCapability(cap1, plm_support, streams), feature))
                return true;
        } else {
            if (MenuBarUtils.isSupported(new MenuBarCapability(cap1, plm_support, streamAll), feature))
                return true;
        }

        return false;
    }

    /**
     * The local button opens AddMoreServicesActivity, as the "add_musice_service" menu item does.
     * localSetButton comes from initView, so that must run first.
     */
    public void bindSlots() {
        localSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            }
        });
    }


    /**
     * Lazily recreates the handler on the main looper when it is null. Only loadRhapsody posts
     * through this getter; the other paths use the field directly.
     */
    public Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }


    public void initUtils() {
        updateTheme();
    }

    /**
     * Looks up views in rootView, so it must run after inflation. It sets the tip texts and the
     * initial internet warning. With no current device, the warning's visibility is left
     * untouched.
     */
    public void initView() {
        resources = WAApplication.instance.getResources();

        listView = (ListView) rootView.findViewById(R.id.vlist);
        gridView = (GridView) rootView.findViewById(R.id.gview);
        if (AppConfig.useV2Layout) {
            sourceFrame = (FrameLayout) rootView.findViewById(R.id.vsource_frame);
        }
        localSetButton = (Button) rootView.findViewById(R.id.vset_local);
        internetStatusText = (TextView) rootView.findViewById(R.id.vmenu_internet);
        selectTipText = (TextView) rootView.findViewById(R.id.select_tip);

        selectTipText.setText(ResourceUtils.getString("content_Select_source_on_speaker"));
        internetStatusText.setText(ResourceUtils.getString("content_The_device_isn_t_connected_to_the_internet"));

        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            boolean isInternetAccessed = device.devStatus.isInternetAccessed();
            if (isInternetAccessed) {
                internetStatusText.setVisibility(View.GONE);
            } else {
                internetStatusText.setVisibility(View.VISIBLE);
            }
        }

    }

    public FragmentActivity getHostActivity() {
        return (FragmentActivity) activity;
    }

    /**
     * Only for the old layout. It reuses menuItems from an earlier view if there are any;
     * otherwise it asks MenuSlideModel to refresh sources. Menu messages reach this fragment
     * through update().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!AppConfig.useV2Layout) {
            if (menuItems != null && !menuItems.isEmpty()) {
                showMenus(menuItems, true);
            } else {
                MenuSlideModel.getInstance().refreshMusicSources(false);
            }
        }
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        activity = aActivity;
    }

    /**
     * Registers as an observer with MenuSlideModel, and with the alarm-context and play-view
     * managers when their flags allow. onDestroy removes the same set under the same flags. It
     * also creates hidePagersTask, which the page openers post.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof RootFragment)
            PlaybackManager.getInstance().setRootFragment((RootFragment) getParentFragment());
        MenuSlideModel.getInstance().addObserver(this);
        if (AppConfig.albumMessagesEnabled) {
            AlarmContextManager.getInstance().addObserver(this);
        }

        if (AppConfig.playViewMoreEnabled)
            PlayViewMoreManager.getInstance().addObserver(this);

        slideMenuHelper = new MediaItemRegistry();
        doubanManager = new DoubanPlaylistManager();

        hidePagersTask = new Runnable() {
            public void run() {
                if (getHostActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getHostActivity()).showLeftPage(true);
                    ((MusicContentPagersActivity) getHostActivity()).setCtPageVisible(false);
                }
            }
        };
    }

    /**
     * rootView is kept across view recreation. The first call inflates the V2 or old layout. Later
     * calls detach the kept view from its old parent so it can be returned again. Views are then
     * looked up again and, under V2, the menus are rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            if (AppConfig.useV2Layout)
                rootView = inflater.inflate(
                        R.layout.frag_menu_content_left_audiopro_2, null);
            else
                rootView = inflater.inflate(
                        R.layout.frag_menu_content_left_audiopro, null);

        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initView();
        bindSlots();
        initUtils();
        if (AppConfig.useV2Layout)
            refreshMenuLists();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideModel.getInstance().deleteObserver(this);
        if (AppConfig.albumMessagesEnabled) {
            AlarmContextManager.getInstance().deleteObserver(this);
        }
        if (AppConfig.playViewMoreEnabled) {
            PlayViewMoreManager.getInstance().deleteObserver(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes only from requestLocationForTuneIn; for it, loadTuneIn runs.
        if (requestCode == 1) {
            loadTuneIn();
        }
    }


    /**
     * V2 path. The grid shows menuItems without the content-group filter that showMenus uses,
     * while the list gets distinctByType plus the mode filter. The grid listener reads menuItems
     * at click time, so it follows whatever list that field holds then. With no items yet, it asks
     * MenuSlideModel to refresh instead.
     */
    public void refreshMenuLists() {
        if (menuItems != null && !menuItems.isEmpty()) {
            gridView.setVisibility(View.VISIBLE);
            sourceFrame.setVisibility(View.GONE);
            MenuSlideAdapter2 adapter = new MenuSlideAdapter2(getHostActivity());
            adapter.setItems(menuItems);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    MenuSlideItem item = (MenuSlideItem) menuItems.get(position);
                    onMenuItemClick(position, null, item);
                }
            });
            gridAdapter = adapter;
            MenuSwitchModeAdapter listadapter = new MenuSwitchModeAdapter(getHostActivity());
            List displayListMenuItems = filterPlmGroup(distinctByType(menuItems));
            if (displayListMenuItems.size() == 0) {
                selectTipText.setVisibility(View.GONE);
            } else {
                selectTipText.setVisibility(View.VISIBLE);
            }
            listadapter.setItems(displayListMenuItems);
            listView.setAdapter(listadapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    MenuSlideItem item = (MenuSlideItem) displayListMenuItems.get(position);
                    onMenuItemClick(position, listView, item);
                }
            });
            listAdapter = listadapter;
            if (selectedPosition != -1) {
                adapter.setSelectedPosition(selectedPosition);
                adapter.notifyDataSetChanged();
            }
        } else {
            MenuSlideModel.getInstance().refreshMusicSources(false);
        }
    }

    public void showFirmwareOutdated() {
        Toast.makeText(WAApplication.instance.getApplicationContext(), ResourceUtils.getString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Menu messages are posted to handler and handled there. Album messages are handled inline,
     * skin messages call updateThemeWisound, and more-view messages (when enabled) restore the
     * grid through setLoadingState(false). A null handler drops every message.
     */
    @Override
    public void update(Observable observable, final Object data) {
        if (handler == null)
            return;
        if (data instanceof MessageMenuObject) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleMenuMessage((MessageMenuObject) data);
                }
            });


        } else if (data instanceof PlayStatusMessage) {
            onAlbumMessage((PlayStatusMessage) data);
        } else if (data instanceof SkinConstants) {
            updateThemeWisound();
        } else if (data instanceof MessageMoreObject && AppConfig.playViewMoreEnabled) {
            setLoadingState(false);
        }
    }

    public void updateThemeWisound() {

    }
}

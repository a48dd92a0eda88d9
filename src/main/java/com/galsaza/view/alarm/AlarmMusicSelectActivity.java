/*
 * Opens the music-source page chosen by the caller so the user can pick alarm music, and hands the
 * pick back through AlarmContextManager. onCreate sets the layout, and loadFragment then reads the
 * "MusicSourceType" and "hasLogin" extras. It raises two static flags and puts the matching page
 * into R.id.vfrag: a browsing page when hasLogin is true, a login page otherwise. Without the
 * "MusicSourceType" extra the activity finishes at once. onDestroy lowers both flags again, and
 * onContextSelected passes the chosen item to the manager and closes the screen.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentalia.baseui.BaseFragment;
import com.zentalia.linkplayradioui.page.FragZentaliaRadioIndex;
import com.zentalia.lpmsamazonmusicui.page.FragAMIndex;
import com.zentalia.lpmsamazonmusicui.page.FragAMLogin;
import com.zentalia.lpmscalmradioui.page.FragElmeTecIndex;
import com.zentalia.lpmscalmradioui.page.FragElmeTecLogin;
import com.zentalia.lpmsdeezerui.page.FragDeezerIndex;
import com.zentalia.lpmspandoraui.page.FragmentPandoraIndex;
import com.zentalia.lpmspandoraui.page.FragmentPandoraLogin;
import com.zentalia.lpmsradioparadiseui.page.FragRadioParadiseIndex;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudIndex;
import com.zentalia.lpmssoundcloudui.page.FragSoundCloudLogin;
import com.zentalia.lpmssoundmachineui.page.FragIxsaVexIndex;
import com.zentalia.lpmssoundmachineui.page.FragIxsaVexLogin;
import com.zentalia.lpmstidalui.page.FragTidalIndex;
import com.zentalia.lpmstidalui.page.FragTidalLogin;
import com.zentalia.lpmstuneinui.page.FragTuneInIndex;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmsdeezerui.page.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newpandora.FragPandoraIndex;
import com.galsaza.view.pagesmsccontent.newpandora.FragPandoraLogin;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexLoginWeb;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexMainContent;
import com.galsaza.view.pagesmsccontent.qqfm.view.FragQQFMMain;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.bralavio.FragTabBralaVioMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import app.activity.ActivityRouter;
import app.net.retry.ResponseCallback;
import alarm.AlarmContextManager;
import app.pririlor.VeltabexHelper;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import tidal.TidalHelper;
import v4.AppContext;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class AlarmMusicSelectActivity extends LoadingActivity {
    /**
     * Static, so other code can read it while this screen is open. loadFragment sets it to true
     * only when the "MusicSourceType" extra is present, and onDestroy sets it back to false.
     */
    public static boolean isMusicSourceMode  = false;

    private View rootView;

    /**
     * Made when the activity object is constructed. The success callback posts its work through it
     * so that the back-stack clearing and the launch run on this handler's thread.
     */
    private Handler handler = new Handler();

    @Override
    protected View getContentView() {
        // Holds null until loadFragment has run findViewById, so anything calling this earlier
        // gets no view.
        return rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Encodes the two codes as a small JSON-style text, e.g. requestCode 5 and resultCode -1
        // give { "requestCode":5, "resultCode":-1 }. The router gets it before the superclass
        // handles the result.
        String source = String.format("{ \"requestCode\":%d, \"resultCode\":%d }",
                    requestCode, resultCode);
        ActivityRouter.getInstance().setSource(source);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frag_alarm_activity);
        StatusBarUtils.setupStatusBar(this);
        // loadFragment must come first because it assigns rootView and installs the page. initView
        // and initData have empty bodies here.
        loadFragment();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Both flags were raised in loadFragment. Clearing them here stops them outliving this
        // screen.
        isMusicSourceMode = false;
        AppContext.useSelectedDevice = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();
            int backCount = manager.getBackStackEntryCount();
            // Handles one case only: Back with at least one back-stack entry and exactly one
            // fragment, which is a BaseFragment. In that case the whole activity closes instead of
            // that entry being popped. Every other case goes to the superclass.
            if (backCount > 0) {
                List<Fragment> fragments = manager.getFragments();
                if (fragments.size() == 1) {
                    Fragment last = fragments.get(0);
                    if (last instanceof BaseFragment) {
                        finish();
                        return false;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes a View so it can act as a click handler. It only closes the activity.
     */
    public void xmly_home_click(View v) {
        finish();
    }

    // xmly 首页 vip
    public void xmly_home_vip(View v) {

    }

    public void initView() {

    }

    /**
     * The first loop repeats while the back stack count is above zero; the second asks once for
     * every remaining entry to be popped. A call that throws ends its
     * loop, so the loop cannot spin forever on a call that keeps failing.
     */
    public synchronized void clearBackStack() {
        FragmentManager fm = this.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        // popBackStackImmediate removes one entry at a time, so the count drops on each pass. For
        // example, 3 entries take 3 passes.
        while (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStackImmediate();
                continue;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }

        // popBackStack is asynchronous, so the count does not fall until the pending transaction
        // runs. The break after a successful call keeps this loop from spinning on an unchanged
        // count.
        while (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
    }


    public void initData() {

    }

    public void loadFragment() {
        // Needed by getContentView, so it must be set before any showLoading call.
        rootView = findViewById(R.id.vfrag);
        Intent intent = getIntent();
        // Without this extra there is no page to show, and the else branch at the end finishes the
        // activity.
        if(intent.hasExtra("MusicSourceType")) {
            isMusicSourceMode = true;
            AppContext.useSelectedDevice = true;
            String musicSourceType = intent.getStringExtra("MusicSourceType");
            // A missing "hasLogin" counts as false, so the branches below then open their login
            // page.
            boolean hasLogin = intent.getBooleanExtra("hasLogin", false);
            // jalsaLin
            if (musicSourceType.equals("jalsaLin")) {
                if (hasLogin) {
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new NFragPrivateMainContent(), false);
                } else {
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new NFragTabIndexPage(), false);
                }
            }
            // Rhapsody
            else if(musicSourceType.equals("Rhapsody")) {
                // Sets the static mode on FragRhapsodyBase before either page is created, so it
                // applies to whichever page follows.
                FragRhapsodyBase.setRhapsodyMode(true);
                if (hasLogin) {
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragRhapsodyMainContent(), false);
                } else {
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragRhapsodyLogin(), false);
                }
            }
            // bralaVio
            else if(musicSourceType.equals("bralaVio")) {
                FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragTabBralaVioMain(), false);
            }
            // Veltabex
            else if(musicSourceType.equals("Veltabex")) {
                if (hasLogin) {
                    FragmentNavigator.replaceFragmentWithAnim(this, R.id.vfrag, new FragVeltabexMainContent(), false, false);
                } else {
                    // Chooses the web login or the native login, depending on what VeltabexHelper
                    // reports.
                    if (VeltabexHelper.INSTANCE.isDefaultVersion14Supported()) {
                        FragmentNavigator.replaceFragmentWithAnim(this, R.id.vfrag, new FragVeltabexLoginWeb(), false, false);
                    }else{
                        FragmentNavigator.replaceFragmentWithAnim(this, R.id.vfrag, new FragVeltabexLoginWeb(), false, false);
                    }
                }
            }
            // TuneIn
            else if (musicSourceType.equals("TuneIn")) {
                FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragTabRadioTuneMain(), false);
            }else if(musicSourceType.equals("newTuneIn")){
                // This branch hands placement to FragTuneInIndex.show instead of building and
                // navigating to the fragment here.
                FragTuneInIndex.show(this, R.id.vfrag);
            }
            // Qingting FM
            else if(musicSourceType.equals("Qingtingfm")) {
                FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragQingTingFMMain(), false);
            }
            // Douban
            else if(musicSourceType.equals("Douban")) {
                if (hasLogin) {
                    // The login state for this page comes from five string extras copied into a
                    // SourceItemDouban. Each field is null when its extra is absent.
                    SourceItemDouban sid = new SourceItemDouban();
                    sid.MarkSearch = intent.getStringExtra("MarkSearch");
                    sid.Name = intent.getStringExtra("Name");
                    sid.Icon = intent.getStringExtra("Icon");
                    sid.Login_username = intent.getStringExtra("Login_username");
                    sid.Login_password = intent.getStringExtra("Login_password");
                    FragTabDoubanAppChls fragTabDoubanAppChls = new FragTabDoubanAppChls();
                    fragTabDoubanAppChls.setSourceItem(sid);
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, fragTabDoubanAppChls, false);
                } else {
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragTabDoubanLogin(), false);
                }
            }
            // Tidal
            else if (musicSourceType.equals("Tidal")) {
                // The device check picks the page family for the currently selected device.
                // Devices that fail it get FragTidalInit, with its static needsReload flag set
                // first. Devices that pass it get the index or login page through the baseui
                // navigator.
                if (!TidalHelper.isTidal2Device(WAApplication.instance.selectedDevice, true)) {
                    FragTidalInit.needsReload = true;
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragTidalInit(), false);
                } else {
                    if (hasLogin) {
                        // The Tidal, Prime, IxsaVex, ElmeTec, SoundCloud, RadioParadise,
                        // Pandora, Pandora2 and Deezer2 branches use the zentalia baseui
                        // navigator's addFragment. The other branches use
                        // FragmentNavigator.replaceFragment.
                        com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragTidalIndex(), R.id.vfrag, true, false);
                    } else {
                        com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragTidalLogin(), R.id.vfrag, true, false);
                    }
                }
            }
            // Prime
            else if (musicSourceType.equals("Prime")) {
                if (hasLogin) {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragAMIndex(), R.id.vfrag, true, false);
                } else {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragAMLogin(), R.id.vfrag, true, false);
                }
            }
            // ZentaliaRadio
            else if ("Zentalia Radio".equals(musicSourceType)) {
                com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragZentaliaRadioIndex(), R.id.vfrag, true, false);
            }
            // IxsaVex
            else if (musicSourceType.equals("IxsaVex")) {
                if (hasLogin) {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragIxsaVexIndex(), R.id.vfrag, true, false);
                } else {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragIxsaVexLogin(), R.id.vfrag, true, false);
                }
            }
            // ElmeTec
            else if (musicSourceType.equals("ElmeTec")) {
                if (hasLogin) {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragElmeTecIndex(), R.id.vfrag, true, false);
                } else {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragElmeTecLogin(), R.id.vfrag, true, false);
                }
            }
            // SoundCloud
            else if (musicSourceType.equals("SoundCloud")) {
                if (hasLogin) {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragSoundCloudIndex(), R.id.vfrag, true, false);
                } else {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragSoundCloudLogin(), R.id.vfrag, true, false);
                }
            }
            // RadioParadise
            else if (musicSourceType.equals("RadioParadise")) {
                com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragRadioParadiseIndex(), R.id.vfrag, true, false);
            }
            // Pandora
            else if (musicSourceType.equals("Pandora")) {
                if (hasLogin) {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragPandoraIndex(), R.id.vfrag, true, false);
                } else {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragPandoraLogin(), R.id.vfrag, true, false);
                }
            } else if (musicSourceType.equals("Pandora2")) {
                if (hasLogin) {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragmentPandoraIndex(), R.id.vfrag, true, false);
                } else {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragmentPandoraLogin(), R.id.vfrag, true, false);
                }
            }
            // 喜马拉雅
            else if (musicSourceType.equals("Ximalaya")) {
                // The config flag decides between launching through ActivityRouter and showing
                // FragTabXmlyNewMain in the container.
                if (AppConfig.useXimalayaSdk) {
                    try {
                        showLoading();
                        // On failure only the loading view is hidden, and whatever the container
                        // already holds stays on screen.
                        ActivityRouter.getInstance().launchWithCallback(this, new ResponseCallback() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(Object o) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stack is cleared before the launch, and the loading
                                        // view is hidden, so nothing from this screen's pages is
                                        // left when the launched screen returns.
                                        clearBackStack();
                                        hideLoading();
                                        ActivityRouter.getInstance().launch(AlarmMusicSelectActivity.this);
                                    }
                                });
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    FragmentNavigator.replaceFragment(AlarmMusicSelectActivity.this, R.id.vfrag, new FragTabXmlyNewMain(), false);
                }
            }
            else if (musicSourceType.equals("UPnPServer")) {
                // The page comes from a factory on HomeMusicClient instead of a constructor.
                Fragment fragment = HomeMusicClient.createHomeFragment();
                FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
            }
            // Deezer
            else if (musicSourceType.equals("Deezer")) {
                if (hasLogin) {
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragDeezerMainContent(), false);
                } else {
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragDeezerLogin(), false);
                }
            } else if (musicSourceType.equals("Deezer2")) {
                if (hasLogin) {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new FragDeezerIndex(), R.id.vfrag, true, false);
                } else {
                    com.zentalia.baseui.FragmentNavigator.addFragment(this, new com.zentalia.lpmsdeezerui.page.FragDeezerLogin(), R.id.vfrag, true, false);
                }
            }
            // KKBOX
            else if (musicSourceType.equals("KKBOX")) {

            }
            // Plex
            else if (musicSourceType.equals("Plex")) {

            }
            // QQFM
            else if(musicSourceType.equals("QQFM")) {
                FragmentNavigator.replaceFragment(this, R.id.vfrag, new FragQQFMMain(), false);
            }
        } else {
            // isMusicSourceMode and useSelectedDevice are not raised on this path.
            finish();
        }
    }

    /**
     * Observers registered with AlarmContextManager, such as AlarmSettingMainActivity, receive the
     * chosen item before this screen closes.
     */
    public void onContextSelected(AlarmContextItem item) {
        AlarmContextManager.getInstance().notifyContextChanged(item);
        this.finish();
    }


}

/*
 * Builds the main page of the private engine. It has a header with back and search buttons, tabs
 * that swap child fragments into the container, and a hidden slide-out menu offering Live Radio,
 * Custom Radio, an optional Podcasts entry and Settings. onCreateView inflates the layout only
 * once, then runs initView, bindSlots and initUtils in that order, because the listeners and the
 * first tab check need the views looked up first. Each menu entry is an IHRClientStatus whose
 * lastError field holds the localized title, and a click matches that title against the same
 * strings to choose the next fragment. When the page is shown with no stored user name, and the
 * logout was not started from settings, a notice leads back to the tab index page.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinCustomRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinForYou;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinLiveRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinMyStations1;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinPerfectFor;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinPodcasts;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinSearch;


import app.statusbar.StatusBarUtils;

import settings.ExplicitContentSetting;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.jalsalin.ui.ShuffleKeyHelper;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import app.ihr.IHRClientStatus;
import app.ihr.IHRError;

/**
 * 私有引擎主菜单页面
 *
 */
public class NFragPrivateMainContent extends JalsaLinBase implements Observer {
    /**
     * Read only once, by initUtils, to check My Stations instead of For You. It must be set before
     * the first onCreateView, because later changes are never read again.
     */
    private boolean preferMyStations;
    /**
     * Static, so it is shared by every instance of this page. selectTab sets it to 0 for For You,
     * 1 for My Stations and 2 for Perfect For.
     */
    public static int currentTab = 0;

    public void setPreferMyStations(boolean preferMyStations) {
        this.preferMyStations = preferMyStations;
    }

    protected FrameLayout contentContainer;

    /******************** 页头部分 ******************************/
    View headerView;
    private Button backButton = null;
    private Button searchButton = null;
    private TextView titleView = null;

    /******************** 滑动菜单部分 ******************************/
    private ImageView slideMenuButton = null;
    RelativeLayout slideContent;
    private LinearLayout slideMenu = null;
    private PTRListView listView = null;
    private ShuffleKeyHelper adapter = null;

    /******************** Tab *************************************/
    private RadioGroup tabGroup = null;
    private RadioButton forYouRadio = null;
    private RadioButton myStationsRadio = null;
    private RadioButton perfectForRadio = null;
    private LinearLayout tabLayout = null;

    /**
     * Each tab fragment is created on its first selection and then reused, so each tab keeps a
     * single instance for the life of this page.
     */
    private Fragment forYouFragment, myStationsFragment, perfectForFragment;

    /**
     * Raw list of IHRClientStatus menu entries. populateMenu fills it and hands it to the adapter.
     */
    private List menuItems = new ArrayList();

    /******************** 事件 ******************************/
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves four views, and they are told apart by identity rather than by
            // id.
            if (v == backButton) {
                // Inside the pager activity this page sits on a fragment back stack, so back pops
                // it. In any other activity it finishes the whole activity.
                if (getActivity() instanceof MusicContentPagersActivity) {
                    FragmentNavigator.popFragmentBackStack(NFragPrivateMainContent.this);
                } else {
                    getActivity().finish();
                }
            } else if (v == searchButton) {
                FragmentNavigator.replaceFragment(NFragPrivateMainContent.this,
                        new JalsaLinSearch(), true);
            } else if (v == slideMenu) {
                slideMenu.setVisibility(View.GONE);
            } else if (v == slideMenuButton) {
                slideMenu.setVisibility(View.VISIBLE);
            }
        }
    };

    RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Closing the menu here means every tab change leaves the slide menu hidden, including
            // the programmatic check made in initUtils.
            slideMenu.setVisibility(View.GONE);
            selectTab(checkedId);
        }
    };

    /**
     * Maps the checked radio id to a tab index and its lazily created child fragment, then adds
     * that fragment into R.id.container. An id that matches none of the three radios changes
     * nothing.
     */
    private void selectTab(int id) {
        if (forYouRadio.getId() == id) {
            currentTab = 0;
            if (forYouFragment == null) {
                forYouFragment = new JalsaLinForYou();
            }
            FragmentNavigator.addChildFragment(this, forYouFragment, R.id.container, false);
        } else if (myStationsRadio.getId() == id) {
            currentTab = 1;
            if (myStationsFragment == null) {
                myStationsFragment = new JalsaLinMyStations1();
            }
            FragmentNavigator.addChildFragment(this, myStationsFragment, R.id.container, false);
        } else if (perfectForRadio.getId() == id) {
            currentTab = 2;
            if (perfectForFragment == null) {
                perfectForFragment = new JalsaLinPerfectFor();
            }
            FragmentNavigator.addChildFragment(this, perfectForFragment, R.id.container, false);
        }
    }

    /**
     * 显示登出后的提示信息
     */
    MessageDialog logoutDialog = null;

    /**
     * At most one notice is shown at a time, because any dialog already showing is dismissed and
     * replaced. The dialog cannot be cancelled by touching outside it or pressing back, so its
     * single button is the only way out.
     */
    private void showLogoutDialog() {
        // 只有主页面才作显示
        FragmentActivity context = getActivity();
        if (!(context instanceof MusicContentPagersActivity))
            return;

        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new MessageDialog(context, R.style.CustomDialog);
        logoutDialog.show();
        logoutDialog.setTitleText(null);
        logoutDialog.setMessageText(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_jalsaLin_account_has_logout"));
        logoutDialog.setSingleButtonText(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_I_got_it"));
        logoutDialog.setTwoButtonMode(false);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setCancelable(false);
        // The button clears the fragment navigation and replaces it with NFragTabIndexPage, so the
        // user cannot go back to this logged-out page.
        logoutDialog.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
                // 进入TABS主页面
                FragmentNavigator.clearAndReplaceFragment(NFragPrivateMainContent.this, new NFragTabIndexPage(), true);
            }
        });
    }

    /**
     * Needs initView to have assigned every view first. Otherwise these calls hit null fields.
     */
    @Override
    public void bindSlots() {
        searchButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        slideMenuButton.setOnClickListener(clickListener);
        slideMenu.setOnClickListener(clickListener);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // These localized titles are resolved once, when the listener is built. They match the
            // entries' lastError values because populateMenu builds those titles from the same
            // resource keys.
            String liveRadioName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Live_Radio");
            String customRadioName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Custom_Radio");
            String podcastsName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Podcasts");
            String settingsName = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Settings");

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions arrive one higher than the menu index. Tapping the first menu row
                // gives position 1, which becomes p = 0, the Live Radio entry. Position 0 and
                // positions past the end of the menu are ignored.
                int p = position - 1;
                if (p < 0 || p >= adapter.getMenuItems().size())
                    return;
                IHRClientStatus status = (IHRClientStatus) adapter.getMenuItems().get(p);

                // The clicked title is marked as selected and the list is redrawn before
                // navigating, so the highlight is already in place when the user returns.
                adapter.setSelectedTitle(status.lastError);
                adapter.notifyDataSetChanged();

                // 跳转
                if (status.lastError.equals(liveRadioName)) {
                    FragmentNavigator.replaceFragment(NFragPrivateMainContent.this, new JalsaLinLiveRadio(), true);
                } else if (status.lastError.equals(customRadioName)) {
                    FragmentNavigator.replaceFragment(NFragPrivateMainContent.this, new JalsaLinCustomRadio(), true);
                } else if (status.lastError.equals(podcastsName)) {
                    FragmentNavigator.replaceFragment(NFragPrivateMainContent.this, new JalsaLinPodcasts(), true);
                } else if (status.lastError.equals(settingsName)) {
                    // The settings rows are rebuilt on every click, so the user name and explicit
                    // content mode reflect their values at click time.
                    status.active = true;
                    NFragPrivateMainSettings f = new NFragPrivateMainSettings();
                    List items = buildSettingsItems();
                    f.setItems(items);
                    // 执行跳转
                    FragmentNavigator.replaceFragment(NFragPrivateMainContent.this, f, true);
                }
            }
        });
    }

    /**
     * Runs after bindSlots, so the check() below fires tabCheckListener and loads the first child
     * fragment. populateMenu needs listView and updateTheme needs the radios, and both come from
     * initView.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
        populateMenu();
        if (preferMyStations) {
            tabGroup.check(myStationsRadio.getId());
        } else {
            tabGroup.check(forYouRadio.getId());
        }
    }

    /**
     * Looks up every view from cview. It must run before bindSlots and initUtils, which use these
     * fields.
     */
    @Override
    public void initView() {
        contentContainer = (FrameLayout) cview.findViewById(R.id.container);
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        tabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
        forYouRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        myStationsRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        perfectForRadio = (RadioButton) cview.findViewById(R.id.radio_three);

        searchButton = (Button) cview.findViewById(R.id.vmore);
        if (searchButton != null && searchButton != null) {

            // The search icon is tinted with a state list built from the icon and divider colours.
            // If either the drawable or the state list is null, the tint is skipped but the button
            // is still made visible.
            Drawable dr = WAApplication.instance.getResources().getDrawable(R.drawable.inset_search_right);
            dr = ResourceUtils.wrapDrawable(dr);
            ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);

            if (csl != null && dr != null) {
                dr = ResourceUtils.tintDrawable(dr, csl);
                searchButton.setTextColor(csl);
                searchButton.setBackground(dr);
            }
            searchButton.setVisibility(View.VISIBLE);
        }

        // The Perfect For tab is hidden, so the user can only check For You or My Stations. Its
        // label is still set.
        perfectForRadio.setVisibility(View.GONE);
        forYouRadio.setText(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_For_You"));
        myStationsRadio.setText(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_My_Stations"));
        perfectForRadio.setText(ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Perfect_For"));

        slideMenuButton = (ImageView) cview.findViewById(R.id.viv_slidemenu);
        slideContent = (RelativeLayout) cview.findViewById(R.id.vslidecontent);
        slideMenu = (LinearLayout) cview.findViewById(R.id.layout_slide_menu);
        listView = (PTRListView) cview.findViewById(R.id.vcombox_list);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        titleView.setText(ResourceUtils.getStringByKey("jalsalin_jalsaLin"));
    }

    // ////////////////// lifecycle method ////////////////////////////
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // cview survives view recreation, so setup and the three preload requests run only on the
        // first call. Later calls return the same view.
        showContentView(true);
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_private_maincontent, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);

            // Preloads the station list, the profile and the stations of the device with
            // selectedUUID. Each call passes false and no callback.
            JalsaLinRequestAction.preloadStationList(false, null);
            JalsaLinRequestAction.preloadProfile(false, null);
            JalsaLinRequestAction.preloadDeviceStations(selectedUUID, false, null);
        }
        return cview;
    }

    @Override
    public boolean hasMoreDialog()
    {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();

        // The settings page sets this flag just before its own logout. It is consumed here once,
        // so a logout the user asked for does not also trigger the "account has logged out"
        // notice.
        if (ApiUrls.logoutByUser) {
            ApiUrls.logoutByUser = false;
            return;
        }

        // 显示登出提示信息
        if (TextUtils.isEmpty(JalsaLinRequestAction.getAccountInfo().getUserName())) {
            showLogoutDialog();
        }
    }

    // ////////////////// internal implement ////////////////////////////
    private void populateMenu() {
        // Appends entries in a fixed order: Live Radio, Custom Radio, Podcasts when allowed, then
        // Settings. It adds to the existing list rather than replacing it, and runs only on the
        // first inflate.
        if (menuItems == null) {
            menuItems = new ArrayList();
        }

        IHRClientStatus liveRadioStatus = new IHRClientStatus();
        liveRadioStatus.lastError = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Live_Radio");
        menuItems.add(liveRadioStatus);

        IHRClientStatus customRadioStatus = new IHRClientStatus();
        customRadioStatus.lastError = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Custom_Radio");
        menuItems.add(customRadioStatus);

        IHRClientStatus podcastStatus = new IHRClientStatus();
        podcastStatus.lastError = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Podcasts");
        // Podcasts appears only when the config flag is on and the current device reports a
        // non-empty new_iheart_podcast status. Otherwise the menu has three entries and Settings
        // sits at index 2.
        if (AppConfig.iHeartPodcastEnabled) {
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null && device.devStatus != null &&
                    !TextUtils.isEmpty(device.devStatus.new_iheart_podcast)) {
                menuItems.add(podcastStatus);
            }
        }

        IHRClientStatus settingsStatus = new IHRClientStatus();
        settingsStatus.lastError = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Settings");
        menuItems.add(settingsStatus);

        // The adapter is created only while attached to an activity. If getActivity() returns
        // null, adapter stays null and the list gets no adapter.
        FragmentActivity parent = getActivity();
        if (parent != null) {
            adapter = new ShuffleKeyHelper(parent);
            adapter.setMenuItems(menuItems);
            listView.setAdapter(adapter);
        }
    }

    private void updateTheme() {
        int tcolor = ThemeColors.primaryTextColor;
        forYouRadio.setTextColor(tcolor);
        myStationsRadio.setTextColor(tcolor);
        perfectForRadio.setTextColor(tcolor);
        titleView.setTextColor(tcolor);

        // The header colour changes only for the custom skin; text colours always follow
        // ThemeColors.
        if (AppConfig.useCustomSkin) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
    }

    /**
     * Builds seven IHRError rows in a fixed order: Account, Logged In As, Options, Explicit
     * Content, Legal, Terms of Use and Privacy Policy. Section headings use 0 with a null value,
     * and entries use 1. The settings page matches clicked rows by these same titles.
     */
    private List buildSettingsItems() {
        List items = new ArrayList();
        String accountStr = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Account");
        String optionsStr = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Options");
        String legalStr = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Legal");

        String loginStr = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Logged_In_As");
        String accountEplicitContentStr = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Explicit_Content");
        String termsofuseStr = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Terms_of_Use");
        String privacyPolicyStr = ResourceUtils.getString(WAApplication.instance, 0, "jalsalin_Privacy_Policy");

        items.add(new IHRError(accountStr, 0, null));
        String username = JalsaLinRequestAction.getAccountInfo().getUserName();
        // A null user name is replaced with "", so the row always carries a non-null value.
        items.add(new IHRError(loginStr, 1, username == null ? "" : username));

        items.add(new IHRError(optionsStr, 0, null));
        // Mode 0 shows Off and mode 1 shows On. Any other mode leaves the value text null.
        int explicitContentSetting = ExplicitContentSetting.getMode();
        String explicitContentText = null;
        if (explicitContentSetting == 0)
            explicitContentText = ResourceUtils.getStringByKey("jalsalin_Off");
        else if (explicitContentSetting == 1)
            explicitContentText = ResourceUtils.getStringByKey("jalsalin_On");
        items.add(new IHRError(accountEplicitContentStr, 1, explicitContentText));

        items.add(new IHRError(legalStr, 0, null));
        items.add(new IHRError(termsofuseStr, 1, null));
        items.add(new IHRError(privacyPolicyStr, 1, null));

        return items;
    }

    // ////////////////// IOberver Method /////////////////////
    public void update(Observable observable, final Object data) {
    }
}

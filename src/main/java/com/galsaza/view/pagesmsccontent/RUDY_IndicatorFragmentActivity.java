/*
 * Base activity for a tabbed screen where a ViewPager shows one fragment per TabInfo, and
 * subclasses fill the tab list and choose the first tab through getDefaultTab. onCreate builds the
 * layout and runs setupTabs, which resolves the starting tab id, maps it to a page index and
 * creates the TabPagerAdapter. When AppConfig.optiony2 is set, setupTabs also wires the
 * RUDY_TitleIndicator, the mini header and the bottom content fragment. The page-change callbacks
 * keep tabId, the indicator, the mini bar background and several shared models in step with the
 * visible page. tabId and lastTabId hold tab ids, while tabIndex holds a page position.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import alarm.AlarmContextManager;
import config.AppConfig;
import config.ThemeColors;
import com.zentalia.baseui.RootFragment;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.zalsabex.font.FontManager;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.utils.VolumeController;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites;
import logging.Logger2;
import app.playback.PlaybackManager;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import p9.ThreadUtils2;
import v4.AppContext;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class RUDY_IndicatorFragmentActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    
    /**
     * Page position of the starting tab, derived from tabId in setupTabs.
     */
    protected int tabIndex = 0;
    /**
     * Id of the selected tab, not its position. It starts at 83 until getDefaultTab or the Intent
     * replaces it, and onPageSelected updates it.
     */
    protected int tabId = 83;
    /**
     * Tab id that was current when the pager last settled. It is set after setup and on each idle
     * scroll state, and is -1 before that.
     */
    protected int lastTabId = -1;

    /**
     * Static, so it is shared by all instances; when it is false under optiony2, the bottom
     * content's primary click does not open the player screen.
     */
    public static boolean allowBottomPlay = true;

    
    /**
     * Raw list of TabInfo entries; the adapter and the indicator are given this same list object,
     * so filling or clearing it changes what they show.
     */
    protected ArrayList tabs = new ArrayList();
    protected TabPagerAdapter adapter = null;
    protected ViewPager pager = null;
    protected RUDY_TitleIndicator indicator = null;
    protected LinearLayout miniHeader = null;
    private FragMenuContentCTBottom bottomContent = null;
    private RelativeLayout headerLayout = null;
    private TextView titleText = null;
    private ImageView logoView = null;
    protected ImageView bgImageView = null;


    private Handler handler = new Handler();

    

    /**
     * Describes one tab: its id, display name, optional icon and the Fragment class to
     * instantiate, with fragment caching the instance once it exists.
     */
    public static class TabInfo implements Parcelable {

        private int id;
        private String name = "";
        private String name_key = "";

        private int icon; 
        public boolean hasTips = false;
        public Fragment fragment = null;
        public Class fragmentClass = null;
        public boolean notifyChange = false;

        /**
         * Creates the fragment lazily through the class's public no-argument constructor and
         * caches it. Local content, search and favorites fragments are wrapped in a new
         * RootFragment, which is registered with PlaybackManager and returned in their place. If
         * creation throws, the trace is printed and the cached value is returned, which is null on
         * a first failure.
         */
        public Fragment createFragment() {
            if (fragment == null) {
                try {
                    Constructor c = fragmentClass.getConstructor();
                    fragment = (Fragment) c.newInstance();

                    if (fragment instanceof FragMenuContentLT || fragment instanceof FragMenuContentAudioproLT) {

                        RootFragment rootFragment = new RootFragment();
                        rootFragment.setChildFragment(fragment);

                        PlaybackManager.getInstance().setLocalContentRoot(rootFragment);

                        return PlaybackManager.getInstance().getLocalContentRoot();
                    } else if (fragment instanceof FragMenuContentSearch) {

                        RootFragment rootFragment = new RootFragment();
                        rootFragment.setChildFragment(fragment);

                        PlaybackManager.getInstance().setSearchRoot(rootFragment);

                        return PlaybackManager.getInstance().getSearchRoot();

                    } else if (fragment instanceof FragMenuContentFavorites) {

                        RootFragment rootFragment = new RootFragment();
                        rootFragment.setChildFragment(fragment);

                        PlaybackManager.getInstance().setFavoritesRoot(rootFragment);

                        return PlaybackManager.getInstance().getFavoritesRoot();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return fragment;
        }

        
        /**
         * Constructors without an icon argument use 0, and hasTips stays false unless it is
         * passed.
         */
        public TabInfo(int id, String name, Class c) {
            this(id, name, 0, c);
        }

        
        public TabInfo(int id, String name, int icon, Class c) {
            this.name = name;
            this.id = id;
            this.icon = icon;
            this.fragmentClass = c;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName_key() {
            return name_key;
        }

        public void setName_key(String name_key) {
            this.name_key = name_key;
        }

        public int getID() {
            return id;
        }

        public void setID(int id) {
            this.id = id;
        }

        
        public TabInfo(int id, String name, boolean hasTips, Class c) {
            this(id, name, 0, c);
            this.hasTips = hasTips;
        }

        
        public TabInfo(int id, String name, int icon, boolean hasTips, Class c) {
            this(id, name, icon, c);
            this.hasTips = hasTips;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only id, name, icon and notifyChange are written, in this order. A TabInfo read back
            // from a Parcel has no fragmentClass, so its createFragment catches the failed lookup
            // and returns null.
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.icon);
            dest.writeInt(notifyChange ? 1 : 0);
        }

        public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
            public TabInfo createFromParcel(Parcel in) {
                return new TabInfo(in);
            }

            public TabInfo[] newArray(int size) {
                return new TabInfo[size];
            }
        };

        /**
         * Reads the fields in the same order writeToParcel wrote them; an int of 1 becomes
         * notifyChange true.
         */
        public TabInfo(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.icon = in.readInt();
            this.notifyChange = (in.readInt() == 1) ? true : false;
        }
    }

    

    
    /**
     * Scales the bottom bar and the mini header only when TabletUtils reports support. Every
     * exception is swallowed, so scaling cannot stop setup.
     */
    private void initTabletLayout() {
        try {

            if (!TabletUtils.isSupported()) {
                return;
            }

            View root = findViewById(R.id.ll_bottom);
            TabletUtils.scaleChild(root);

            TabletUtils.scaleChild(miniHeader, findViewById(R.id.rl_songplay));
        } catch (Exception e) {

        }
    }


    /**
     * Subclasses add their TabInfo entries to the passed, already cleared list and return the id
     * of the first tab, not its index.
     */
    protected abstract int getDefaultTab(List showTabs);

    
    private void setupLayout() {
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title

        setContentView(getLayoutId());

        
        setupTabs();
        // The margin between pages, sized by R.dimen.width_1, also enters the scroll offset that
        // onPageScrolled sends to the indicator.
        pager.setPageMargin(this.getResources().getDimensionPixelSize(R.dimen.width_1));
        pager.setPageMarginDrawable(R.color.black);
    }


    
    /**
     * Order matters: the tabs must be filled before the adapter and the indicator are built, and
     * the pager must be found before the optiony2 branch uses it.
     */
    private final void setupTabs() {
        if (tabs == null) {
            tabs = new ArrayList();
        }
        tabs.clear();

        tabId = getDefaultTab(tabs);

        final Intent intent = getIntent();
        if (intent != null) {
            // An Intent extra named "tab" overrides the subclass default; when it is absent, the
            // default stays.
            tabId = intent.getIntExtra("tab", tabId);
        }
        

        Logger2.log("DxFragmentActivity", "mTabs.size() == " + tabs.size() + ", cur: " + tabId);

        // Turns the id into a position; for example, tabs with ids [82, 83, 84] and a tabId of 83
        // give index 1.
        tabIndex = TabInfoHelper.INSTANCE.indexOfTabId(tabs, tabId);
        // The adapter is created only once, and it holds the same tabs list object.
        if (adapter == null) {
            adapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        bgImageView = (ImageView) findViewById(R.id.vbg);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // A limit equal to the tab count keeps every page instantiated, so swiping away never
        // destroys a tab's fragment.
        pager.setOffscreenPageLimit(tabs.size());

        setupPagerExtras();

        if (AppConfig.optiony2) {
            bottomContent = (FragMenuContentCTBottom) getSupportFragmentManager().findFragmentById(R.id.ct_btm_content);
            indicator = (RUDY_TitleIndicator) findViewById(R.id.pagerindicator);
            indicator.init(tabId, tabs, pager);
            miniHeader = (LinearLayout) findViewById(R.id.vminiheader);
            setMiniHeaderVisible(true);
            // Under optiony2 the pager jumps without animation; the other branch calls the
            // one-argument form.
            pager.setCurrentItem(tabIndex, false);
            applyBottomBackground();

        } else {
            pager.setCurrentItem(tabIndex);
        }


        // Marks the starting tab as settled before any swipe happens.
        lastTabId = tabId;

        if (AppConfig.optiony2) {
            // The listener is only set under optiony2, because bottomContent is only looked up in
            // that branch.
            bottomContent.setClickActionListener(new ClickActionListener() {
                @Override
                public void onPrimaryClick(View view) {
                    // Inside this branch useMuzoLayout (optiony2) is true, so allowBottomPlay alone decides
                    // whether the player screen opens.
                    if (!AppConfig.optiony2 || allowBottomPlay) {
                        Intent intent = new Intent(RUDY_IndicatorFragmentActivity.this, AllPlayControlActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.dlg_bottom_in, 0);
                    }

                }

                @Override
                public void onSecondaryClick(View view) {

                }

                @Override
                public void onClick(View v) {
                    super.onClick(v);

                }
            });
        }
        // The mini bar background depends on tabId, so it is applied here and again in
        // onPageSelected.
        if(AppConfig.useNewMuzoLayout){
            applyMiniBarBackground();
        }
        initTabletLayout();
    }


    

    private void setupPagerExtras() {
        
    }

    /**
     * Chooses the content layout, which subclasses may override. setupTabs looks up the pager, and
     * under optiony2 the indicator, mini header and bottom content, inside this layout.
     */
    protected int getLayoutId() {
        if (AppConfig.optiony2) {
            // The new Muzo layout only applies when the Muzo layout (optiony2) is also set.
            if(AppConfig.useNewMuzoLayout){
                return R.layout.titled_fragment_tab_activity_muzo2_new;
            }
            return R.layout.titled_fragment_tab_activity_muzo2;
        }

        return R.layout.titled_fragment_tab_activity;
    }

    /**
     * Scans every tab and moves the pager to each position whose id matches. With duplicate ids
     * the last match wins, and an unknown id leaves the page unchanged.
     */
    public void selectTab(int tab_id) {
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            if (((TabInfo) tabs.get(i)).getID() == tab_id) {
                pager.setCurrentItem(i);
            }
        }
    }

    

    /**
     * Skips the default handling, so back closes the activity directly.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        StatusBarUtils.setupStatusBar(this);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Drops the tab list, adapter and pager and detaches the adapter from the pager. From then on
     * getCount sees a null list and reports 0.
     */
    @Override
    protected void onDestroy() {
        if (tabs != null) {
            tabs.clear();
            tabs = null;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }

        if (pager != null) {
            pager.setAdapter(null);
            pager = null;
        }

        super.onDestroy();
    }

    /**
     * On key down, back finishes the activity and every other key goes to VolumeController for the
     * current device, which decides whether it was consumed. Any other action, such as key up, is
     * reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }

            return VolumeController.getInstance(AppContext.context).handleKeyEvent(WAApplication.instance.currentDevice, keyCode, AppConfig.scaleFactor, keyEvent);
        }

        return true;
    }
    
    /**
     * Once scrolling stops, lastTabId catches up with the tabId that onPageSelected set.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            lastTabId = tabId;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (AppConfig.notifyPageScroll) {
            try {
                ThreadUtils2.onPageScroll(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AppConfig.optiony2) {
            // Each page spans the pager width plus the margin; with a width of 1080, a margin of 2
            // and 300 px into position 1, the offset is 1082 + 300 = 1382.
            indicator.onScrolled((pager.getWidth() + pager.getPageMargin()) * position + positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // The position is mapped back to a tab id, and every step below reads tabId.
        tabId = TabInfoHelper.INSTANCE.getTabIdAt(tabs, position);

        if (AppConfig.optiony2) {
            indicator.onSwitched(tabId);
        }

        if(AppConfig.useNewMuzoLayout){
            applyMiniBarBackground();
        }

        if(!AppConfig.optiony2){
            // Outside optiony2, MenuSlideModel is told whether tab 82 is the one showing.
            if(tabId==82){
                MenuSlideModel.getInstance().notifyTmptyChanged(true);
            }else{
                MenuSlideModel.getInstance().notifyTmptyChanged(false);
            }
        }

        /*Tab 84 switches both tab bases to their alternate layout*/
        if (AppConfig.ctMode) {
            if(AppConfig.ctSwitchLayout){
                FragTabBackBase.changeLayoutId = (tabId == 84) ? true : false;
                FragTabPTRBase.changeLayoutId = (tabId == 84) ? true : false;
            }
        }

        // Requires this activity to be a MusicContentPagersActivity; every tab except 83 asks it
        // to open its content tab.
        if (tabId != 83) {
            ((MusicContentPagersActivity) this).openContentTab();
        }

        // The selected tab id is also stored in WAApplication.startCount, and the menu bar
        // selection follows the page position.
        WAApplication.startCount = tabId;
        MenuSlideModel.getInstance().getMenuBar().setSelection(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into the bundle before the superclass saves state, so the saved
        // bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    
    /**
     * Serves one fragment per TabInfo from the tabs list it was given.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        ArrayList tabs = null;

        Context context;

        public TabPagerAdapter(Context ctx, FragmentManager fm, ArrayList tb) {
            super(fm);

            tabs = tb;
            context = ctx;
        }

        @Override
        public float getPageWidth(int position) {
            // Outside optiony2 the first page takes 80% of the pager width, so part of the next
            // page shows beside it.
            if (position == 0 && !AppConfig.optiony2) {
                return 0.8f;
            } else {
                return super.getPageWidth(position);
            }
        }

        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            // Stores the fragment the pager actually holds, whether newly created or restored by
            // the FragmentManager, back into the TabInfo. This replaces any inner fragment that
            // createFragment cached.
            return ((TabInfo) tabs.get(position)).fragment = (Fragment) object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged remove and re-add every page.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns null for a position past the end, a null list or a null entry.
            if (tabs == null || position >= tabs.size()) {
                return null;
            }
            TabInfo tabInfo = (TabInfo) tabs.get(position);

            if (tabInfo == null) {
                return null;
            }

            return tabInfo.createFragment();
        }

        @Override
        public int getCount() {
            if (tabs == null || tabs.size() <= 0) {
                return 0;
            }
            return tabs.size();
        }

    }

    /**
     * Does nothing until miniHeader has been found, which only happens under optiony2. Hiding the
     * header also asks MenuSlideModel to refresh music sources when there is no current device.
     */
    public void setMiniHeaderVisible(boolean visibility) {

        if (miniHeader == null) {
            return;
        }

        resetMiniBar();

        if (visibility) {
            miniHeader.setVisibility(View.VISIBLE);
        } else {
            if (WAApplication.instance.currentDevice == null) {
                MenuSlideModel.getInstance().refreshMusicSources(false);
            }
            miniHeader.setVisibility(View.GONE);
        }
    }

    
    /**
     * Only resets AlarmContextManager; no field of this activity changes.
     */
    public void stopPlayback() {
        AlarmContextManager.getInstance().reset();
    }



    /**
     * Uses the skin drawable global_bottom_tab_bg when the resources contain it. Otherwise it
     * builds a linear gradient of the three sidebar theme colors, in the default top-to-bottom
     * orientation.
     */
    private void applyBottomBackground() {
        //bottom背景
        if (ResourceUtils.hasDrawable("global_bottom_tab_bg")) {
            Drawable bgDrawBottom = ResourceUtils.getDrawable("global_bottom_tab_bg");
            if (bgDrawBottom != null) {
                indicator.setBackground(bgDrawBottom);
            }
        } else {
            // The colors are captured on the first call and reused afterwards, so later theme
            // color changes do not reach this gradient.
            if (gradientColors == null) {
                gradientColors = new int[]{ThemeColors.sidebarColor, ThemeColors.sidebarDarkColor, ThemeColors.sidebarDeepColor};
            }
            if (gradientDrawable == null) {
                gradientDrawable = new GradientDrawable();
            }
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColors(gradientColors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            indicator.setBackground(gradientDrawable);
        }

    }

    /**
     * Tab 83 gets bg_muzo_device_list_minibar and every other tab gets bg_normal_minibar.
     */
    private void applyMiniBarBackground() {
        final String key = "bg_muzo_device_list_minibar";
        final String key2 = "bg_normal_minibar";

        Drawable bg = ResourceUtils.getDrawable(key);
        if (tabId == 83) {
            bg = ResourceUtils.getDrawable(key);
        } else {
            bg = ResourceUtils.getDrawable(key2);
        }

        if (miniHeader != null) {
            miniHeader.setBackground(bg);
        }

    }

    private void resetMiniBar() {

    }

    /**
     * Kept by applyBottomBackground from one call to the next.
     */
    int[] gradientColors = null;
    GradientDrawable gradientDrawable = null;


    
    /**
     * Reapplies the title text, color and font, then asks the indicator to refresh its tab names.
     * Each part is skipped while its view is null.
     */
    public void refreshTitle() {
        if (titleText != null) {
            titleText.setText(ResourceUtils.getString("jbl_Setup_A_Product_to_start_your_music_journey_"));
            titleText.setTextColor(ThemeColors.titleTextColor);
            titleText.setTypeface(FontManager.getInstance().loadTypefaceByName("opensans_regular"));
        }

        if (indicator != null) {
            indicator.updateTabName();
        }
    }
}

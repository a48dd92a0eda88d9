/*
 * Shows a Deezer "mixes" page: a root entry given through setEntry supplies a list of mix types,
 * which fill a drop-down selector, and choosing a type fetches that type's child entries into the
 * main list. initView finds the views and creates both adapters before loadMixes runs, and
 * loadMixes goes through applyEntry to selectType(0). selectType records the chosen index and url,
 * and async results from MixEntryCallback land in onEntriesLoaded. That method drops any response
 * whose index no longer matches selectedIndex. Item taps play the mix or pick it as alarm music,
 * and long presses open the shared options dialog.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import app.alarm2.AlarmMusicHelper;

import app.ui.combobox.ComboBoxAdapter;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import account.AccountManager;
import account.DeezerApi;
import hf.AdapterListeners;
import hf.EntryListAdapter;
import analytics.Analytics;
import config.ThemeColors;
import app.playlist3.PlayMusicListFactory;
import logging.Logger2;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;

public class FragDeezerMixes extends FragDeezerBase{
    View headerView;

    private RelativeLayout pullDownButton = null;
    private TextView typeText = null;
    private ImageView arrowImage = null;
    private RelativeLayout containerLayout = null;
    private ComboBoxAdapter typeAdapter = null;
    private ListView typeList = null;
    private LinearLayout pullDownContainer = null;

    /**
     * Root entry whose content.entries are the mix types; it has to be set with setEntry before
     * initView, or loadMixes finds nothing and the page stays empty.
     */
    private DeezerEntry entry = null;
    private EntryListAdapter entryAdapter = null;
    /**
     * Child entries of the root entry, whose positions are the positions used by typeAdapter and
     * selectType.
     */
    private List entries = null;
    private List typeNames = null;
    private int selectedIndex; // mixes页面左上角下拉list选中的索引值；

    //设置页面标题-----------------------------------------------
    private TextView titleView;
    //后退按钮
    private Button backButton;
    //更多按钮
    private Button moreButton;

    /**
     * Returns null for a null or empty list; otherwise collects the title of each non-null element
     * in order, so null elements add no title.
     */
    private List<String> extractTitles(List entries){
        if(entries == null || entries.size() == 0)
            return null;

        List list = new ArrayList();
        for(int i= 0; i < entries.size(); i++){
            DeezerEntry entry = (DeezerEntry)entries.get(i);
            if(entry == null)
                continue;
            list.add(entry.title);
        }
        return list;
    }


    /**
     * Returns quietly when the root entry is absent or has no child entries, leaving the selector
     * and the list untouched.
     */
    private void loadMixes() {

        if(entry == null)
            return;
        if(entry.content == null || entry.content.entries == null ||
             entry.content.entries.size() == 0)
            return;
        applyEntry(entry);
    }

    /**
     * Reverses expandTypeList: the bar and the overlay become transparent, the overlay stops
     * taking taps, and the list slides up out of view.
     */
    private void collapseTypeList(){
        pullDownButton.setBackgroundResource(R.drawable.transparent);
        RelativeLayout bar = (RelativeLayout)pullDownButton.getParent();
        bar.setBackgroundColor(resources.getColor(R.color.transparent));
        pullDownContainer.setBackgroundColor(resources.getColor(R.color.transparent));
        pullDownContainer.setClickable(false);

        // The Y delta runs from 0 to -1 of the list's own height, so the list moves up by exactly
        // its height.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is hidden only once the slide ends, so the whole upward motion stays
                // visible.
                typeList.setVisibility(View.GONE);

                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        typeList.startAnimation(animation);
        rotateArrow(false);
    }

    /**
     * down=true turns the arrow 0→180 degrees about its centre; false turns it 180→360, which
     * brings it back to its starting orientation.
     */
    private void rotateArrow(boolean down){
        //ratate arrow
        Animation rotationAnimation;
        if(down)
            rotationAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        else
            rotationAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimation.setDuration(300);
        // Fill-after keeps the arrow at its final angle; without it the arrow would snap back when
        // the animation ends.
        rotationAnimation.setFillAfter(true);
        arrowImage.startAnimation(rotationAnimation);

    }
    /**
     * True while either slide animation runs; the pull-down button ignores clicks then, so a
     * toggle cannot start mid-slide.
     */
    private boolean animating = false;

    /**
     * Position must be a valid index into both typeNames and entries; the adapter highlight,
     * selectedIndex and the label all change before the fetch is decided.
     */
    private void selectType(int position){
        typeAdapter.setSelectedPosition(position);
        selectedIndex = position;
        typeText.setText((CharSequence) (typeNames.get(position)));
        DeezerEntry entry = (DeezerEntry)entries.get(position);
        // Picking the type whose url was fetched last does nothing unless all its retries failed,
        // so re-selecting the current type otherwise never reloads or shows the loading view.
        if(currentUrl != null && currentUrl.equals(entry.url))
            return;
        currentUrl = entry.url;
        showLoadingView();
        String url = entry.url;
        // The local entry hides the field from here on; whatever fetchEntry returns right away
        // goes to onEntriesLoaded with firstLoad=true, so a null or empty value keeps the loading
        // view up while the callback is still pending.
        entry = DeezerApi.fetchEntry(url, new MixEntryCallback(position, url));
        onEntriesLoaded(entry, true, position);

    }
    /**
     * Starts as "" so the first real url always differs from it; a callback that runs out of
     * retries sets it to null, so the same type can then be fetched again.
     */
    private String currentUrl="";
    /**
     * For a null or empty result, the loading view is dismissed only for callback results
     * (firstLoad=false); an empty first return is left to the callback.
     */
    private void onEntriesLoaded(DeezerEntry e, boolean firstLoad, int index) {

        if(e == null || e.content == null || e.content.entries == null ||
                 e.content.entries.size() <= 0){
            if(!firstLoad)
                dismissLoadingView();
            return;
        }

        //adapter entry list;
        if(selectedIndex != index)
            return;

        entryAdapter.setEntries(e.content.entries);
        dismissLoadingView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_deezer_mixes;
    }

    /**
     * Holds one type's index and url so each reply can be matched to its selection, and retries
     * the same url after failures.
     */
    class MixEntryCallback implements DeezerApi.ResultCallback{

        private int index;
        private String url;
        private int failCount = 0;
        public MixEntryCallback(int index, String url){
            this.index = index;
            this.url = url;
        }

        public void onEntryLoaded(DeezerEntry e){
            if(e == null)
                return;
            // A success resets the counter, so later failures start counting from zero again.
            failCount = 0;
            onEntriesLoaded(e, false, index);
        }

        @Override
        public void onSuccess(Object entry) {
            onEntryLoaded((DeezerEntry) entry);
        }

        @Override
        public void onFailure(Throwable t) {
            failCount++;
            // Failures 1 to 3 each re-request the url with this same callback; the fourth gives
            // up, which means four requests in total.
            if(failCount <= 3)
                DeezerApi.fetchEntry(url, this);
            else {
                Logger2.e("MUZO-UI", "FragDeezerMixes中获取mixEntry失败超过3次");
                // Cleared only if this url is still the current one, so picking the type again
                // starts a new fetch and is not skipped by selectType.
                if(currentUrl != null && currentUrl.equals(url))
                    currentUrl = null;
                dismissLoadingView();
                checkDeezerLogin(null);
            }

        }
    }

    /**
     * Shows the list with a translucent bar and overlay, and makes the overlay clickable so a tap
     * outside the list can close it.
     */
    private void expandTypeList(){

        pullDownButton.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
        RelativeLayout bar = (RelativeLayout)pullDownButton.getParent();
        bar.setBackgroundColor(resources.getColor(R.color.translucent));
        pullDownContainer.setBackgroundColor(resources.getColor(R.color.translucent));
        pullDownContainer.setClickable(true);

        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        typeList.startAnimation(animation);
        // Made visible at once, since the slide starts at -1 of its height and has to be drawn
        // while it moves down.
        typeList.setVisibility(View.VISIBLE);
        //rotate arrow
        rotateArrow(true);

    }

    /**
     * Reads the child entries from the argument, fills the selector with their titles, shows the
     * first title and then selects position 0, which starts the first fetch.
     */
    private void applyEntry(DeezerEntry e) {
        if(entry == null || entry.content == null || entry.content.entries == null ||
                entry.content.entries.size() == 0)
            return;

        entries = e.content.entries;
        typeNames = extractTitles(entries);
        typeAdapter.setItems(typeNames);
        if(typeNames.get(0) != null)
            typeText.setText((CharSequence) (typeNames.get(0)));
        selectType(0);
    }

    /**
     * 设置mixes入口数据
     * @param entry
     */
    public void setEntry(DeezerEntry entry){
        this.entry = entry;
    }

    /**
     * Back pops the parent fragment's back stack when there is a parent, or otherwise the
     * activity's top fragment; the pull-down button toggles the type list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (getParentFragment() != null)
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                else
                    FragmentNavigator.popTopFragment(getActivity());
            } else if (v == pullDownButton) {

                // No toggle while there are no type names to show or while a slide is running.
                if (typeNames == null || typeNames.size() == 0)
                    return;
                if (animating)
                    return;
                if (typeList.getVisibility() == View.VISIBLE)
                    collapseTypeList();
                else
                    expandTypeList();
            }
        }
    };

    /**
     * 设置事件监听，包括按钮点击、Item点击等
     */

    @Override
    public void bindSlots() {
        //设置点击监听
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        // Relies on the views and entryAdapter assigned in initView; calling it earlier would hit
        // null fields.
        pullDownButton.setOnClickListener(clickListener);

        //设置列表项点击监听
        entryAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener(){

            // Builds a Deezer source description from the tapped mix's title and url, adding the
            // user name when an account is logged in.
            @Override
            public void onItemClick(int index, List entries) {
                DeezerEntry entry = (DeezerEntry)entries.get(index);
                if(entry == null)
                    return;
                SourceItemBase base = new SourceItemBase();
                base.Name = entry.title;
                base.Source = "Deezer";
                base.SearchUrl = entry.url;
                if(AccountManager.getInstance().getUserInfo() != null)
                    base.userID=AccountManager.getInstance().getUserInfo().user_name;

                if(bAlarmMode) {
                    // Stored 1-based: the first row (index 0) is stored as "1".
                    base.LastPlayIndex = (index+1) + "";
                    AlarmMusicHelper.pickAlarmMusic((AlarmMusicSelectActivity) getActivity(), base, Arrays.asList(new AlbumInfo()));
                } else {
                    //记录播放历史
                    Analytics.getInstance().record("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createDeezerList(entry, 4, 0));
                    //播放
                    PlaybackQueueHelper.playSourceList(base, Arrays.asList(new AlbumInfo()), 0);
                    // Normal mode records the mix in history, queues it from position 0 and shows
                    // a loading overlay until playback state updates.
                    showLoadingOverlay(true);
                }
            }
        });
        //设置列表项长按监听
        entryAdapter.setOnItemLongClickListener(new AdapterListeners.OnItemLongClickListener(){

            // Opens the options dialog for the pressed mix, converted into a single AlbumInfo at
            // position 0 with header type 4.
            @Override
            public void onItemLongClick(int index, List entries) {
                DeezerEntry entry = (DeezerEntry)entries.get(index);
                if(entry == null)
                    return;
                AlbumInfo item = DeezerAlbumInfo.convert(entry);
                if (item != null && item.mMusicList != null && item.mMusicList.getHeader() != null) {
                    item.mMusicList.getHeader().setHeadType(4);
                }
                List<AlbumInfo> songList = Collections.singletonList(item);
                setAlbumInfos(songList, 0);
                setWiiMFavorite(true);
                updateOptionVisibility(entry.actions);
                setOptionVisible(true, 8);
                // Only option 8 is shown, with options 2 through 7 hidden; the rest are set by the
                // entry's actions through updateOptionVisibility.
                setOptionVisible(false, 2, 3, 4, 5, 6, 7);

                isHeaderType = true;
                requestFavoriteStatus(entries, index);
                showDlg(cview);
            }
        });
        // Runs on every layout pass and sizes the type list from the container: for a height of
        // 600 px the list gets 500 px with a 100 px bottom margin, and both side margins equal the
        // pull-down button's left offset.
        cview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) typeList.getLayoutParams();
                lp.height = (int) (containerLayout.getHeight() *5 /6.0);
                lp.leftMargin = pullDownButton.getLeft();
                lp.rightMargin = pullDownButton.getLeft();
                lp.bottomMargin = (int)(containerLayout.getHeight() / 6.0);
                typeList.setLayoutParams(lp);
            }
        });

        // Picking a type starts its fetch and then closes the list; unlike the pull-down button,
        // this path does not check the animating flag.
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectType(position);
                collapseTypeList();
            }
        });

        // A tap on the translucent area around the list closes it when it is open.
        pullDownContainer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(typeList.getVisibility() == View.VISIBLE)
                    collapseTypeList();
            }
        });
    }

    /**
     * Applies status-bar padding and tints the type label and the arrow with the theme title
     * colour; the arrow keeps its layout image if no tinted drawable is returned.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview,true);
        if(typeText!=null){
            typeText.setTextColor(ThemeColors.titleTextColor);
        }
        Drawable arrow_img = ResourceUtils.getTintedDrawable("sourcemanage_iheartliveradio_001_default", ThemeColors.titleTextColor);
        if(arrow_img!=null){
            arrowImage.setImageDrawable(arrow_img);
        }
    }

    /**
     * Order matters here: typeAdapter and entryAdapter must exist before loadMixes runs, because
     * applyEntry, selectType and onEntriesLoaded all use them.
     */
    @Override
    public void initView() {

        //初始化界面控件
        headerView = cview.findViewById(R.id.vheader);
        pullDownButton = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeText = (TextView) cview.findViewById(R.id.type);
        arrowImage = (ImageView) cview.findViewById(R.id.iv_arrow);
        containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
        pullDownContainer = (LinearLayout) cview.findViewById(R.id.layou_pull_dowm);
        typeList = (ListView) cview.findViewById(R.id.type_list);
        typeAdapter = new ComboBoxAdapter(getActivity());
        typeList.setAdapter(typeAdapter);
        //设置页面标题
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString(WAApplication.instance, 0, "deezer_Mixes"));

        //初始化后退按钮和列表更多按钮
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // Kept invisible rather than gone, so the header layout still keeps its space.
        moreButton.setVisibility(View.INVISIBLE);

        //页面共用的相同操作，包括刷新控件、加载失败页面及按钮等，加载无收藏页面，加载当前网络异常页面。
        initPageView(cview);

        // Dividers are turned off on the inner list view that the pull-to-refresh wrapper holds.
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        entryAdapter = new EntryListAdapter(this);
        listView.setAdapter(entryAdapter);
        loadMixes();
    }

    /**
     * After the base handling, presets the album chosen in the options dialog as a radio-type
     * Deezer preset, but only when it is a DeezerAlbumInfo.
     */
    @Override
    public void optionPreset() {
        super.optionPreset();
        if (!hasMoreDialog()) {
            return;
        }

        // The dialog's items and position are the single-item list set by the long-press handler.
        AlbumInfo albumInfo = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (albumInfo == null) {
            return;
        }

        if (albumInfo instanceof DeezerAlbumInfo) {
            DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) albumInfo;
            PresetModeItem presetItem = new PresetModeItem();
            presetItem.activity = getActivity();
            presetItem.parent = cview;
            presetItem.search_id = 0;
            presetItem.searchUrl = deezerAlbumInfo.deezerEntry.url;
            presetItem.title = deezerAlbumInfo.deezerEntry.title;
            presetItem.search_page = 0;
            presetItem.page_count = 0;
            presetItem.strImgUrl = DeezerEntry.getImageUrl(deezerAlbumInfo.deezerEntry.images);
            // The local formatted time is appended to the title to build the queue name.
            presetItem.queueName = deezerAlbumInfo.deezerEntry.title + PresetModeItem.getLocalFormatTime();
            presetItem.sourceType = "Deezer";
            presetItem.Url = null;
            presetItem.Metadata = null;
            presetItem.isRadio = true;

            DeezerUserInfoItem userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo != null) {
                presetItem.loginUserName = userInfo.user_name;
            }

            PubPresetFuc presetFuc = new PubPresetFuc();
            presetFuc.doPresetRadios(presetItem);
        }
    }

    /**
     * On a fragment-hide menu message, refreshes the list rows; the refresh is posted through the
     * handler instead of run inside this callback.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {//Hide音乐播放器时，刷新专辑页面
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (entryAdapter != null) {
                        entryAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}

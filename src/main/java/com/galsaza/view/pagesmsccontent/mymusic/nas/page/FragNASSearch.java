/*
 * Keyword search over a NAS media server (the device set through setDevice), with a saved search
 * history shown while the keyword is empty and a result list shown while it is not. Each edit
 * updates the trimmed keyword and swaps between the two panes. The IME search action or a type
 * radio change runs doSearch, which calls NasSearchManager; results come back through a listener
 * and are posted to the main-thread handler, where showResults merges pages into resultItems.
 * Clicking an item records it in history, then plays type-5 items (or hands them to the alarm
 * picker) and browses every other type. History is loaded in initView under the device's UDN, so
 * the device should be set before the view is built.
 */
package com.galsaza.view.pagesmsccontent.mymusic.nas.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.nas.NasSearchManager;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NASLocalSearchHistoryUtil;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;
import com.galsaza.view.pagesmsccontent.mymusic.nas.view.NASSearchHistoryFootView;
import com.galsaza.view.pagesmsccontent.mymusic.nas.view.NASSearchHistoryHeaderView;

import app.callback3.ListResultListener;
import app.playback.PlaybackManager;
import app.playback.StreamServiceManager;
import app.statusbar.StatusBarUtils;

import adapter.SearchResultAdapter;


import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import k7.HeaderAdapter;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import p9.ThreadUtils2;

import v4.AppContext;

import app.resources3.ResourceUtils;

/**
 * Relies on the base class for cview, moptionList, dlgSongOptions, showDlg and the song-option
 * setters; initView must run before bindSlots because bindSlots attaches listeners to the views
 * and adapters created there.
 */
public class FragNASSearch extends FragTabLocBase {

    @Override
    protected int getLayoutId() {
        return R.layout.frag_nas_search;
    }

    /**
     * Server that is searched and played from; when it is null, type-5 clicks do nothing beyond
     * recording history, and buildPlayMusicList returns null.
     */
    Device device;

    private EditText searchEdit;
    private View clearButton, backButton;

    private LPRecyclerView historyList;
    private SearchResultAdapter historyAdapter;
    private HeaderAdapter historyWrapperAdapter;
    private View historyFootView;
    private View searchView;
    private View tipsView;

    private RadioGroup radioGroup;
    private RadioButton radioOne;
    private RadioButton radioTwo;
    private RadioButton radioThree;
    private RadioButton radioFour;
    private TextView emptyView;

    private LPRecyclerView resultList;
    private SearchResultAdapter resultAdapter;
    private HeaderAdapter resultWrapperAdapter;

    /**
     * Chooses the request offset and tells showResults whether to keep the items already loaded.
     */
    private boolean isLoadMore;
    /**
     * True from the moment a request starts until showResults runs; doSearch uses it to pick
     * between the list's own refresh and a direct first-page request.
     */
    private boolean isRefreshing;

    /**
     * Extra "play last" option appended to the dialog in onCreate; showSongOptions sets its
     * visibility again each time the dialog opens.
     */
    private SongOptionItem optionItem = new SongOptionItem();
    private LPPlayItem selectedItem;

    private String keyword;
    /**
     * Code passed to the search manager; the default 3 matches the first radio button, as mapped
     * in onSearchTypeChecked.
     */
    private int searchType = 3;

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(this::onBackClick);

        searchEdit.setOnEditorActionListener(this::onEditorAction);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The argument is true when the text is empty, which hides the clear button; any
                // text shows it.
                setClearVisible(s.length() == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for the clear button's setText(""), which is how clearing the field
                // brings back the history pane.
                onKeywordChanged(s.toString());
            }
        });

        // A pull restarts at offset 0, while load-more appends at the current result count.
        resultList.setOnRefreshListener(this::onPullRefresh);
        resultList.setOnLoadMoreListener(this::onLoadMore);

        radioGroup.setOnCheckedChangeListener(this::onRadioChecked);

        clearButton.setOnClickListener(this::onClearClick);
        historyFootView.setOnClickListener(this::onClearHistoryClick);

        resultAdapter.setItemListener(new SearchResultAdapter.ItemListener() {
            @Override
            public void onItemSelected(LPPlayItem item, int position) {
                // Passes the whole current result list so onItemClick can recompute the position
                // among playable items only.
                onItemClick(resultAdapter.getData(), item, position);
            }

            @Override
            public void onItemRemoved(LPPlayItem item) {

            }

            @Override
            public void onItemMore(LPPlayItem item, int position) {
                // Remembered so the queue and next-play option callbacks act on the item whose
                // menu was opened.
                selectedItem = item;
                showOptionDialog(position);
            }
        });

        historyAdapter.setItemListener(new SearchResultAdapter.ItemListener() {
            @Override
            public void onItemSelected(LPPlayItem item, int position) {
                onItemClick(historyAdapter.getData(), item, position);
            }

            @Override
            public void onItemRemoved(LPPlayItem item) {
                // The removed item is handed to the history utility, and the history pane is
                // redrawn on the main thread afterwards.
                NASLocalSearchHistoryUtil.updateHistory(item);
                postRefreshHistory();
            }

            @Override
            public void onItemMore(LPPlayItem item, int position) {
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        historyList = cview.findViewById(R.id.frag_nas_search_history_rv);
        historyAdapter = new SearchResultAdapter();
        // Uses the same adapter class as the results, switched into history mode.
        historyAdapter.setHistoryMode(true);
        // The wrapper adds a header and a footer around the history rows; the footer is the
        // clear-history control bound in bindSlots.
        historyWrapperAdapter = new HeaderAdapter(historyAdapter);
        historyList.setLayoutManager(new LinearLayoutManager(AppContext.context));
        historyList.setAdapter(historyWrapperAdapter);
        historyWrapperAdapter.addHeaderView(
                new NASSearchHistoryHeaderView(AppContext.context)
        );
        historyFootView = new NASSearchHistoryFootView(AppContext.context);
        historyWrapperAdapter.addFooterView(historyFootView);
        // History is a static list, so pull-to-refresh is turned off for it.
        historyList.setPullRefreshEnabled(false);

        backButton = cview.findViewById(R.id.nas_header_back);
        searchEdit = cview.findViewById(R.id.nas_search_ed);
        clearButton = cview.findViewById(R.id.nas_search_del);
        searchView = cview.findViewById(R.id.nas_search_view);
        radioGroup = cview.findViewById(R.id.nas_radio_group);
        radioOne = cview.findViewById(R.id.nas_radio_one);
        radioTwo = cview.findViewById(R.id.nas_radio_two);
        radioThree = cview.findViewById(R.id.nas_radio_three);
        radioFour = cview.findViewById(R.id.nas_radio_four);
        tipsView = cview.findViewById(R.id.nas_search_tips);
        resultList = cview.findViewById(R.id.frag_nas_search_result_rv);

        emptyView = cview.findViewById(R.id.empty_dec);
        // The text is set only when the layout provides this view.
        if (emptyView != null) {
            emptyView.setText(ResourceUtils.getString("search_No_search_result"));
        }
        resultAdapter = new SearchResultAdapter();
        resultWrapperAdapter = new HeaderAdapter(resultAdapter);
        resultList.setLayoutManager(new LinearLayoutManager(AppContext.context));
        resultList.setAdapter(resultWrapperAdapter);
        // Results start with load-more turned off.
        resultList.setLoadMoreEnabled(false);

        // History is keyed by the device's UDN, or by "" when the device is not a remote device or
        // has no identity.
        NASLocalSearchHistoryUtil.loadHistory(getDeviceUdn());
        postRefreshHistory();
        ViewUtils.applyStyle((ViewGroup) cview);

        showContentView(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appends the play-last option once per fragment creation, and only when the base class
        // has a dialog option list.
        if (hasMoreDialog()) {
            if (moptionList != null) {
                optionItem.strTitle = AppContext.getString(R.string.lpms_play_last);
                optionItem.bVisible = false;
                optionItem.bEnable = true;
                optionItem.option_Type = 10;
                optionItem.icon_ID = R.drawable.icon_option9;
                moptionList.add(optionItem);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.requestLayout();
        // The listener returns true, so touches that reach the root view are consumed here and not
        // handed back to its parent.
        view.setOnTouchListener(FragNASSearch::consumeTouch);
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void onBackClick(View v) {
        // A nested fragment is popped from its parent's back stack; otherwise the activity's top
        // fragment is popped.
        if (getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }


    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action triggers a search; returning false for any other action
        // leaves it to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    /** A pull (or the list's refresh) asks for the first page again. */
    private void onPullRefresh() {
        isLoadMore = false;
        isRefreshing = true;
        requestSearch(searchType);
    }

    private void onLoadMore() {
        isLoadMore = true;
        // Marked as refreshing as well, so a doSearch during a load-more sends a direct first-page
        // request.
        isRefreshing = true;
        requestSearch(searchType);
    }

    private void onRadioChecked(RadioGroup group, int checkedId) {
        onSearchTypeChecked(checkedId);
        // Clears the rows before searching with the new type; if the keyword is empty, doSearch
        // returns at once and the list stays empty.
        resultList.setAdapter(resultWrapperAdapter);
        resultAdapter.setData(null);
        resultWrapperAdapter.notifyDataSetChanged();
        doSearch();
    }

    private void onKeywordChanged(String text) {
        // Trimmed, so "  jazz " becomes "jazz" and a whitespace-only entry counts as empty and
        // shows history.
        keyword = TextUtils.isEmpty(text) ? "" : text.trim();
        postRefreshHistory();
        // Clearing the text also empties the result list, so stale rows are not shown when a new
        // keyword is typed.
        if (TextUtils.isEmpty(keyword)) {
            //清空结果列表
            resultList.setAdapter(resultWrapperAdapter);
            resultAdapter.setData(null);
            resultWrapperAdapter.notifyDataSetChanged();
        }
    }

    private void onClearClick(View v) {
        searchEdit.setText("");
    }

    private void onClearHistoryClick(View v) {
        NASLocalSearchHistoryUtil.clearHistory();
        postRefreshHistory();
    }

    private void setClearVisible(boolean gone) {
        clearButton.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    private void postRefreshHistory() {
        // Posted to the main-thread handler, so it can be called from any callback; the redraw
        // runs after the current event finishes.
        mainHandler.post(this::refreshHistoryView);
    }

    private void refreshHistoryView() {
        // A non-empty keyword shows the search pane; an empty one shows the history, or the tips
        // view when getHistory returns null. A non-null empty list still shows the history list
        // with its header and footer.
        if (!TextUtils.isEmpty(keyword)) {
            searchView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);

            List<LPPlayItem> datas = NASLocalSearchHistoryUtil.getHistory();
            if (datas != null) {
                tipsView.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                historyAdapter.setData(datas);
                historyWrapperAdapter.notifyDataSetChanged();
            } else {
                tipsView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
            }
        }
    }

    private void onSearchTypeChecked(int checkedId) {
        // Maps the four radios to search type codes 3, 2, 5 and 1; an unknown id keeps the
        // previous type.
        if (checkedId == radioOne.getId()) {
            searchType = 3;
        } else if (checkedId == radioTwo.getId()) {
            searchType = 2;
        } else if (checkedId == radioThree.getId()) {
            searchType = 5;
        } else if (checkedId == radioFour.getId()) {
            searchType = 1;
        }
    }

    private void doSearch() {
        // With no keyword there is nothing to search, and the panes are left as they are.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        resultList.requestLayout();
        // Hides the keyboard and the history and tips views before any result arrives.
        ThreadUtils2.hideSoftInput(getActivity());
        historyList.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        // When no request is in flight, the list's own refresh() is used; while one is running, a
        // first-page request is sent directly instead.
        if (!isRefreshing) {
            resultList.refresh();
        } else {
            // Forces offset 0 even if a load-more was in progress.
            isLoadMore = false;
            requestSearch(searchType);
        }
    }

    private void requestSearch(int type) {
        // Fresh searches start at 0; with 20 items already loaded, a load-more asks from offset
        // 20.
        int offset = isLoadMore ? resultItems.size() : 0;
        NasSearchManager.getInstance().search(device, keyword, type, offset, 0, new ListResultListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // A failure is posted as null results, which ends the refresh and, for a first
                // page, leaves an empty list with the empty view shown.
                postResults(null);
            }

            @Override
            public void onSuccess(List list) {
                // results of a search type that is no longer selected are dropped
                if (type != searchType) {
                    return;
                }
                postResults(list);
            }
        });
    }

    /**
     * Accumulates every page; the adapter is given this same list, and the option dialog reads it
     * by adapter position.
     */
    List<LPPlayItem> resultItems = new ArrayList<>();

    private void showResults(List results) {
        isRefreshing = false;
        // Ends the refresh animation of the list for both success and failure.
        resultList.refreshComplete(0);
        if (!isLoadMore) {
            // A first-page answer replaces earlier results; a load-more answer is appended.
            resultItems.clear();
        }
        if (results != null && !results.isEmpty()) {
            resultItems.addAll(results);
        }
        resultAdapter.setData(resultItems);
        resultWrapperAdapter.notifyDataSetChanged();
        // Shown only when there are no rows and a keyword is present, so an empty field never
        // shows "no result".
        emptyView.setVisibility(resultAdapter.getItemCount() == 0 && !keyword.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Every UI update from search callbacks and history changes goes through this main-looper
     * handler.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {

    };

    /**
     * Every loaded result is converted, so the dialog's index matches the adapter position that
     * was tapped.
     */
    private void showOptionDialog(int position) {
        List<AlbumInfo> list = new ArrayList<>();
        for (LPPlayItem item : resultItems)
            list.add(AlbumInfo.convertFromItem(item));
        showSongOptions(position, list);
    }

    private void postResults(List results) {
        mainHandler.post(() -> showResults(results));
    }

    private void onItemClick(List list, LPPlayItem item, int position) {
        NASLocalSearchHistoryUtil.addToHistory(item);
        postRefreshHistory();
        // Type-5 items are played; every other type is opened through NasSourceUtil.browseItem.
        if (item.getItemType() == 5) {
            List<AlbumInfo> albumInfoList = new ArrayList<>();
            // Rebuilds the position among type-5 items only: with [folder, songA, songB], tapping
            // songB at position 2 gives index 1.
            for (LPPlayItem item1 : ((List<LPPlayItem>) list)) {
                if (item1 == null || item1.getItemType() != 5)
                    continue;
                if (item == item1)
                    position = albumInfoList.size();
                AlbumInfo tobj = AlbumInfo.convertFromItem(item1);
                albumInfoList.add(tobj);
            }
            if (device != null) {
                String name = device.getDetails().getFriendlyName();
                SourceItemBase base = new SourceItemBase();
                base.Name = name;
                // A failed model-name lookup leaves modelName unset, and playback continues.
                try {
                    base.modelName = device.getDetails().getModelDetails().getModelName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                base.Source = "UPnPServer";
                base.SearchUrl = "";
                base.isRadio = false;
                base.userID = "";
                // When the fragment is used for alarm selection, the list is handed to the alarm
                // screen instead of being played.
                if (getActivity() instanceof AlarmMusicSelectActivity) {
                    sendToAlarm(albumInfoList, name, base, position);
                } else {
                    // Newer services get a one-item play list from the clicked track; the return
                    // keeps the older queue helper from also playing it.
                    if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2")) {
                        PlaybackManager.getInstance().playMusicList(getActivity(), buildPlayMusicList(item), item.getTrackId());
                        return;
                    }
                    // The older path plays the whole type-5 list starting at the recomputed
                    // position, then shows the waiting indicator.
                    PlaybackQueueHelper.playAlbumList(base, albumInfoList, position);
                    withWaiting3sShowing();
                }
            }
        } else {
            NasSourceUtil.browseItem(device, item, this, getActivity(), R.id.vfrag);
        }
    }

    private void sendToAlarm(List<AlbumInfo> albumInfoList, String name, SourceItemBase base, int position) {
        if (device != null) {
            AlarmSourceInfo info = new AlarmSourceInfo(base, albumInfoList);
            AlarmContextItem contextItem = new AlarmContextItem("UPnPServer", info);
            contextItem.setName(name);
            // The preset index is one-based: the first playable item (position 0) becomes preset
            // 1.
            contextItem.setPresetIndex(position + 1);
            ((AlarmMusicSelectActivity) getActivity()).onContextSelected(contextItem);
        }
    }

    public void showSongOptions(int index, List<AlbumInfo> hxTracks) {
        setAlbumInfos(hxTracks, index);
        setDelOption(false);
        setFavoriteOption();
        setSingerOption(false);
        setAlbumOption(false);
        // Play-last is shown only for a service at version 1.2 or newer with the UPnPServer source
        // enabled.
        if (StreamServiceManager.INSTANCE.isServiceVersionAtLeast("1.2") && PlaybackManager.getInstance().isServiceEnabled("UPnPServer")) {
            optionItem.bVisible = true;
        } else {
            optionItem.bVisible = false;
        }
        showDlg(cview);
    }


    @Override
    public void setNextPlayOptionStatus() {
        // Reads the option at index 5 of the base class list and enables it according to whether
        // UPnPServer is enabled.
        SongOptionItem optionItem = moptionList.get(5);
        optionItem.bEnable = PlaybackManager.getInstance().isServiceEnabled("UPnPServer");
    }

    @Override
    public void optionAddToQueue() {
        if (selectedItem != null) {
            PlaybackManager.getInstance().addToQueue(getActivity(), buildPlayMusicList(selectedItem));
            // The dialog is dismissed on the UI thread; a failed dismiss is only logged.
            ThreadUtils2.runOnUiThread(() -> dismissQueueOptionDialog());
        }
    }

    private void dismissQueueOptionDialog() {
        try {
            dlgSongOptions.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void optionNextPlay() {
        // A non-legacy queue gets a one-item list through playNext; a legacy queue uses the base
        // class behaviour.
        if (!PlaybackManager.getInstance().isLegacyQueue()) {
            if (selectedItem != null) {
                PlaybackManager.getInstance().playNext(getActivity(), buildPlayMusicList(selectedItem));
                ThreadUtils2.runOnUiThread(() -> dismissOptionDialog());
            }
        } else {
            super.optionNextPlay();
        }
    }

    private void dismissOptionDialog() {
        try {
            dlgSongOptions.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LPPlayMusicList buildPlayMusicList(LPPlayItem track) {
        // Returns null unless the device is a remote device and a track is given; callers pass the
        // result on unchecked.
        if (device instanceof RemoteDevice && track != null) {
            LPPlayMusicList playList = new LPPlayMusicList();
            LPAccount account = new LPAccount();
            account.setSource("UPnPServer");
            // The user id is the device id from NasSourceUtil, and the user name is the friendly
            // name when details exist.
            account.setUserId(NasSourceUtil.getDeviceId(device));
            if (device.getDetails() != null) {
                account.setUserName(device.getDetails().getFriendlyName());
            }
            LPPlayHeader header = new LPPlayHeader();
            header.setMediaSource("UPnPServer");
            header.setMediaType("SONGLIST-NETWORK");
            // The header describes the single track itself: its item type, track id and name,
            // quality "0" and the search flag set.
            header.setHeadType(track.getItemType());
            header.setHeadId(track.getTrackId());
            header.setHeadTitle(track.getTrackName());
            header.setQuality("0");
            header.setSearchType(true);
            List<LPPlayItem> list = new ArrayList<>();
            list.add(track);
            playList.setAccount(account);
            playList.setHeader(header);
            playList.setList(list);
            return playList;
        } else {
            return null;
        }
    }

    /**
     * Returns the UDN text, or "" when the device is not remote or its identity or UDN is missing.
     */
    private String getDeviceUdn() {
        if (device instanceof RemoteDevice) {
            RemoteDevice ziDevice = (RemoteDevice) device;
            if (ziDevice.getIdentity() != null && ziDevice.getIdentity().getUdn() != null) {
                return ziDevice.getIdentity().getUdn().toString();
            }
        }
        return "";
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Skin changes need no action here beyond what the base class does.
        if (data instanceof SkinConstants) {

        } else if (data instanceof MessageMenuObject) {//fragment的隐藏
            MessageMenuObject object = (MessageMenuObject) data;
            // When the fragment is hidden, both lists are redrawn on the main thread; each adapter
            // is null-checked first.
            if (object.getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)) {
                if (mainHandler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultWrapperAdapter != null) {
                                resultWrapperAdapter.notifyDataSetChanged();
                            }
                            if (historyWrapperAdapter != null) {
                                historyWrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the server that is searched, browsed and played; call it before the view is built so
     * the right history loads.
     */
    public void setDevice(Device device) {
        this.device = device;
    }
}

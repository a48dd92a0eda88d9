/*
 * Shows the user's favorite artists in a list that can be filtered and sorted, and opens an
 * artist's release when a row is tapped. Data reaches artistList from a cache read or from the
 * loadFavorites callback. Each change of data, filter text or sort order calls refreshListAsync,
 * which sorts and filters a copy on a background thread and posts the result through
 * SortedListUpdater to the handler, where the adapter is replaced. artistList, sortedItems and
 * filterText are written by callbacks and UI listeners and read on the executor thread. bindSlots
 * relies on the views and adapter that initView creates being set first.
 */
package com.galsaza.view.pagesmsccontent.veltabex.options.favorites;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.observable.MessageItem;
import com.galsaza.model.veltabex.observable.MessageType;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexSortBase;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.AppConfig;
import config.ThemeColors;
import popup.SortPopupWindow;
import app.veltabex.adapter.ArtistSearchAdapter;
import app.veltabex.VeltabexApi;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import p9.ThreadUtils2;

public class FragFavoriteArtists extends FragVeltabexSortBase {
    /**
     * Bound to the looper of the thread that constructs the fragment; background rebuilds and API
     * callbacks touch views only through it.
     */
    private Handler handler = new Handler();
    private Resources resources;



    private ImageView sourceIcon;

    private RelativeLayout containerLayout = null;

    private RelativeLayout emptyInfoLayout = null;
    private TextView emptyHintView = null;

    private EditText filterEdit = null;
    private ImageView sortButton = null;
    private ImageView filterClearButton = null;

    /**
     * Favorites as last received from the cache or the API; onResume starts a fresh load only
     * while this is empty.
     */
    private List artistList = new ArrayList();
    private List sortedItems = new ArrayList();
    ArtistSearchAdapter adapter = null;

    private int pageOffset = 0;


    /**
     * Runs on the executor thread. sortedItems becomes the same list object as artistList. An
     * empty or null artistList clears sortedItems and shows the empty hint.
     */
    private void prepareSortedItems() {
        if (artistList != null && artistList.size() > 0) {
            if (sortedItems == null) {
                sortedItems = new ArrayList();
            }
            sortedItems = artistList;
        } else {
            sortedItems = new ArrayList();
            setEmptyHintVisible(true);
        }
    }

    /**
     * Created on first use; one thread runs the rebuilds one at a time in request order, so the
     * last posted result is the one left in the adapter.
     */
    private ExecutorService executor;

    /**
     * Null until the first text change; null or empty disables filtering.
     */
    private String filterText;


    private void onSortClick(View v) {
        SortPopupWindow.show(this, "veltabex_favorite_artists_order");
    }


    private void onClearFilterClick(View v) {
        filterEdit.setText("");
    }

    // Sort order 2 puts the most recently favorited artists first; otherwise artists are sorted by name.
    private static int compareItems(VeltabexBaseItem a, VeltabexBaseItem b) {
        // The order is read again on every comparison. Example: a favorited at 300 and b at 100
        // gives Long.compare(100, 300) = -1, so a comes first; items that are not
        // SearchArtistsItem count as 0 and sink to the end.
        if (2 == VeltabexPlayHelper.getSortOrder("veltabex_favorite_artists_order")) {
            long aAddDate = a instanceof SearchArtistsItem ? ((SearchArtistsItem) a).getFavoriteAt() : 0;
            long bAddDate = b instanceof SearchArtistsItem ? ((SearchArtistsItem) b).getFavoriteAt() : 0;
            return Long.compare(bAddDate, aAddDate);
        }
        String aName = a.name;
        String bName = b.name;
        // TextUtils.isEmpty also treats a null name as empty. Two empty names compare as equal.
        if (TextUtils.isEmpty(aName) || TextUtils.isEmpty(bName)) {
            return Boolean.compare(!TextUtils.isEmpty(aName), !TextUtils.isEmpty(bName));
        }
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Zed" sorts
        // before "abba".
        return aName.compareTo(bName);
    }


    /**
     * Runs only on the executor thread. It sorts, then filters by a case-insensitive substring
     * match after upper-casing both sides with Locale.ROOT. Example: filter "ab" keeps "ABBA" and
     * "Kabaka" but drops "Queen". While a filter is set, items that are null or have no name are
     * dropped; with no filter they are kept.
     */
    private void buildFilteredList() {
        prepareSortedItems();
        List sortedList = new ArrayList();
        if (sortedItems != null && !sortedItems.isEmpty()) {
            sortedList.addAll(sortedItems);
        }
        // Sort a copy so the shared artistList is never reordered while the main thread may be
        // reading it. Empty names sort before all other names under name order.
        sortedList.sort((Comparator<VeltabexBaseItem>) (a, b) -> compareItems(a, b));
        List filteredList = new ArrayList();
        if (TextUtils.isEmpty(filterText)) {
            filteredList.addAll(sortedList);
        } else {
            Iterator iterator = sortedList.iterator();

            while (iterator.hasNext()) {
                VeltabexBaseItem list_item = (VeltabexBaseItem) iterator.next();
                if (list_item != null && !TextUtils.isEmpty(list_item.name)) {
                    String itemName = list_item.name.toUpperCase(Locale.ROOT);
                    String matchString = this.filterText.toUpperCase(Locale.ROOT);
                    if (itemName.contains(matchString)) {
                        filteredList.add(list_item);
                    }
                }
            }
        }

        // Result views are touched only on the handler thread, so without a handler the result is
        // dropped.
        if (handler == null) {
            return;
        }
        handler.post(new SortedListUpdater(this, filteredList));
    }

    /**
     * Every caller goes through here, so no rebuild ever runs on the calling thread.
     */
    private void refreshListAsync() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> buildFilteredList());
    }


    /**
     * A non-empty cache is shown at once and no loading indicator appears. Otherwise a loading
     * dialog or view is shown. Either way the API is asked for fresh data, and artistsCallback
     * dismisses the indicator and rebuilds the list.
     */
    private void loadFavoriteArtists() {
        setEmptyHintVisible(false);

        List cachedArtistList = VeltabexApi.getCachedFavorites("artists", 500);
        if (cachedArtistList != null && !cachedArtistList.isEmpty()) {
            this.artistList = cachedArtistList;
            refreshListAsync();
        } else {
            // The config flag picks the dialog or the plain loading view; both callback branches
            // dismiss the same choice.
            if (AppConfig.useSpecialLoadingDialog) {
                musicSourceDialogItem.cxt = getActivity();
                musicSourceDialogItem.message = ResourceUtils.getString("");
                musicSourceDialogItem.visible = true;
                musicSourceDialogItem.bNavigationBackClick = true;
                musicSourceDialogItem.bAutoDefineDialog = true;
                showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
            } else {
                showLoadingView();
            }
        }
        VeltabexApi.loadFavorites("artists", 500, artistsCallback);
    }

    /**
     * Each branch posts the view work to the handler and queues a rebuild on the executor, so the
     * rebuild and the dismissal may finish in either order.
     */
    VeltabexApi.ApiCallback artistsCallback = new VeltabexApi.ApiCallback() {

        @Override
        public void onError(Throwable error, int errorCode) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    listView.onRefreshComplete();
                    if (AppConfig.useSpecialLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
            // Rebuilds from whatever artistList already holds, so cached entries stay visible
            // after a failure; an empty list makes the empty hint appear.
            refreshListAsync();
        }


        @Override
        public void onSuccess(List list) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                public void run() {
                    if (AppConfig.useSpecialLoadingDialog) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                    listView.onRefreshComplete();
                }
            });
            // A null result keeps the previous list instead of clearing it.
            if (list != null) {
                artistList = list;
            }

            refreshListAsync();
        }
    };

    /**
     * Always posts, even when called on the handler thread, so the change lands after any
     * runnables already queued. It is called from the executor thread via prepareSortedItems and
     * from SortedListUpdater.
     */
    final void setEmptyHintVisible(boolean visible) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    emptyInfoLayout.setVisibility(View.VISIBLE);
                    String hintText = ResourceUtils.getString("veltabex_No_artists_added_to_favorites");
                    emptyHintView.setText(hintText);
                } else {
                    emptyInfoLayout.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_favorite_artists;
    }


    @Override
    public void onSortSettingChanged(boolean isAsc) {
        refreshListAsync();
    }

    /**
     * 绑定选项
     */
    @Override
    public void bindSlots() {
        // The pull gesture is disabled in initView; any refresh that still starts is ended at once
        // without loading.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                listView.onRefreshComplete();
            }
        });

        adapter.setOnItemClickListener(new ArtistSearchAdapter.OnArtistClickListener() {
            @Override
            public void onArtistClick(int position) {
                ThreadUtils2.hideSoftKeyboard(getActivity());

                List adapterData = adapter.getData();
                // The adapter data may have been replaced since the row was drawn, so a position
                // past its end is ignored.
                if (adapterData == null || adapterData.size() <= position) {
                    return;
                }

                SearchArtistsItem item = ((SearchArtistsItem) adapterData.get(position));
                VeltabexPlayHelper.INSTANCE.openNewRelease(FragFavoriteArtists.this, item.coverReleaseItem(item));
            }
        });

        sortButton.setOnClickListener(v -> onSortClick(v));
        filterClearButton.setOnClickListener(v -> onClearFilterClick(v));

        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed, and it just hides the keyboard, because
                // filtering already follows every keystroke. Other actions keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ThreadUtils2.hideSoftKeyboard(FragFavoriteArtists.this.getActivity());
                    return true;
                }
                return false;
            }
        });


        filterEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit, including the clear button's setText(""), stores the text and starts a
            // rebuild. The clear button is shown only while there is text.
            public void afterTextChanged(Editable s) {
                filterText = s.toString();
                filterClearButton.setVisibility(TextUtils.isEmpty(filterText) ? View.GONE : View.VISIBLE);
                refreshListAsync();
            }
        });

    }

    @Override
    public void initUtils() {
        super.initUtils();
        StatusBarUtils.setStatusBarPadding(cview, false);
        // The icon is tinted with the theme's hint colour and left unchanged if the drawable
        // cannot be loaded.
        Drawable drawableSourceIcon = ResourceUtils.getTintedDrawable("sourcemanage_qobue_019", ThemeColors.hintTextColor);
        if (drawableSourceIcon != null) {
            sourceIcon.setBackground(drawableSourceIcon);
        }
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        sourceIcon = cview.findViewById(R.id.vicon);
        containerLayout = cview.findViewById(R.id.container);
        emptyInfoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Pull-to-refresh is turned off; the list changes only through refreshListAsync.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleTextColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);



        filterEdit = (EditText) cview.findViewById(R.id.veltabex_favorite_filter_et);
        filterEdit.setHint("Filter my artists");

        filterClearButton = cview.findViewById(R.id.veltabex_favorite_filter_del);
        sortButton = cview.findViewById(R.id.veltabex_favorite_sort);

        // The adapter starts empty and gets its rows through SortedListUpdater.
        adapter = new ArtistSearchAdapter(getActivity(), this);
        listView.setAdapter(adapter);




    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableListRefresh = false;
    }

    @Override
    public void onResume() {
        // An already loaded list is only re-sorted and re-filtered, which picks up a sort order
        // changed while the fragment was away; an empty list triggers a load.
        super.onResume();
        if (artistList != null && artistList.size() > 0) {
            refreshListAsync();
        } else {
            loadFavoriteArtists();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        // Adding or removing a favorite artist elsewhere reloads the list. Other messages are left
        // to the superclass.
        if (arg instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) arg;
            if (messageItem.getType() == MessageType.Type_Delete_Artist
                    || messageItem.getType() == MessageType.Type_Add_Artist) {
                loadFavoriteArtists();
            }
        }
    }
}

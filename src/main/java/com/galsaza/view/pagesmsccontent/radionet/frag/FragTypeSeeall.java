/*
 * Shows the radio list for one category in a single fragment, with an A–Z tab and a by-country
 * tab, each backed by its own list. onCreateView builds the view only once, in a fixed order:
 * create the loader and both lists, then initView, then bindSlots, then initUtils. bindSlots wires
 * the listeners and starts the first A–Z load. Loader results come back through loadCallback, are
 * posted to the handler, and are appended to the list named by their list type. While the list
 * scrolls, a sticky section header follows it using the first sort letter of each row.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import app.tidal.adapter.WhatsNewTrackAdapter;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.control.RadioListAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;
import radiotypes.RadioNetListTypes;
import constants.NetConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTypeSeeall extends FragTabRadioNetBase implements Observer {
    RadioNetApi dataLoader;
    RadioItem radioItem;
    private String category;
    /**
     * Holds the rows for tab 1. loadCallback appends to it, and the A–Z tab hands it to the
     * adapter. A size of zero is what triggers a fresh load.
     */
    private List alphabeticItems;
    private List countryItems;

    private String title = "";


    private RadioGroup tabGroup = null;
    private RadioButton alphaTab = null;
    private RadioButton countryTab = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private Resources resources = null;
    private TextView extraTextView = null;
    private TextView headerView = null;
    private TextView footerView = null;
    private TextView emptyView = null;
    private TextView statusView = null;
    private TextView hintView = null;
    private ExpendListView expandList = null;
    private WhatsNewTrackAdapter menuAdapter = null;
    FragmentActivity activity;
    /**
     * Page counter for onRefresh. It is incremented before each request, so the first refresh asks
     * for page 2.
     */
    int alphaPage = 1; //分页，用于load More
    int countryPage = 1;
    /**
     * Read by openItem, both list listeners, updateTabBackground and onRefresh to decide which
     * list, request and fragment apply.
     */
    int tabType = 1; //1 a~z，2 by country
    private SideBar sideBar;
    private TextView catalogTitle;

    PullableListViewWithControl listView;
    RadioListAdapter adapter;
    PullToRefreshLayout refreshLayout;
    private LinearLayout titleLayout;
    /**
     * Starts at -1 so the first onScroll call always resets the header margin and text.
     */
    private int lastFirstVisible = -1;

    /**
     * Must run before onCreateView. initView calls category.equals, so a null category would fail
     * there.
     */
    public void initData(String category, RadioItem item, String title) {
        this.category = category;
        radioItem = item;
        this.title = title;
    }

    /**
     * Back pops this fragment. More pushes a FragSearchMain into R.id.vfrag and reports this
     * fragment to the navigator as the one attached.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (view == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(FragTypeSeeall.this.getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(FragTypeSeeall.this.getActivity(), FragTypeSeeall.this);
            }
        }
    };


    /**
     * Opens the tapped row. Tab 1 pushes a genre fragment built from items.get(i). Tab 2 reads the
     * row from adapter.getItems() instead of the items argument, and pushes a fragment listing
     * that country's cities.
     */
    private void openItem(int i, List items) {
        if (tabType == 1) {
            FragGenreType frag = new FragGenreType();
            RadioItem item = (RadioItem) items.get(i);
            frag.setGenre(category, item, item.title);
            FragmentNavigator.addFragment(FragTypeSeeall.this.getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.onFragmentAttached(FragTypeSeeall.this.getActivity(), FragTypeSeeall.this);
        } else if (tabType == 2) {
            FragCitiesByCountry frag = new FragCitiesByCountry();
            RadioItem item = (RadioItem) adapter.getItems().get(i);
            String name = item.title;
            // The row's api_systemEnglish is passed as the country key, under the world category.
            frag.setCountryData(RadioNetListTypes.WORLD_CATEGORY, item.api_systemEnglish, name);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.onFragmentAttached(getActivity(), this);
        }
    }

    private Drawable tabBackground = null;

    /**
     * Builds the selected-tab drawable once, tinted with the accent color, and caches it in
     * tabBackground. Both tabs are cleared first so that only the tab matching tabType shows it.
     */
    private void updateTabBackground() {
        if (tabBackground == null) {
            tabBackground = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable( R.drawable.select_tabs_radiobtn_color));
            tabBackground = ResourceUtils.tintDrawable(tabBackground, ThemeColors.accentColor);
        }

        this.alphaTab.setBackground(null);
        this.countryTab.setBackground(null);

        if (tabBackground != null) {
            if (tabType == 1) {
                this.alphaTab.setBackground(tabBackground);
            } else if (tabType == 2) {
                this.countryTab.setBackground(tabBackground);
            }
        }
    }


    /**
     * Both tabs get the same two-color state list, using the hint color and the selected color.
     */
    private void updateTabTextColor() {
        alphaTab.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor,
                ThemeColors.selectedTextColor));

        countryTab.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor,
                ThemeColors.selectedTextColor));
    }

    private void updateNormalTheme() {
        updateTabTextColor();
        updateTabBackground();
    }

    private void updateTheme() {
        updateNormalTheme();
    }


    /**
     * Wires every listener, then starts the first A–Z load. This needs initView to have already
     * found the views and built the adapter.
     */
    @Override
    public void bindSlots() {
        this.backButton.setOnClickListener(clickListener);
        this.moreButton.setOnClickListener(clickListener);

        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (tabType == 1) {
                    openItem(i, alphabeticItems);
                } else {
                    openItem(i, countryItems);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With no rows there are no sort letters to read, so the header is left as it is.
                if (adapter.getItems() == null || adapter.getItems().size() == 0)
                    return;

                // Section codes are the char value of a row's first sort letter. Rows "A","A","B"
                // with firstVisibleItem 1 give section 'A' (65), nextSection 'B' (66) and
                // nextSecPosition 2. If firstVisibleItem + 1 is past the end, nextSection is -1,
                // positionForLetter returns -1, and the push-up branch is skipped.
                int section = letterForPosition(firstVisibleItem);
                int nextSection = letterForPosition(firstVisibleItem + 1);
                int nextSecPosition = positionForLetter(nextSection);
                // Only when the top row changes is the header moved back to margin 0 and retitled
                // with the first row of the current section.
                if (firstVisibleItem != lastFirstVisible) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    catalogTitle.setText(((RadioItem) adapter.getItems()
                            .get(positionForLetter(section))).getSortLetters());

                }
                // The next row starts a new section, so the header is pushed up by as much as the
                // top child's bottom has crossed it.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        // Example: with a header 50 high and a child bottom of 30, topMargin
                        // becomes -20 and the header slides up 20 pixels.
                        if (bottom < titleHeight) {
                            params.topMargin = (int) (float) (bottom - titleHeight);
                            titleLayout.setLayoutParams(params);
                        } else {
                            // Skips a layout request when the margin is already 0.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);

                            }
                        }
                    }

                }
                lastFirstVisible = firstVisibleItem;


            }
        });

        // Points the adapter at the chosen tab's list. It loads the first time the list is empty,
        // and otherwise only redraws. The background is updated after either branch.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == alphaTab.getId()) {
                    tabType = 1;
                    adapter.setItems(alphabeticItems);
                    if (alphabeticItems.size() == 0) {
                        showLoadingView(ResourceUtils.getStringByKey("radionet_Searching"));
                        // The second argument is the list type. loadCallback receives it back and
                        // uses it to pick which list the results go into.
                        dataLoader.getCategoryItems(category, 1, loadCallback); //1 是按照a到z排列

                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else if (id == countryTab.getId()) {
                    tabType = 2;
                    adapter.setItems(countryItems);
                    if (countryItems.size() == 0) {
                        String cat = category;
                        // The world category is queried under a different category name for the
                        // country listing.
                        if (category.equals(RadioNetListTypes.WORLD_CATEGORY)) {
                            cat = RadioNetListTypes.WORLD_QUERY_CATEGORY;
                        }
                        showLoadingView(ResourceUtils.getStringByKey("radionet_Searching"));
                        dataLoader.getCategoryItems(cat, 2, loadCallback);

                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                updateTabBackground();
            }
        });


        // Ignores blank letters. getSectionPosition returning -1 means the list has no section for
        // that letter. setSelection jumps straight to the position, and smoothScrollToPosition
        // then settles the list there.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (StringUtils.isBlank(s))
                    return;

                int position = adapter.getSectionPosition(s.charAt(0));
                if (position != -1) {

                    listView.setSelection(position);
                    listView.smoothScrollToPosition(position);
                }
            }
        });

        // Each refresh asks for the next page of stations for the current tab. It passes the same
        // list type 1 or 2 that loadCallback uses to pick the target list.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (tabType == 1) {
                    alphaPage += 1;
                    FragTypeSeeall.this.showLoadingView();
                    // The page number is sent as a string. The radioItem set through initData
                    // supplies the station key.
                    dataLoader.getStationsByCategory(category, FragTypeSeeall.this.radioItem.api_systemEnglish, NetConstants.TYPE_ALPHA, "" + alphaPage, 1, loadCallback);

                } else if (tabType == 2) {
                    String cat = category;
                    if (category.equals(RadioNetListTypes.WORLD_CATEGORY)) {
                        cat = RadioNetListTypes.WORLD_QUERY_CATEGORY;
                    }

                    countryPage += 1;
                    FragTypeSeeall.this.showLoadingView();
                    dataLoader.getStationsByCategory(cat, FragTypeSeeall.this.radioItem.api_systemEnglish, NetConstants.TYPE_COUNTRY, "" + countryPage, 2, loadCallback);

                }
            }
        });


        // tabType starts at 1, so the first bind always fills the A–Z tab. When onCreateView has
        // just created the list, it is still empty here, so a load starts.
        if (tabType == 1) {
            tabGroup.check(alphaTab.getId());
            adapter.setItems(alphabeticItems);
            if (adapter.getItems().size() == 0) {
                showLoadingView();
                dataLoader.getCategoryItems(category, 1, loadCallback); //1 是按照a到z排列

            } else {
                adapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Only onPagedResult stores data. onResult is ignored, and onError only hides the loading
     * view.
     */
    RadioNetApi.ResultCallback loadCallback = new RadioNetApi.ResultCallback() {
        @Override
        public void onResult(String category, int totalNum, List items) {

        }

        @Override
        public void onError(Throwable error) {
            dismissLoadingView();
        }

        @Override
        public void onPagedResult(String category, final int page, final int listType, final List items) {
            // The update is posted through handler, so the list changes and view calls run on the
            // thread whose looper the handler was created on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingView();
                    vptrBox.loadmoreCompleted();
                    // Sort letters are added before storing. positionForLetter and
                    // letterForPosition read them for the header.
                    List sortList = RadioNetApi.addSortLetters(items);
                    // The target list is chosen by listType, not by the current tab, so a page
                    // that arrives after a tab switch still lands in its own list.
                    if (listType == 1) {
                        alphabeticItems.addAll(sortList);


                    } else if (listType == 2) {
                        countryItems.addAll(sortList);
                    }

                    // One notify covers both branches. The adapter redraws whichever list it is
                    // showing.
                    adapter.notifyDataSetChanged();
                }
            });


        }
    };

    /**
     * Scans linearly from the top and returns the first index whose uppercased sort letters begin
     * with the given char code. Example: a code of 66 returns the index of the first "B" row. It
     * returns -1 when the list is empty or no row matches.
     */
    public int positionForLetter(int section) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0)
            return -1;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            RadioItem radioItem = (RadioItem) adapter.getItems().get(i);
            String firstLetter = radioItem.getSortLetters().toUpperCase();
            int firstChar = firstLetter.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;

    }


    /**
     * When hosted in MusicContentPagersActivity, going back refreshes that activity's left page.
     * Any other host activity is finished.
     */
    @Override
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {

            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Returns the char code of the row's first sort letter, without case change. Positions outside
     * 0..size-1, and an empty list, give -1.
     */
    public int letterForPosition(int position) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0)
            return -1;

        if (position < 0 || position >= adapter.getItems().size()) {
            return -1;
        }

        RadioItem radioItem = (RadioItem) adapter.getItems().get(position);
        String alpha = radioItem.getSortLetters();
        int sectionPosition = alpha.charAt(0);
        return sectionPosition;
    }


    /**
     * Runs after initView because it pads cview for the status bar and themes the tab buttons that
     * initView found.
     */
    @Override
    public void initUtils() {
        super.initUtils();

        StatusBarUtils.setStatusBarPadding(cview, true);


        updateTheme();
    }

    /**
     * Looks up every view from cview and builds the adapter with the activity stored in
     * onCreateView. The tab bar is shown only for the world category.
     */
    @Override
    public void initView() {
        catalogTitle = (TextView) cview.findViewById(R.id.title_layout_catalog);
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);


        initPageView(cview);
        titleView.setText(this.title);

        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        // activity must already be set here. onCreateView assigns it before calling initView.
        adapter = new RadioListAdapter(activity, -1);
        listView.setAdapter(adapter);

        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        // Sets up the pull-to-refresh box that bindSlots later uses as vptrBox. Pull-down is
        // turned off right after.
        initPTRBox(cview);
        listView.setCanPullDown(false);


        ///buttons
        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        alphaTab = (RadioButton) cview.findViewById(R.id.radio_one);
        countryTab = (RadioButton) cview.findViewById(R.id.radio_two);
        titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);

        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);
        alphaTab.setText(ResourceUtils.getStringByKey("radionet_A_Z"));
        countryTab.setText(ResourceUtils.getStringByKey("radionet_By_country"));

        if (category.equals(RadioNetListTypes.WORLD_CATEGORY)) {
            tabGroup.setVisibility(View.VISIBLE); //  国籍/区 界面有这两个Tabs
        } else {
            tabGroup.setVisibility(View.GONE); //  缺省gone
        }


    }


    /**
     * Builds cview only on the first call. Later calls return the same view, so the loaded lists,
     * page counters and tab state survive. Both lists are created before initView and bindSlots,
     * because bindSlots reads alphabeticItems.size().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_type, null);
            activity = getActivity();
            dataLoader = new RadioNetApi();
            alphabeticItems = new ArrayList();
            countryItems = new ArrayList();
            initView();
            bindSlots();
            initUtils();

        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * After passing the message to the base class, a fragment-hide message posts a redraw of
     * menuAdapter, but only when that adapter is set.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject mmo = (MessageMenuObject) data;
            if (mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (this.handler == null)
                    return;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuAdapter != null)
                            menuAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}

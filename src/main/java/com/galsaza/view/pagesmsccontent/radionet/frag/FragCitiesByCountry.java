/*
 * Shows the radio categories of one country, fetched through RadioNetApi, with a letter side bar
 * and a floating section header that follows the scroll position. setCountryData has to run before
 * the view is created, because onCreateView calls initView, bindSlots and initUtils in that order,
 * and those read the title and the country code. Two item lists, azItems and countryItems, are
 * kept, one per tab. tabType picks which list the adapter shows and which one a click or refresh
 * uses, and loadCallback appends each fetched page to the list named by the status it receives.
 * The tab bar is hidden, so the view starts on the A–Z list and stays there unless the tab is
 * changed in code.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.statusbar.StatusBarUtils;
import radiotypes.RadioNetListTypes;
import constants.NetConstants;
import app.tidal.adapter.WhatsNewTrackAdapter;
import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragCitiesByCountry extends FragTabRadioNetBase implements Observer {
    /**
     * Passed with the country code to getCities for the first load; it stays empty until
     * setCountryData supplies it.
     */
    String worldCode = "";
    PullableListViewWithControl listView;
    RadioListAdapter adapter;
    PullToRefreshLayout pullLayout;
    FragmentActivity activity;
    RadioNetApi netApi;
    RadioItem category;
    /**
     * Raw RadioItem lists, one per tab, created in onCreateView; loadCallback appends to them, so
     * they grow with each fetched page rather than being replaced.
     */
    private List azItems, countryItems;
    private String titleText = "", countryCode;
    private RadioGroup tabGroup = null;

    private RadioButton azRadio = null;
    private RadioButton countryRadio = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private Resources resources = null;

    private TextView emptyText = null;
    private TextView loadingText = null;
    private TextView hintText = null;
    private TextView subtitleView = null;
    private TextView footerText = null;
    private TextView headerText = null;
    private ExpendListView expandList = null;
    private WhatsNewTrackAdapter listAdapter = null;

    /**
     * Page counters for the two tabs; each starts at 1 and is incremented before a refresh request
     * is sent, so the first refresh asks for page "2".
     */
    int azPage = 1;
    int countryPage = 1;
    /**
     * 1 selects the A–Z list and 2 the by-country list; the click, refresh and tab handlers all
     * branch on it.
     */
    int tabType = 1;

    /**
     * 首字母栏
     */
    private SideBar sideBar;
    /**
     * 首字母展示
     */
    private TextView sectionTitle;

    private LinearLayout titleLayout;
    /**
     * Starts at -1, so the first onScroll always differs from it and resets the header's margin
     * and text.
     */
    private int lastFirstVisible = -1;

    /**
     * Back pops the top fragment; more stacks FragSearchMain on the same container that openGenre
     * uses.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragCitiesByCountry.this);
            }

        }
    };

    /**
     * The item at position in the given list is handed to FragGenreType together with the current
     * country code and the item's own title, and the new fragment is stacked on R.id.vfrag. The
     * position is used as a direct index, so the list passed must be the one the adapter is
     * showing.
     */
    private void openGenre(int position, List items) {
        FragGenreType frag = new FragGenreType();
        RadioItem data = (RadioItem) items.get(position);
        frag.setGenre(countryCode, data, data.title);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragmentNavigator.onFragmentAttached(getActivity(), this);
    }

    /**
     * Wires every listener and then starts the first load; it needs the views from initView and
     * the lists and netApi from onCreateView.
     */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The clicked row is looked up in the active tab's list, which is the same list
                // that tab handed to the adapter.
                if (tabType == 1)
                    openGenre(position, azItems);
                else
                    openGenre(position, countryItems);
            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            // Keeps the floating header (titleLayout with sectionTitle) labelled with the section
            // at the top of the list, and pushes it up as the next section arrives. Section
            // letters come from getSectionLetter as char codes, and findPositionByLetter turns
            // them into row positions.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                List items = adapter.getItems();
                // There is nothing to label while the list is empty, and the position lookups
                // below would only return -1.
                if (items == null || items.size() == 0) return;
                //获取当前firstVisibleItem的首字母
                int currSectionPosition = getSectionLetter(firstVisibleItem);
                //获取当前sectionTitle下一个的首字母(用于判断效果)
                int nextSectionPosition = getSectionLetter(firstVisibleItem + 1);
                //获取dataList中下一个section的位置
                int nextSecPosition = findPositionByLetter(nextSectionPosition);
                //如果第一个可见的item发生了变化,就动态加载section title栏
                if (firstVisibleItem != lastFirstVisible) {
                    // When the top row changes, the header is put back at margin 0 and relabelled
                    // with the sort letters of the first row in the current section.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    sectionTitle.setText(((RadioItem) adapter.getItems().get(findPositionByLetter(currSectionPosition))).getSortLetters());
                }
                //如果当前第一个可见的item,就是下一个sectionTitle的前一个时进行判断
                if (nextSecPosition == firstVisibleItem + 1) {
                    // The next section's heading can only collide with the floating header when
                    // that section starts at the row just below the top one.
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        //如果当前child底部 小于 标题高度,就进行动态偏移
                        if (bottom < titleHeight) {
                            // Example: a header height of 40 and a top-row bottom of 25 give a
                            // margin of -15, sliding the header up 15 pixels so the next heading
                            // seems to push it out. At a bottom of 0, the header is shifted up by
                            // its whole height.
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        } else {
                            // The margin is reset only if it was changed, because setLayoutParams
                            // requests a new layout pass.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Remembered so that the relabelling above happens once per change of top row, not
                // on every scroll event.
                lastFirstVisible = firstVisibleItem;
            }
        });


        // Switching tabs points the adapter at that tab's list and fetches a first batch if the
        // list is still empty; otherwise the adapter is only redrawn. The tab backgrounds are then
        // updated to follow tabType.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == azRadio.getId()) {
                    tabType = 1;
                    adapter.setItems(azItems);
                    if (azItems.size() == 0) {
                        netApi.getCategoryItems(countryCode, 1, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (checkedId == countryRadio.getId()) {
                    tabType = 2;
                    adapter.setItems(countryItems);
                    if (countryItems.size() == 0) {
                        String code = countryCode;
                        // The world entry uses a separate code for its by-country list, so the
                        // code is swapped before the request; the refresh handler makes the same
                        // swap.
                        if (countryCode.equals(RadioNetListTypes.WORLD_CODE))
                            code = RadioNetListTypes.WORLD_COUNTRY_CODE;
                        netApi.getCategoryItems(code, 2, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                updateTabBackground();
            }
        });

        // Jumps the list to the first row of the touched letter's section. Blank letters, and
        // letters with no rows (-1), are ignored. setSelection moves there at once and
        // smoothScrollToPosition then scrolls toward the same row.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (StringUtils.isBlank(s))
                    return;
                //该字母首次出现的位置
                int position = adapter.getSectionPosition(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                    listView.smoothScrollToPosition(position);
                }

            }
        });

        // Each refresh asks for the next page of stations for the active tab, using that tab's
        // page counter and the category's system name. The trailing 1 or 2 matches the status
        // values that loadCallback branches on.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (tabType == 1) {
                    azPage++;
                    netApi.getStationsByCategory(countryCode, category.api_systemEnglish, NetConstants.LIST_TYPE_AZ, azPage + "",
                            1, loadCallback);
                } else if (tabType == 2) {
                    String code = countryCode;
                    if (countryCode.equals(RadioNetListTypes.WORLD_CODE))
                        code = RadioNetListTypes.WORLD_COUNTRY_CODE;
                    countryPage++;
                    netApi.getStationsByCategory(code, category.api_systemEnglish, NetConstants.LIST_TYPE_COUNTRY,
                            countryPage + "", 2, loadCallback);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        // With the A–Z list still empty, the cities of the country are requested, and the results
        // reach the adapter through loadCallback.
        if (tabType == 1) {
            tabGroup.check(azRadio.getId());
            adapter.setItems(azItems);
            if (adapter.getItems().size() == 0) {
                netApi.getCities(countryCode, worldCode, loadCallback);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Shared by every request this fragment makes; both an error and a paged result end the
     * refresh box's loading state, and onResult does nothing.
     */
    RadioNetApi.ResultCallback loadCallback = new RadioNetApi.ResultCallback() {

        @Override
        public void onError(Throwable error) {
            vptrBox.loadmoreCompleted();
        }

        @Override
        public void onResult(String tag, int page, List items) {
        }

        @Override
        public void onPagedResult(String tag, int listType, int status, List items) {
            vptrBox.loadmoreCompleted();
            // Sort letters are added before appending so that the section header and the side bar
            // can find each row's letter. Status 1 appends to azItems and status 2 to
            // countryItems; any other value is dropped, though the adapter is still notified.
            items = RadioNetApi.addSortLetters(items);
            if (status == 1) {
                azItems.addAll(items);
            } else if (status == 2) {
                countryItems.addAll(items);
            }
            adapter.notifyDataSetChanged();
        }
    };

    Drawable tabBackground = null;

    /**
     * The tinted tab drawable is built once from the theme's accent colour and then reused. Both
     * tabs are cleared first and only the active tab gets the drawable, so switching tabs moves
     * the highlight.
     */
    private void updateTabBackground() {
        if (tabBackground == null) {
            tabBackground = ResourceUtils.tintDrawable(WAApplication.instance
                    .getResources().getDrawable(R.drawable.select_tabs_radiobtn_color), ThemeColors.accentColor);
        }
        azRadio.setBackground(null);
        countryRadio.setBackground(null);
        Drawable drawable = tabBackground;
        if (drawable != null) {
            if (tabType == 1) {
                azRadio.setBackground(drawable);
            } else if (tabType == 2) {
                countryRadio.setBackground(drawable);
            }
        }
    }

    /**
     * Both tabs get a colour state list built from the theme's hint and selected text colours.
     */
    private void updateTabTextColor() {
        azRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
        countryRadio.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
    }

    private void updateNormalTheme() {
        updateTabTextColor();
        updateTabBackground();
    }

    private void updateTheme() {
        updateNormalTheme();
    }

    /**
     * Scans linearly and returns the index of the first row whose sort letters, upper-cased, start
     * with the given char code. It returns -1 when the list is empty or nothing matches. Example:
     * with rows "a", "b", "B" and letter 'B' (66), row "b" upper-cases to 'B', so index 1 is
     * returned.
     */
    public int findPositionByLetter(int letter) {
        List items = adapter.getItems();
        if (items == null || items.size() == 0) return -1;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            char firstchar = ((RadioItem) adapter.getItems().get(i)).getSortLetters().toUpperCase().charAt(0);
            if (firstchar == letter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first char of the row's sort letters as an int, without upper-casing it. It
     * returns -1 for an empty list or an index outside 0..size-1, such as firstVisibleItem + 1 on
     * the last row.
     */
    public int getSectionLetter(int ix) {
        List items = adapter.getItems();
        if (items == null || items.size() == 0 || ix < 0 || ix >= adapter.getItems().size()) return -1;
        char firstchar = ((RadioItem) adapter.getItems().get(ix)).getSortLetters().charAt(0);
        return firstchar;
    }

    @Override
    protected void goBack() {
        // Inside the pager activity, the left page is refreshed; under any other host, the whole
        // activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Must be called before the fragment's view is created, because initView shows the title and
     * bindSlots uses country and wl for the first request.
     */
    public void setCountryData(String country, String wl, String title) {
        this.countryCode = country;
        this.worldCode = wl;
        titleText = title;
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Pads the root view for the status bar, then applies the tab text colours and background.
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    @Override
    public void initView() {
        sectionTitle = (TextView) cview.findViewById(R.id.title_layout_catalog);
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(titleText);

        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadioListAdapter(activity, -1);
        listView.setAdapter(adapter);

        pullLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        listView.setCanPullDown(false);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        azRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        countryRadio = (RadioButton) cview.findViewById(R.id.radio_two);

        titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);

        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);

        azRadio.setText(ResourceUtils.getString("radionet_A_Z"));
        countryRadio.setText(ResourceUtils.getString("radionet_By_country"));

        // With the tab bar hidden, the user stays on the A–Z list, which bindSlots selects.
        tabGroup.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only while cview is null; later calls return the same
        // view, keeping the lists and page counters.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_type, null);
            activity = getActivity();
            netApi = new RadioNetApi();
            azItems = new ArrayList<>();
            countryItems = new ArrayList<>();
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
     * On a fragment-hide message, a refresh of listAdapter is posted to the handler created with
     * the fragment; nothing happens while listAdapter is null.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            MessageMenuType type = obj.getType();
            if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}

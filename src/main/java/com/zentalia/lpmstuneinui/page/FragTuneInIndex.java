/*
 * Shows a TuneIn list page that loads its content from a URL. An explicit URL set through
 * setTitleAndUrl takes priority; otherwise pageType picks the home, browse or follows URL.
 * loadData asks LPMSTuneInManager for the contents and posts the answer to the main thread.
 * showResult then feeds it to the TuneIn adapter, wrapped in a HeaderAdapter, and shows a tip when
 * the list is empty. Choosing the settings page from the menu replaces this page with a web page
 * at the TuneIn authorize URL.
 */
package com.zentalia.lpmstuneinui.page;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsaza.AudioPro.R;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmstuneinui.PageType;

import java.util.List;

import app.callbacks.ListLoadCallback;
import app.fragment.view.ViewFactory;
import app.tunein.TuneInUtils;
import app.tunein2.TuneInUrls;
import k7.HeaderAdapter;
import ui.tunein.TuneInAdapter;

/**
 * A TuneIn list page: the home, browse or favourites page of the index, or the page a "Browse"
 * item opens (setTitleAndUrl). The title icon opens the page menu; the settings page is the
 * TuneIn sign-in page.
 */
public class FragTuneInIndex extends FragTuneInBase {

    /**
     * Until setPageType or showPage changes it, the page loads the home categories.
     */
    private PageType pageType = PageType.HOME;

    /** Set for a "Browse" page; the index pages take their URL from pageType. */
    private String title;
    /**
     * When set and non-empty, it overrides pageType in pageUrl.
     */
    private String url;

    private LPRecyclerView recyclerView;
    private TextView titleText;
    private TuneInAdapter pageData;
    private HeaderAdapter adapter;

    /**
     * Manager callbacks are posted through this handler because showResult changes views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Opens the index home page in place of the given page. */
    public static void show(Fragment fragment) {
        // The new page replaces the given one with a back step, so Back returns to the page that
        // was shown before.
        FragmentNavigator.replaceFragment(fragment, new FragTuneInIndex(), true);
    }

    /** Opens the index home page in the activity's container, with no back step. */
    public static void show(FragmentActivity activity, int containerId) {
        // This uses a different FragmentNavigator from the rest of the class; passing false means
        // no back step.
        com.galsaza.view.pagesmsccontent.FragmentNavigator.replaceFragment(activity, containerId, new FragTuneInIndex(), false);
    }

    public void setPageType(PageType type) {
        pageType = type;
    }

    public void setTitleAndUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /** Shows another index page on this page. */
    public void showPage(PageType type) {
        // The settings entry is not a list but the TuneIn authorize web page, which replaces this
        // page with a back step.
        if (type == PageType.SETTING) {
            FragTuneInWeb web = new FragTuneInWeb();
            web.setUrl(TuneInUrls.getAuthorizeUrl());
            FragmentNavigator.replaceFragment(this, web, true);
            return;
        }
        pageType = type;
        // The title and URL are cleared so that pageUrl falls back to the new pageType and the
        // title shows "TuneIn".
        url = null;
        title = null;
        loadData();
    }

    /**
     * Precedence is explicit URL, then BROWSE root categories, then FAVORITE follows, and
     * otherwise home categories. For example, SETTING with no URL resolves to home, though
     * showPage never stores SETTING.
     */
    private String pageUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        if (pageType == PageType.BROWSE) {
            return TuneInUrls.getRootCategoriesUrl();
        }
        if (pageType == PageType.FAVORITE) {
            return TuneInUrls.getFollowsUrl();
        }
        return TuneInUrls.getHomeCategoriesUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tune_in_index;
    }

    @Override
    protected void initViews() {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        titleText = contentView.findViewById(R.id.title_text);
        setTipView((TextView) contentView.findViewById(R.id.tip_view));
        pageData = new TuneInAdapter(new ViewFactory(this));
        adapter = new HeaderAdapter(pageData);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The whole list arrives in one request, so paging and pull-to-refresh are turned off.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
    }

    @Override
    protected void initListeners() {
        contentView.findViewById(R.id.back_button).setOnClickListener((View v) ->
                FragmentNavigator.popFragmentBackStack(FragTuneInIndex.this));
        final ImageView menuIcon = contentView.findViewById(R.id.title_icon);
        // The menu receives the current pageType, and showPage is available to it on this
        // fragment.
        menuIcon.setOnClickListener((View v) -> TuneInUtils.showPageMenu(FragTuneInIndex.this, menuIcon, pageType));
    }

    @Override
    protected void loadData() {
        titleText.setText(TextUtils.isEmpty(title) ? "TuneIn" : title);
        showLoadingView();
        LPMSTuneInManager.getInstance().requestContents(pageUrl(), new ListLoadCallback() {
            @Override
            public void onSuccess(List list) {
                // The manager's callback thread is not assumed to be the main thread, so both
                // outcomes are posted.
                mainHandler.post(() -> showResult(list));
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                // A null list makes showResult show an empty page with the tip instead of leaving
                // the loading view up.
                mainHandler.post(() -> showResult(null));
            }
        });
    }

    private void showResult(List list) {
        dismissLoadingView();
        // The header of the first list decides whether the rows are mixed, as on the detail page.
        boolean isMixedView = false;
        // isMixedView stays false unless the list is non-null and non-empty, its first element is
        // non-null, and that element's header is a TuneInHeader.
        if (list != null && !list.isEmpty() && list.get(0) != null
                && ((LPPlayMusicList) list.get(0)).getHeader() instanceof TuneInHeader) {
            isMixedView = ((TuneInHeader) ((LPPlayMusicList) list.get(0)).getHeader()).isMixedView();
        }
        pageData.setData(list, isMixedView);
        adapter.notifyDataSetChanged();
        // The recycler view is told the new item count once the adapter has the new data.
        recyclerView.refreshComplete(pageData.getItemCount());
        // The tip shows only when the adapter ends up with zero items, whether the request failed
        // or returned nothing.
        showTip(pageData.getItemCount() == 0, "");
    }
}

/*
 * Shows a grid of similar artists for one release in a pull-to-refresh grid. The caller passes the
 * release and page title through setReleaseAndTitle before the view is built, because initView
 * reads the title. It may also hand over a ready list through setItems. About 100 ms after the
 * enter animation ends, the fragment either draws that list or asks VeltabexApi for similar
 * artists, and the callback merges the results into the shared items list and redraws. View
 * updates are posted through one Handler, while the callback merges the list on whatever thread
 * delivers it.
 */
package com.galsaza.view.pagesmsccontent.veltabex.artist;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.veltabex.VeltabexApi;
import app.veltabex.adapter.VeltabexNewReleasesAdapter;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.veltabex.artist.SimilarArtistItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;

public class FragSimilarArtistDetail extends FragVeltabexBase {

    private Resources resources = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton;


    // empty
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    // Handler
    private Handler handler = new Handler();
    private String pageTitle = "";
    private VeltabexNewReleasesAdapter adapter = null;
    /**
     * Shared by setItems, the load callback and the item click listener. It holds
     * SimilarArtistItem entries, and the click listener casts each entry to that type.
     */
    private List items = null;

    private VeltabexNewReleasesItem releaseItem = null;
    /**
     * This field is private and never changed, so each request asks for the first 500 results and
     * the callback's offset == 0 test always holds.
     */
    private int offset = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_similar_artist_detail;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

        // pageTitle starts as "" and is replaced by setReleaseAndTitle, which must run before this
        // for the title to appear; a null title is drawn as empty text.
        titleView.setText(pageTitle == null ? "" : pageTitle);

        initPageView(cview);

        moreButton.setVisibility(View.INVISIBLE);

        showEmptyView(false);


        adapter = new VeltabexNewReleasesAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppConfig.musicSourceDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }
                // When nested, the page pops from the parent fragment's back stack; otherwise the
                // top fragment of the activity is removed.
                if (FragSimilarArtistDetail.this.getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(FragSimilarArtistDetail.this.getParentFragment());
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });


        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the items field directly, so the grid must show that same list in
            // the same order. The chosen artist is turned into a release item and opened through
            // the play helper.
            SimilarArtistItem item = (SimilarArtistItem) items.get(position);
            VeltabexNewReleasesItem veltabexItem = item.coverReleaseItem(item);
            VeltabexPlayHelper.INSTANCE.openNewRelease(FragSimilarArtistDetail.this, veltabexItem);
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        gridView.setJustScrolling(true);
        // Only a pull from the bottom end of the grid triggers the refresh indicator, whose text
        // takes the theme's title colour.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(
                ColorStateList.valueOf(ThemeColors.titleTextColor)
        );
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Override
    protected void onAnimationFinished() {
        // Runs 100 ms after the animation ends. A non-empty list set through setItems is drawn as
        // it is; otherwise a network request starts.
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                if(items != null && items.size() > 0){
                    refreshItems();
                }else{
                    requestItems();
                }
            }
        }, 100);
    }

    public void setItems(List items){
        this.items = items;
    }

    public void setReleaseAndTitle(VeltabexNewReleasesItem item, String title){
        releaseItem = item;
        pageTitle = title;
    }

    /**
     * The text is read from the veltabex_No_Results resource each time the view is shown. Hiding
     * uses GONE, so the layout takes no space.
     */
    protected void showEmptyView(boolean isShow){
        if(isShow){
            emptyLayout.setVisibility(View.VISIBLE);
            String embtyText = ResourceUtils.getString("veltabex_No_Results");
            emptyTextView.setText(embtyText);
        }else{
            emptyLayout.setVisibility(View.GONE);
        }
    }


    private void refreshItems(){
        if(handler == null) return;

        // Posted through the fragment's Handler, which binds to the looper of the thread that
        // created the fragment, so the callback can call this from any thread. A null or empty
        // list shows the empty view, yet the adapter still receives that list.
        handler.post(new Runnable(){

            @Override
            public void run() {

                    if(items == null || items.size() == 0){
                        showEmptyView(true);
                    }else{
                        showEmptyView(false);
                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
            }
        });
    }

    private void requestItems(){
        // With the source dialog enabled, the shared dialog item is filled and shown as the
        // loading indicator; otherwise the base class loading view is used. The callback later
        // dismisses whichever one was shown.
        if(AppConfig.musicSourceDialogEnabled) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }

        // Asks for up to 500 similar artists of releaseItem, starting at offset, with loadCallback
        // receiving the result.
        VeltabexApi.getSimilarArtists(releaseItem, offset, 500, loadCallback);
    }

    VeltabexApi.ApiCallback loadCallback = new VeltabexApi.ApiCallback() {

        @Override
        public void onError(Throwable e, int errorType) {

            // On failure the refresh spinner stops and whatever items already holds is redrawn,
            // which shows the empty view when nothing had been loaded.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    refreshItems();
                    if (AppConfig.musicSourceDialogEnabled) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
        }

        @Override
        public void onSuccess(List firstPageItems) {

            // Only the spinner and the loading UI are posted here; the list merge below runs at
            // once on the delivering thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    if (AppConfig.musicSourceDialogEnabled) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
            // A null first page leaves items untouched, and so does an empty page. A non-empty
            // page is appended to a non-empty list or becomes the list; for example, 3 preloaded
            // artists plus a page of 5 give 8.
            if(offset == 0 &&  firstPageItems == null){

            }else if(firstPageItems.size() > 0){
                if(items != null && items.size() > 0){
                    items.addAll(firstPageItems);
                }else{
                    items = firstPageItems;
                }
            }
            // Redraws in every case, so an empty result still ends in the empty view.
            refreshItems();

        }
    };
}

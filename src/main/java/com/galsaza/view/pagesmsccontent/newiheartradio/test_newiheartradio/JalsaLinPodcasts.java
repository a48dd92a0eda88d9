/*
 * Shows a podcast browser page: a drop-down of podcast names above a pull-to-refresh grid of
 * episodes for the chosen podcast. On the first view creation it inflates the layout, finds the
 * views, wires the listeners and applies theme colors, then loads the podcast list from the
 * request action's cache or requests it. Each podcast selection stores its index, shows a loading
 * view and requests that podcast's episodes by track name. The episode callback drops replies
 * whose name no longer matches the selected podcast. Tapping an episode opens a detail fragment
 * for it, and the back button pops this fragment.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.zentalia.baseui.FragmentNavigator;
import app.jalsalin.ui.BaseStationAdapter;
import app.jalsalin.ui.PodcastAdapter;
import app.ui.combobox.ComboBoxPopup;
import app.playitem.PodcastInfo;
import app.playitem.TrackData;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class JalsaLinPodcasts extends JalsaLinBase {

    View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Clickable bar holding the current podcast name and the arrow; it toggles the drop-down and
     * is hidden when the podcast list request fails or returns nothing.
     */
    private RelativeLayout pullDownLayout = null;
    private TextView typeText = null;
    private ImageView arrowView = null;
    private ComboBoxPopup dropdownPopup = null;
    private RelativeLayout contentLayout = null;
    /**
     * Overlay shown while the drop-down is open and hidden again on dismiss.
     */
    View foregroundView;

    /**
     * podcastNames is built from podcastList, and selectPodcast reads a name at the same index it
     * uses for the list.
     */
    private List<String> podcastNames = null;
    private List<TrackData> podcastList = null;
    private List<PodcastInfo> episodeList = null;
    private PodcastAdapter podcastAdapter = null;

    /**
     * Index into podcastList of the podcast whose episodes are shown; episode replies are matched
     * against its trackName.
     */
    private int selectedIndex;

    /**
     * Each callback is created on first use and then reused for every later request.
     */
    PodcastListCallback podcastListCallback = null;
    EpisodeCallback episodeCallback = null;

    PodcastClickListener podcastClickListener = null;

    /**
     * Collects each item's artistName as a drop-down label, casting the raw list item by item to
     * TrackData; null or empty input returns null, not an empty list.
     */
    private List<String> extractNames(List nameItems) {
        if (nameItems == null || nameItems.size() == 0) return null;
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < nameItems.size(); i++) {
            TrackData item = (TrackData) nameItems.get(i);
            if (item == null) continue;
            names.add(item.artistName);
        }
        return names;
    }

    private void onBackClicked(View v) {
        FragmentNavigator.popFragmentBackStack(this);
    }

    /**
     * Rebuilds the names from podcastList, shows the first one and starts loading episodes for
     * index 0; any exception is printed and swallowed.
     */
    private void updatePodcastNames() {
        try {
            podcastNames = extractNames(podcastList);
            if (podcastNames != null && podcastNames.size() > 0) {
                typeText.setText(podcastNames.get(0));
            }
            selectPodcast(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty cached list is used at once; otherwise the list is fetched for selectedUUID and
     * PodcastListCallback fills it in later.
     */
    private void loadPodcasts() {
        podcastList = JalsaLinRequestAction.getCachedPodcastList();
        if (podcastList == null || podcastList.size() == 0) {
            if (podcastListCallback == null) {
                podcastListCallback = new PodcastListCallback();
            }
            JalsaLinRequestAction.requestPodcastList(selectedUUID, false, podcastListCallback);
        } else {
            updatePodcastNames();
        }
    }

    /**
     * Up turns the arrow from 0 to 180 degrees; down turns it from 180 to 360, which ends where it
     * began, so the two calls alternate it between pointing up and down around its center.
     */
    private void rotateArrow(boolean up) {
        float fromDeg = 0, toDeg = 0;
        if (up) {
            fromDeg = 0;
            toDeg = 180;
        } else {
            fromDeg = 180;
            toDeg = 360;
        }
        RotateAnimation animation = new RotateAnimation(fromDeg, toDeg, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//设置动画持续时间
        animation.setDuration(100);
        //设置动画结束后保留结束状态
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    /**
     * Empty lists and out-of-range indexes are ignored, leaving the previous selection in place.
     * The index is stored before the request so the episode callback can match its reply against
     * the new trackName.
     */
    private void selectPodcast(int index) {
        if (podcastList == null || podcastList.size() == 0) return;
        if (index < 0 || index >= podcastList.size()) return;
        selectedIndex = index;
        typeText.setText(podcastNames.get(index));

        showLoadingView();
        if (episodeCallback == null) {
            episodeCallback = new EpisodeCallback();
        }
        TrackData item = podcastList.get(index);
        JalsaLinRequestAction.requestEpisodeList(selectedUUID, item.trackName, true, episodeCallback);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        backButton.setOnClickListener(v -> onBackClicked(v));

        if (podcastClickListener == null) {
            podcastClickListener = new PodcastClickListener();
        }
        podcastAdapter.setItemActionListener(podcastClickListener);

        // The first click builds the drop-down; every click then shows it if it is hidden or
        // dismisses it if it is showing.
        pullDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int left = pullDownLayout.getLeft();
                int parentHeight = contentLayout.getHeight();
                int[] poss = new int[2];
                pullDownLayout.getLocationOnScreen(poss);
                int top = pullDownLayout.getHeight();

                if (v == pullDownLayout) {
                    // create popup
                    if (dropdownPopup == null) {
                        // The popup is as wide as the bar and 5/6 of the content height,
                        // multiplied before dividing: a 600 px content area gives 500 px.
                        int pw = pullDownLayout.getWidth();
                        int ph = contentLayout.getHeight() * 5 / 6;
                        dropdownPopup = new ComboBoxPopup(getActivity(), pw, ph);
                        // Whatever causes a dismissal, this restores the bar background, hides the
                        // overlay and turns the arrow back down.
                        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                rotateArrow(false);
                            }
                        });
                        dropdownPopup.setItems(podcastNames);
                        dropdownPopup.setSelectedIndex(0);
                        dropdownPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView parent, View view, int position, long id) {
                                // The position is shifted down by one before use, so row 1 selects
                                // podcast 0 and row 0 does nothing.
                                int pos = position - 1;
                                if (pos >= 0 && pos < podcastList.size()) {
                                    selectPodcast(pos);
                                    dropdownPopup.setSelectedIndex(pos);
                                    dropdownPopup.dismiss();
                                }
                            }
                        });
                    }
                    if (!dropdownPopup.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        // Items and the highlighted index are refreshed on each opening because
                        // podcastNames and selectedIndex can change after the popup was built.
                        dropdownPopup.setItems(podcastNames);
                        dropdownPopup.setSelectedIndex(selectedIndex);
                        dropdownPopup.showAsDropDown(pullDownLayout, 0, 0, 0);
                        pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        rotateArrow(true);
                    } else {
                        foregroundView.setVisibility(View.GONE);
                        dropdownPopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Runs after initView, so the theme title color set here replaces the white given to typeText
     * there; the arrow keeps its own image if tinting returns null.
     */
    @Override
    public void initUtils() {
        super.initUtils();

        if (AppConfig.useCustomHeaderColor) {
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }

        Drawable drawable = ResourceUtils.tintDrawable(
                WAApplication.instance,
                resources.getDrawable(R.drawable.sourcemanage_iheartliveradio_001_default),
                ThemeColors.titleTextColor
        );
        if (drawable != null) {
            arrowView.setImageDrawable(drawable);
        }

        typeText.setTextColor(ThemeColors.titleTextColor);
    }

    /**
     * Looks up every view and creates the adapter that bindSlots and initUtils use, so it must run
     * first; it ends by loading podcasts, which with a cached list already starts the first
     * episode request.
     */
    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("jalsalin_Podcasts"));

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.inset_search_right);
        moreButton.setVisibility(View.INVISIBLE);

        // The grid's side padding and column spacing come from the same dimension, with no
        // vertical spacing between rows.
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        int pxPadding = resources.getDimensionPixelSize(R.dimen.width_20);
        gridView.setPadding(pxPadding, 0, pxPadding, 0);

        int pxHSpacing = resources.getDimensionPixelSize(R.dimen.width_20);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(pxHSpacing);

        pullDownLayout = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeText = (TextView) cview.findViewById(R.id.type);
        typeText.setTextColor(Color.WHITE);
        arrowView = (ImageView) cview.findViewById(R.id.iv_arrow);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.layout_content);
        foregroundView = cview.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);

        podcastAdapter = new PodcastAdapter(this);
        gridView.setAdapter(podcastAdapter);

        loadPodcasts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showContentView(true);
        // The layout is inflated and set up only on the first call; later calls return the same
        // view, so listeners and requests are not set up twice.
        if (cview == null) {
            // Inflate the layout for this fragment
            cview = inflater.inflate(R.layout.frag_niheartradio_liveradio, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    /**
     * An empty podcast list hides the drop-down bar and shows the no-results view; a non-empty one
     * becomes podcastList and selects the first podcast.
     */
    class PodcastListCallback implements JalsaLinRequestAction.ListCallback {

        @Override
        public void onSuccess(List results, boolean disconnect) {
            if (results == null || results.size() == 0) {
                pullDownLayout.setVisibility(View.GONE);
                showEmptyView(
                        cview,
                        true,
                        ResourceUtils.getText(
                                WAApplication.instance,
                                0,
                                "jalsalin_No_results"
                        )
                );
            } else {
                pullDownLayout.setVisibility(View.VISIBLE);
                showEmptyView(cview, false, null);
                podcastList = results;
                updatePodcastNames();
            }
        }

        /**
         * On failure the no-results view is shown along with a failure tip dialog.
         */
        @Override
        public void onFailure(Throwable exception) {
            pullDownLayout.setVisibility(View.GONE);
            showEmptyView(
                    cview,
                    true,
                    ResourceUtils.getText(
                            WAApplication.instance,
                            0,
                            "jalsalin_No_results"
                    )
            );
            WAApplication.instance.showDialogTip(
                    getActivity(),
                    true,
                    ResourceUtils.getText(
                            WAApplication.instance,
                            0,
                            "jalsalin_Fail"
                    )
            );
        }
    }

    /**
     * Receives episode lists keyed by the trackName of the podcast that was requested.
     */
    class EpisodeCallback implements JalsaLinRequestAction.ResultCallback<String> {

        @Override
        public void onError(String args, Throwable exception) {
            onLoadFailed(args, exception);
        }

        @Override
        public void onSuccess(String args, List result, boolean disconnect) {
            onLoaded(args, result, disconnect);
        }

        public void onLoadFailed(String args, Throwable exception) {
            // A reply for a podcast that is no longer selected is ignored: picking podcast B while
            // A's request is pending discards A's reply, so it cannot overwrite B's grid.
            if (!args.equals(podcastList.get(selectedIndex).trackName)) return;

            podcastAdapter.setData(null);
            episodeList = null;
            showEmptyView(
                    cview,
                    true,
                    ResourceUtils.getText(
                            WAApplication.instance,
                            0,
                            "jalsalin_No_results"
                    )
            );
            dismissLoadingView();

            WAApplication.instance.showDialogTip(
                    getActivity(),
                    true,
                    ResourceUtils.getText(
                            WAApplication.instance,
                            0,
                            "jalsalin_Fail"
                    )
            );
        }

        public void onLoaded(String args, List<PodcastInfo> result, boolean disconnect) {
            if (!args.equals(podcastList.get(selectedIndex).trackName)) return;

            // An empty result clears the grid and episodeList and shows the no-results view; both
            // branches dismiss the loading view.
            if (result == null || result.size() == 0) {
                podcastAdapter.setData(null);
                episodeList = null;
                showEmptyView(
                        cview,
                        true,
                        ResourceUtils.getText(
                                WAApplication.instance,
                                0,
                                "jalsalin_No_results"
                        )
                );
                dismissLoadingView();
            } else {
                episodeList = result;
                podcastAdapter.setData(episodeList);
                showEmptyView(cview, false, null);
                dismissLoadingView();
            }
        }
    }

    /**
     * Opens a detail page for the tapped episode, looked up by position in the adapter's list;
     * null entries are ignored.
     */
    class PodcastClickListener implements BaseStationAdapter.OnItemActionListener {

        @Override
        public void onItemAction(int position, List items) {
            PodcastInfo podcastInfo = (PodcastInfo) items.get(position);
            if (podcastInfo == null) return;
            JalsaLinPodcastDetail podcastDetailFrag = new JalsaLinPodcastDetail();
            podcastDetailFrag.setPodcastInfo(podcastInfo);
            FragmentNavigator.replaceFragment(JalsaLinPodcasts.this, podcastDetailFrag, true);
        }
    }

}

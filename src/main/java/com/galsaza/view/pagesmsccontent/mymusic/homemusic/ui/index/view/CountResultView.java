/*
 * Shows a summary of an index result as a two-column grid of four category cards, each with an
 * icon, a count and a title, under a title line and above a row of actions. onInitView sets the
 * default title and attaches a ResultAdapter to the grid. setResult then turns an IndexResult into
 * four ResultCategory items and hands them to the adapter, whose convert fills each card. The
 * setters return the view itself so calls can be chained, and setResult relies on onInitView
 * having run first, because that is where the adapter is created.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.utils.ResourceUtils;
import com.zentalia.wiimu.common.utils.RecyclerViewHelper;
import com.zentalia.wiimu.common.widget.XCustomView;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.databinding.LayoutIndexCountResultBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult;

import java.util.Arrays;
import java.util.List;

import decoration.SpacingFactory;

public class CountResultView extends XCustomView<LayoutIndexCountResultBinding> {
    /**
     * Pairs one category's icon resource and label with the number shown on its card.
     */
    static class ResultCategory {
        /**
         * These four instances hold the icon and title of each category; fromResult builds new
         * instances from them, so lists it returned earlier keep their counts.
         */
        private static final ResultCategory SONG = new ResultCategory(R.drawable.ic_index_result_song, "Songs");
        private static final ResultCategory ALBUM = new ResultCategory(R.drawable.ic_index_result_album, "Albums");
        private static final ResultCategory ARTIST = new ResultCategory(R.drawable.ic_index_result_artist, "Artists");
        private static final ResultCategory PLAYLIST = new ResultCategory(R.drawable.ic_index_result_playlist, "Playlists");

        private final int iconRes;
        private final String title;

        /**
         * This is the only field that changes after construction; setCount returns this so it can
         * be chained.
         */
        private int count;

        /**
         * Starts the count at zero; the four template instances above are built this way.
         */
        public ResultCategory(int iconRes, String title) {
            this(iconRes, title, 0);
        }

        public ResultCategory(int iconRes, String title, int count) {
            this.iconRes = iconRes;
            this.title = title;
            this.count = count;
        }

        // New category instances are built with the counts of the given result
        public static List fromResult(IndexResult result) {
            // The list order fixes the layout: with two columns, songs and albums fill the first
            // row and artists and playlists the second. The list comes from Arrays.asList, so its
            // size is fixed at four.
            return Arrays.asList(
                    new ResultCategory(SONG.getIconRes(), SONG.getTitle(), result.songCount),
                    new ResultCategory(ALBUM.getIconRes(), ALBUM.getTitle(), result.albumCount),
                    new ResultCategory(ARTIST.getIconRes(), ARTIST.getTitle(), result.artistCount),
                    new ResultCategory(PLAYLIST.getIconRes(), PLAYLIST.getTitle(), result.playlistCount)
            );
        }

        public int getCount() {
            return count;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public ResultCategory setCount(int count) {
            this.count = count;
            return this;
        }
    }

    /**
     * Binds each ResultCategory to one card inflated from item_index_result.
     */
    static class ResultAdapter extends BaseQuickAdapter<ResultCategory, BaseViewHolder> {
        public ResultAdapter() {
            super(R.layout.item_index_result);
        }

        @Override
        protected void convert(BaseViewHolder holder, ResultCategory item) {
            bindItem(holder, item);
        }

        /**
         * The count is written as plain decimal text, so a count of 1234 shows as "1234" with no
         * grouping.
         */
        protected void bindItem(BaseViewHolder holder, ResultCategory item) {
            holder
                    .setImageResource(com.youth.banner.R.id.icon, item.getIconRes())
                    .setText(R.id.count, String.valueOf(item.getCount()))
                    .setText(com.youth.banner.R.id.title, item.getTitle());
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Tablet adaptation runs once per created holder, on its rootContainer, and not again
            // when the holder is rebound to another item.
            final BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
            TabletUtils.setViewAdaptive(holder.getView(R.id.rootContainer));
            return holder;
        }
    }

    private ResultAdapter mAdapter;

    /**
     * Each shorter constructor fills in the missing arguments: null attributes, 0 for the style
     * attribute and -1 for the style resource.
     */
    public CountResultView(Context context) {
        this(context, null);
    }

    public CountResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public CountResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onInitView(LayoutIndexCountResultBinding vb) {
        // The title starts as the localized statistics heading; setResultTitle can replace it
        // later.
        setResultTitle(IndexClient.LocalizedStrings.statisticsTitle);

        mAdapter = new ResultAdapter();
        // Two columns plus spacing built for two columns from the width_17 dimension, so the four
        // cards form a 2 by 2 grid.
        RecyclerViewHelper.attach(vb.rv, mAdapter)
                .setColumns(2)
                .addSpacing(SpacingFactory.createSpacing(getContext(), 2, (int) ResourceUtils.getDimension2(R.dimen.width_17)));
    }

    /**
     * Passes true as the canceled flag.
     */
    public CountResultView setOtherAction(String text, View.OnClickListener l) {
        return setOtherAction(text, true, l);
    }

    public CountResultView setOtherAction(String text, boolean canceled, View.OnClickListener l) {
        getViewBinding().actions.setOther(text, canceled, l);
        return this;
    }

    public CountResultView setRecommendAction(String text, View.OnClickListener l) {
        getViewBinding().actions.setRecommend(text, l);
        return this;
    }

    /**
     * Replaces the whole list on each call; the counts come straight from the result's four count
     * fields.
     */
    public CountResultView setResult(IndexResult result) {
        mAdapter.setList(ResultCategory.fromResult(result));
        return this;
    }

    public CountResultView setResultTitle(String title) {
        getViewBinding().resultTitle.setText(title);
        return this;
    }
}

/*
 * Binds one section of a browse page: a header title, an inner RecyclerView of the section's
 * items, and an optional more button. The header's layout type picks the layout. "Browse" and
 * "Video" become a grid with one span per tablet column, and any other type becomes a horizontal
 * strip. Grid sections are cut to six items and show the more button, which opens an index page
 * with the full list. Inner rows come from a PlayListAdapter built with CalmRadioHolderFactory and
 * the same fragment, so nested holders navigate from this host fragment.
 */
package elmetec.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.bean.ElmeTecHeader;
import com.zentalia.lpmscalmradioui.page.FragElmeTecIndex;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;

import v4.AppContext;

import amazon.adapter.PlayListAdapter;

import app.res.groupB.Ids;
import res.Strings;

import factory.CalmRadioHolderFactory;

import java.util.ArrayList;
import java.util.List;

import base.BaseViewHolder2;

public class ElmeTecGroupHolder extends BaseViewHolder2
{
    private Fragment fragment;
    private TextView headerTitle;
    private TextView moreButton;
    private RecyclerView recyclerView;

    public ElmeTecGroupHolder(Fragment fragment, View view)
    {
        super(view);
        this.fragment = fragment;

        headerTitle = view.findViewById(Ids.group_title);
        recyclerView = view.findViewById(Ids.group_list);
        moreButton = view.findViewById(Ids.group_more);
    }

    private void onMoreClick(LPPlayMusicList musicList, View view)
    {
        FragElmeTecIndex fragElmeTecIndex = new FragElmeTecIndex();
        fragElmeTecIndex.setPlaylist(musicList);
        FragmentNavigator.replaceFragment(fragment, fragElmeTecIndex, true);
    }

    @Override
    public void bind(LPPlayMusicList playMusicList, int position)
    {
        if (playMusicList == null)
        {
            return;
        }
        // Assumes the header is a ElmeTecHeader; a null header leaves the section unbound.
        ElmeTecHeader header = (ElmeTecHeader) playMusicList.getHeader();
        if (header == null)
            return;
        headerTitle.setText(header.getHeadTitle());
        // The adapter gets a one-element list holding the whole section as a single
        // LPPlayMusicList, not the individual items.
        List playLists = new ArrayList<>();
        // equalsIgnoreCase is called on the literals, so a null layout type yields false and the
        // strip layout instead of throwing.
        boolean isGridLayout = "Browse".equalsIgnoreCase(header.getLayoutType()) || "Video".equalsIgnoreCase(header.getLayoutType());
        // grid sections show at most six items here, the rest behind the more button
        if (isGridLayout && playMusicList.getList() != null && playMusicList.getList().size() > 6)
        {
            // The copy keeps the header and account but only items 0 to 5; a section of 10 items
            // shows 6 here. subList is a view backed by the original list, not a separate copy.
            LPPlayMusicList newPlayList = new LPPlayMusicList();
            newPlayList.setHeader(header);
            newPlayList.setAccount(playMusicList.getAccount());
            newPlayList.setList(playMusicList.getList().subList(0, 6));
            playLists.add(newPlayList);
        } else
            playLists.add(playMusicList);

        // The adapter receives the same layout type string that decides the layout manager below.
        PlayListAdapter playListAdapter = new PlayListAdapter(new CalmRadioHolderFactory(fragment), header.getLayoutType());
        RecyclerView.LayoutManager layoutManager;
        // The grid span equals the tablet column count, so each row of the grid holds one item per
        // column.
        if (isGridLayout)
            layoutManager = new GridLayoutManager(AppContext.context, TabletUtils.getColumnCount());
        else
            layoutManager = new LinearLayoutManager(AppContext.context, LinearLayoutManager.HORIZONTAL, false);
        // A new layout manager and adapter are made on every bind, so a recycled section view
        // drops its previous inner state.
        recyclerView.setLayoutManager(layoutManager);
        playListAdapter.setItems(playLists);
        recyclerView.setAdapter(playListAdapter);
        // The more button shows for every grid section, including those with six or fewer items.
        if (isGridLayout)
        {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setText(AppContext.getString(Strings.more));
            // The untrimmed playMusicList is captured here, so the index page gets every item, not
            // just the six shown.
            moreButton.setOnClickListener(view -> onMoreClick(playMusicList, view));
        } else
            moreButton.setVisibility(View.GONE);
    }

}

/*
 * Binds one section of a TuneIn page to a row holding its own RecyclerView. The header supplies
 * the title, the see-all link and the orientation, and the section itself goes to a fresh
 * TuneInAdapter built on ViewFactory. A see-all tap opens the section's navigation URL as a
 * FragTuneInIndex page in place of the current fragment.
 */
package tiles;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstuneinui.page.FragTuneInIndex;

import java.util.Collections;

import app.fragment.view.ViewFactory;
import app.res.groupB.StringIds;
import base.BaseViewHolder2;
import res.ViewIds;
import ui.tunein.TuneInAdapter;
import v4.AppContext;

/**
 * One section of a TuneIn page with several lists: its title, its items in a nested list
 * (horizontal for a gallery, else vertical), and, when the section has a page of its own, a link
 * that opens it.
 */
public class MixedViewTileHolder extends BaseViewHolder2 {
    private final Fragment fragment;
    private final TextView titleView;
    private final TextView moreView;
    private final RecyclerView recyclerView;

    public MixedViewTileHolder(Fragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        titleView = itemView.findViewById(ViewIds.headerTitle);
        moreView = itemView.findViewById(ViewIds.headerSeeAll);
        recyclerView = itemView.findViewById(ViewIds.headerList);
    }

    @Override
    public void bind(LPPlayMusicList list, int position) {
        if (list == null) return;
        TuneInHeader header = list.getHeader() instanceof TuneInHeader ? (TuneInHeader) list.getHeader() : null;
        String title = header != null ? header.getHeadTitle() : null;
        if (titleView != null) titleView.setText(title);
        String url = header != null ? header.getContainerNavigationUrl() : null;
        if (moreView != null) {
            // With no navigation URL the link is hidden, so a recycled row does not show the
            // previous section's link.
            if (TextUtils.isEmpty(url)) {
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
                moreView.setText(AppContext.getString(StringIds.seeAll));
                // The page title falls back to the section title when the header gives none. Both
                // it and url are captured now for use on tap.
                String pageTitle = TextUtils.isEmpty(header.getContainerNavigationTitle()) ? title : header.getContainerNavigationTitle();
                moreView.setOnClickListener(v -> {
                    FragTuneInIndex index = new FragTuneInIndex();
                    index.setTitleAndUrl(pageTitle, url);
                    FragmentNavigator.replaceFragment(fragment, index, true);
                });
            }
        }
        // Without a TuneIn header the nested list is not set up and keeps whatever it had.
        if (recyclerView != null && header != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            // Only a layout named "Gallery", in any letter case, scrolls sideways; any other
            // value, including null, stacks the items vertically.
            layoutManager.setOrientation("Gallery".equalsIgnoreCase(header.getLayout())
                    ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
            // A new adapter and layout manager are built on each bind, and the adapter gets this
            // section alone, wrapped in a one-element list.
            TuneInAdapter adapter = new TuneInAdapter(new ViewFactory(fragment));
            adapter.setData(Collections.singletonList(list), false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }
}

/*
 * Lists up to the first 200 entries of the "Recently played" directory, skipping entries whose
 * source is among the local music items. A date header item is inserted before each run of entries
 * that share a day. Headers are plain ContentBeans whose createTime carries the formatted label:
 * Today, Yesterday, or weekday, month, day and year. The RecentlyPlayedAdapter is wrapped in a
 * HeaderAdapter that is attached to an LPRecyclerView with pull-refresh and load-more turned off,
 * so every redraw goes through headerAdapter. onCreateView runs initView, bindSlots and initUtils
 * in that order. Notification types 8 or 9 reload the list, and type 7 and media changes only
 * redraw it.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.observer.LPMSNotification;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.DirectoryDetailsBean;
import com.galsaza.model.local_music.LocalMusicHelper;

import k7.HeaderAdapter;
import config.ThemeColors;
import favorite.RecentlyPlayedAdapter;
import analytics.Analytics;
import p9.ThreadUtils2;
import v4.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragRecentlyPlayed extends FragFavoriteBase {
    private final String TAG = "FragLikeSongsList";

    private View header;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    private LPRecyclerView recyclerView;
    private RecentlyPlayedAdapter adapter;
    private HeaderAdapter headerAdapter;
    /**
     * Created lazily on the first formatDate call and reused afterwards. The pattern expects a
     * colon before the milliseconds.
     */
    private SimpleDateFormat dateFormat;

    private RelativeLayout emptyLayout;


    private boolean editMode = false;

    public FragRecentlyPlayed() {
    }

    /**
     * Returns "" for an empty input or for a string the pattern cannot parse. A parse failure is
     * logged rather than thrown.
     */
    private String formatDate(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
            }
            Date date = dateFormat.parse(dateString);

            Date currentDate = new Date();

            // The deprecated Date getters read local time. "Yesterday" needs the same year and
            // month and a day one lower, so an entry on day 14 viewed on day 15 of the same month
            // gets it. Otherwise the full form is used.
            if (date.getYear() == currentDate.getYear() && date.getMonth() == currentDate.getMonth()) {
                if (date.getDate() == currentDate.getDate()) {
                    return ResourceUtils.getString("NewFavorite_Today");
                } else if (date.getDate() + 1 == currentDate.getDate()) {
                    return ResourceUtils.getString("NewFavorite_Yesterday");
                }
            }


            // Each part is formatted separately with String.format, giving an abbreviated weekday,
            // an abbreviated month, the unpadded day of month and a four-digit year in the default
            // locale, joined as "weekday, month day, year".
            StringBuilder builder = new StringBuilder(String.format("%ta", date));

            builder.append(", ");
            builder.append(String.format("%tb", date));
            builder.append(" ");
            builder.append(String.format("%te", date));
            builder.append(", ");
            builder.append(String.format("%tY", date));

            return builder.toString();

        } catch (Exception e) {
            LogUtils.log("MUZO-UI", "formatData error = " + e.getMessage());
            e.printStackTrace();
        }

        return "";
    }


    // Day part (yyyy-MM-dd) of a create time, used to group items by date
    private String dateKey(String dateString) {
        // A string of exactly 10 characters or fewer yields "", so such entries get no header of
        // their own.
        if (!TextUtils.isEmpty(dateString) && dateString.length() > 10) {
            return dateString.substring(0, 10);
        } else {
            return "";
        }
    }

    private void onBackClick(View view) {
        FragmentNavigator.popBackStack(this.getParentFragment());
    }

    /**
     * Same Edit/Done label flip as the see-all page. The new flag goes to adapter.setReadOnly, and
     * the redraw goes through headerAdapter because that is the adapter attached to the list.
     */
    private void onEditClick(View view) {
        if (editMode) {
            moreButton.setText(ResourceUtils.getString("mymusic_Edit"));
        } else {
            moreButton.setText(ResourceUtils.getString("mymusic_Done"));
        }
        editMode = !editMode;
        adapter.setReadOnly(editMode);
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindSlots() {
        // 返回
        backButton.setOnClickListener(this::onBackClick);

        moreButton.setOnClickListener(this::onEditClick);

        // "More" on an entry opens it, and a tap on the entry plays it.
        adapter.setListener(new RecentlyPlayedAdapter.OnItemActionListener() {
            @Override
            public void onMoreClick(ContentBean bean) {
                openItem(bean);
            }

            @Override
            public void onItemClick(ContentBean bean) {
                playItem(bean);
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        loadData();
    }

    /**
     * Used for type 7 notifications and redraws without reloading. It does nothing before initView
     * has created headerAdapter.
     */
    private void refreshAdapter() {
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for the queue, track-source and metadata changes. It redraws through headerAdapter in
     * the same way.
     */
    private void refreshAdapterForMedia() {
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        header = cview.findViewById(R.id.vheader);
        header.setBackground(null);

        backButton = header.findViewById(R.id.vback);
        titleView = header.findViewById(R.id.vtitle);
        moreButton = header.findViewById(R.id.vmore);

        ImageView iconView = cview.findViewById(R.id.menu_content_fav_nomsg_icon);
        TextView mainTipsView = cview.findViewById(R.id.menu_content_fav_nomsg_main_tips);
        TextView subTipsView = cview.findViewById(R.id.menu_content_fav_nomsg_sub_tips);

        iconView.setImageResource(R.drawable.icon_menu_recently_no_music);
        mainTipsView.setText(ResourceUtils.getString("NewFavorite_Nothing_here_yet"));
        subTipsView.setText(ResourceUtils.getString("NewFavorite_Music_you_listen_will_appear_here"));

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackground(null);
        // The Edit label uses the theme's selected-text colour rather than a colour resource.
        moreButton.setTextColor(ThemeColors.selectedTextColor);
        moreButton.setText(ResourceUtils.getString("mymusic_Edit"));

        titleView.setText(ResourceUtils.getString("NewFavorite_Recently_played"));

        recyclerView = cview.findViewById(R.id.rv_fav);
        emptyLayout = cview.findViewById(R.id.menu_content_fav_nomsg);

        adapter = new RecentlyPlayedAdapter();
        // Only the wrapper is given to the recycler, so change notifications must go to
        // headerAdapter and not to adapter.
        headerAdapter = new HeaderAdapter(adapter);

        LinearLayoutManager mRecyLayoutManager = new LinearLayoutManager(AppContext.context);
        recyclerView.setLayoutManager(mRecyLayoutManager);
        recyclerView.setAdapter(headerAdapter);
        // Both features are turned off, so the list shows exactly what loadData built.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses cview across calls and detaches it from any previous parent. The adapters are
        // rebuilt on every call.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_recently_played, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void refreshUI(LPMSNotification notification) {
        if (notification == null) {
            return;
        }
        // Types 8 and 9 rebuild the list, type 7 only redraws it, and other types are ignored.
        if (8 == notification.getType()
                || 9 == notification.getType()) {
            ThreadUtils2.runOnUiThread(this::loadData);

        } else if (7 == notification.getType()) {
            ThreadUtils2.runOnUiThread(this::refreshAdapter);
        }
    }

    @Override
    public void updateMediaInfo(LPNotification notification) {
        if (notification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED
                || notification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED
                || notification.getType() == LPNotificationType.META_DATA_CHANGED) {
            ThreadUtils2.runOnUiThread(this::refreshAdapterForMedia);
        }
    }

    private void loadData() {
        // Loaded on every reload and used only to filter out entries whose source appears in it.
        List localSources = LocalMusicHelper.loadMenuItems(AppContext.context);

        DirectoryDetailsBean category = Analytics.getInstance().getDirectory("Recently played");
        List<ContentBean> contents = new ArrayList<>();
        if (category != null && category.getItems() != null) {
            // The cap counts raw directory entries before filtering. With 250 entries, 10 of them
            // local and all within the first 200, the list shows 190 items plus their headers.
            int maxCount = 200; // 最多允许200条
            if (category.getItems().size() < maxCount) {
                maxCount = category.getItems().size();
            }
            // Holds the day of the last header added. Since only a change of day adds a header, a
            // day that shows up again later gets a second header. Keys A, A, B give header A,
            // item, item, header B, item.
            String lastDate = "";

            for (int i = 0; i < maxCount; i++) {
                ContentBean bean = category.getItems().get(i);
                if (bean != null && !LocalMusicHelper.containsSource(bean.getSource(), localSources)) {
                    String key = dateKey(bean.getCreateTime());
                    // Entries with no usable day key are added without a header and leave lastDate
                    // unchanged.
                    if (!TextUtils.isEmpty(key) && !key.equals(lastDate)) {
                        ContentBean headerBean = new ContentBean();
                        // The header's label comes from formatDate and is empty if parsing fails,
                        // even though the day key itself was found.
                        headerBean.setCreateTime(formatDate(bean.getCreateTime()));
                        contents.add(headerBean);
                        lastDate = key;
                    }
                    contents.add(bean);
                }
            }
        }

        // adapter and headerAdapter are created together in initView, so checking one covers the
        // other.
        if (adapter != null) {
            adapter.setItems(contents);
            headerAdapter.notifyDataSetChanged();
        }

        if (emptyLayout != null) {
            // Headers are added only together with an item, so the list is empty exactly when no
            // entry survived filtering.
            emptyLayout.setVisibility(contents.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Batch-edit screen over a song list passed in under "recently_list", with a list type read from
 * "recently_key". Each AlbumInfo is wrapped in a RecentlyMgtInfo row with a checked flag. Row taps
 * and the adapter's check-icon callback both toggle that flag, and updateSelectionUi then
 * recomputes the title, the select-all label and the button states from the checked count. Remove
 * drops checked songs from the list (and, for list type 0, passes each to AlbumUtils.updateAlbum),
 * then rebuilds every row unchecked. Add to playlist hands the checked rows to
 * TabAdd2PlayListMgtActivity. onScroll records which rows are on screen and their views, so
 * refreshCheckedIcons can set icons directly.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.RecentlyMgtAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.utils.AlbumUtils;

import app.resources3.ResourceUtils;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class TabMusicRecentlyMgtActivity extends Activity implements AbsListView.OnScrollListener, PageViewInitializer {
    private TextView selectAllView = null;
    private TextView titleView = null;
    private TextView finishView = null;
    private TextView emptyView = null;
    private ListView listView = null;
    private Button removeButton = null;
    private Button downloadButton = null;
    private Button addToPlaylistButton = null;

    View headerView;
    RelativeLayout contentLayout;
    private RelativeLayout bottomLayout;
    RecentlyMgtAdapter adapter = null;
    /**
     * One RecentlyMgtInfo per recentlyList entry, in the same order, after each rebuildItems.
     */
    List items = null;
    /**
     * AlbumInfo objects from the intent. removeCheckedItems removes entries from this list itself.
     */
    List recentlyList = null;

    /**
     * True when every row is checked. The select-all button flips it.
     */
    private boolean allSelected = false;
    /**
     * Defaults to 0 when the extra is absent. Only type 0 passes removed songs to
     * AlbumUtils.updateAlbum.
     */
    private int listType = 0;

    private Resources resources = null;

    /**
     * initViews must come before bindListeners, because the adapter that bindListeners registers a
     * listener on is created there. setupTheme runs last, so its text colors override those set
     * during initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabmusic_recentlymgt);
        initViews();
        bindListeners();

        setupTheme();
    }

    /**
     * The add-to-playlist click clears the checked flags before opening the other screen, so icons
     * and title are redrawn on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshCheckedIcons();
        updateSelectionUi();
    }

    /**
     * Clears the on-screen flag on every row, then marks the visible window. Example:
     * firstVisibleItem 3 and visibleItemCount 4 gives rows 3 to 6 the child views 0 to 3.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (int i = 0; i < items.size(); ++i) {
            ((RecentlyMgtInfo)items.get(i)).setVisibleItem(false);
        }

        for (int i = 0; i < visibleItemCount; ++i) {
            View v = view.getChildAt(i);
            ((RecentlyMgtInfo)items.get(firstVisibleItem + i)).setItemView(v);
            ((RecentlyMgtInfo)items.get(firstVisibleItem + i)).setVisibleItem(true);
        }

        refreshCheckedIcons();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void setAllChecked(boolean isChecked) {
        for (RecentlyMgtInfo item : (List<RecentlyMgtInfo>)items) {
            if (true == isChecked) {
                item.setChecked(true);
            }
            else {
                item.setChecked(false);
            }
        }
    }

    /**
     * Stops at the first null row. A checked row is matched by reference against recentlyList,
     * which works because rebuildItems wraps those same AlbumInfo objects. Example: three songs
     * with rows 0 and 2 checked leave only song 1, as one unchecked row.
     */
    private void removeCheckedItems() {
        int cnt = items.size();
        for (int i = 0; i < cnt; ++i) {
            if (null == items.get(i)) {
                break;
            }

            RecentlyMgtInfo info = (RecentlyMgtInfo)items.get(i);
            if (info.getChecked()) {
                // Removing from recentlyList here is safe for this loop, because items stays
                // unchanged until rebuildItems runs.
                for (int k = 0; k < recentlyList.size(); ++k) {
                    AlbumInfo albumInfo = (AlbumInfo)recentlyList.get(k);
                    if (info.getAlbumInfo() == albumInfo) {
                        recentlyList.remove(albumInfo);
                        break;
                    }
                }
                if (0 == listType) {
                    AlbumUtils.updateAlbum(info.getAlbumInfo());
                }
            }
        }
        // The rebuild drops every checked flag, so after a removal no row is selected.
        rebuildItems();
        updateEmptyView();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from recentlyList, each unchecked. The lists stay aligned, so a row's
     * position is its song's position.
     */
    private void rebuildItems() {
        if (null == items) {
            return;
        }
        items.clear();
        for (AlbumInfo albumInfo : (List<AlbumInfo>) recentlyList) {
            RecentlyMgtInfo info = new RecentlyMgtInfo();
            info.setAlbumInfo(albumInfo);
            info.setChecked(false);
            items.add(info);
        }
    }

    /**
     * Only rows flagged as on screen have a stored view to update. notifyDataSetChanged then has
     * the adapter redraw the rest.
     */
    private void refreshCheckedIcons() {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (RecentlyMgtInfo item : (List<RecentlyMgtInfo>)items) {
            if (item.getVisibleItem()) {
                View v = item.getItemView();
                ImageView ivCheck = (ImageView)v.findViewById(R.id.item_checkedImg);
                if ( true == item.getChecked() ) {
                    ivCheck.setImageResource(R.drawable.icon_music_checked_pressed);
                }
                else {
                    ivCheck.setImageResource(R.drawable.icon_music_checked);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: 0 checked gives the uppercase batch title and disabled buttons. 1 uses the singular
     * "Song" text. All 5 of 5 checked sets allSelected and shows the "Not all" label.
     */
    private void updateSelectionUi() {
        int checkedCount = 0;
        for (RecentlyMgtInfo item : (List<RecentlyMgtInfo>)items) {
            if (item.getChecked()) {
                ++checkedCount;
            }
        }

        // The nonzero check stops an empty list from counting as fully selected.
        if (checkedCount >= items.size() && checkedCount != 0) {
            allSelected = true;
            selectAllView.setText(ResourceUtils.getString("mymusic_Not_all"));
        }
        else {
            allSelected = false;
            selectAllView.setText(ResourceUtils.getString("mymusic_All"));
        }

        // Buttons are enabled first and disabled again only for zero, so they end disabled exactly
        // when nothing is checked.
        setButtonsEnabled(true);

        if (checkedCount == 0) {
            titleView.setText(ResourceUtils.getString("mymusic_batch_operation").toUpperCase());
            setButtonsEnabled(false);
        }
        else if (checkedCount == 1) {
            titleView.setText(ResourceUtils.getString("mymusic_Select_") + checkedCount + " " + ResourceUtils.getString("mymusic__Song") );
        }
        else if (checkedCount > 1) {
            titleView.setText(ResourceUtils.getString("mymusic_Select_") + checkedCount + " " + ResourceUtils.getString("mymusic__Songs") );
        }
    }

    /**
     * Enabled buttons get full alpha and normal text colors. Disabled ones get alpha 120 and faded
     * text. When themeColorsEnabled is set, theme colors and tinted icons replace the defaults,
     * which is why they are applied after them.
     */
    @SuppressWarnings("deprecation")
    private void setButtonsEnabled(boolean enabled) {
        if (enabled) {
            removeButton.setEnabled(true);
            addToPlaylistButton.setEnabled(true);

            removeButton.getBackground().setAlpha(255);
            removeButton.setTextColor(getResources().getColorStateList(R.color.color_icon_music_remove));
			if (AppConfig.themeColorsEnabled) {
				ColorStateList c = ResourceUtils.createColorStateList(
						ThemeColors.progressColor,
						ThemeColors.seekBarColor);
				if (c != null) {
					removeButton.setTextColor(c);
				}
			}
            addToPlaylistButton.getBackground().setAlpha(255);
            addToPlaylistButton.setTextColor(getResources().getColorStateList(R.color.color_icon_music_mgt));
			if (AppConfig.themeColorsEnabled) {
				ColorStateList c = ResourceUtils.createColorStateList(
						ThemeColors.progressColor,
						ThemeColors.seekBarColor);
				if (c != null) {
					addToPlaylistButton.setTextColor(c);
				}
			}

            if(AppConfig.themeColorsEnabled) {
                Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_remove);
                d = ResourceUtils.wrapDrawable(d);
                int selectdColor = ThemeColors.selectedTextColor;
                ColorStateList c = ResourceUtils.createColorStateList(selectdColor, selectdColor);
                if (c != null) {
                    d = ResourceUtils.tintDrawable(d, c);
                }
                if (d != null && removeButton != null) {
                    removeButton.setBackground(d);
                }

                d = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_music_mgt);
                d = ResourceUtils.wrapDrawable(d);
                selectdColor = ThemeColors.selectedTextColor;
                c = ResourceUtils.createColorStateList(selectdColor, selectdColor);
                if (c != null) {
                    d = ResourceUtils.tintDrawable(d, c);
                }
                if (d != null && addToPlaylistButton != null) {
                    addToPlaylistButton.setBackground(d);
                }
            }
        }
        else {
            removeButton.setEnabled(false);
            addToPlaylistButton.setEnabled(false);

            removeButton.getBackground().setAlpha(120);
            removeButton.setTextColor(Color.argb(120, 255, 0, 0));
            addToPlaylistButton.getBackground().setAlpha(120);
			if (AppConfig.themeColorsEnabled) {
				removeButton.setTextColor(ThemeColors.hintTextColor);
			}
            addToPlaylistButton.setTextColor(Color.argb(120, 0, 0, 0));
			if (AppConfig.themeColorsEnabled) {
				addToPlaylistButton.setTextColor(ThemeColors.hintTextColor);
			}

            if(AppConfig.themeColorsEnabled) {
                int c = ThemeColors.hintTextColor;
                Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.icon_recently_remove);
                d = ResourceUtils.getTintedDrawable(WAApplication.instance, d, c);
                if (d != null && removeButton != null) {
                    removeButton.setBackground(d);
                }
                d = WAApplication.instance.getResources().getDrawable(R.drawable.icon_music_mgt);
                d = ResourceUtils.getTintedDrawable(WAApplication.instance, d, c);
                if (d != null && addToPlaylistButton != null) {
                    addToPlaylistButton.setBackground(d);
                }
            }
        }
    }

    /**
     * Shows the empty label when no rows remain, for example after every song has been removed.
     */
    private void updateEmptyView() {
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after initPageView, so the surface color set here replaces the color state list given
     * there to the select-all and finish labels.
     */
    private void applyThemeColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        titleView.setTextColor(ThemeColors.surfaceColor);
        selectAllView.setTextColor(ThemeColors.surfaceColor);
        finishView.setTextColor(ThemeColors.surfaceColor);
		if (AppConfig.themeColorsEnabled) {
			bottomLayout.setBackgroundColor(Color.TRANSPARENT);
		}
    }

    public void bindListeners() {
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and applies it to every row. Example: with 3 of 5 rows checked,
                // allSelected is false, so a tap checks all 5.
                allSelected = !allSelected;
                setAllChecked(allSelected);
                refreshCheckedIcons();
                updateSelectionUi();
            }
        });
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving restores the menu bar and notifies the fragment before closing.
                MenuSlideModel.getInstance().getMenuBar().setVisible(true);
				MenuSlideModel.getInstance().notifyFragmentHide();
                TabMusicRecentlyMgtActivity.this.finish();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCheckedItems();
                updateSelectionUi();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked rows are collected and their flags cleared at the same time. onResume
                // redraws the icons on return.
                List selectedItems = new ArrayList();
                for (RecentlyMgtInfo info : (List<RecentlyMgtInfo>)items) {
                    if (info.getChecked()) {
                        selectedItems.add(info);
                        info.setChecked(false);
                    }
                }
                Intent intent = new Intent(TabMusicRecentlyMgtActivity.this, TabAdd2PlayListMgtActivity.class);
                // Passed as an ArrayList so it travels as a Serializable extra under the key that
                // TabAdd2PlayListMgtActivity reads.
                intent.putExtra("ADD_TO_PLAYLIST", (ArrayList)selectedItems);
                TabMusicRecentlyMgtActivity.this.startActivity(intent);
            }
        });
        // Toggles the row's flag and sets its icon on the tapped view directly, then recounts the
        // selection.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView ivCheck = (ImageView)view.findViewById(R.id.item_checkedImg);
                if ( true == ((RecentlyMgtInfo)items.get(position)).getChecked() ) {
                    ivCheck.setImageResource(R.drawable.icon_music_checked);
                    ((RecentlyMgtInfo)items.get(position)).setChecked(false);
                }
                else {
                    ivCheck.setImageResource(R.drawable.icon_music_checked_pressed);
                    ((RecentlyMgtInfo)items.get(position)).setChecked(true);
                }
                updateSelectionUi();
            }
        });
        // Same toggle as a row tap, for taps on the check icon, which the adapter reports with the
        // icon view.
        adapter.setOnItemCheckListener(new RecentlyMgtAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(int position, ImageView ivCheck) {
                if ( true == ((RecentlyMgtInfo)items.get(position)).getChecked() ) {
                    ivCheck.setImageResource(R.drawable.icon_music_checked);
                    ((RecentlyMgtInfo)items.get(position)).setChecked(false);
                }
                else {
                    ivCheck.setImageResource(R.drawable.icon_music_checked_pressed);
                    ((RecentlyMgtInfo)items.get(position)).setChecked(true);
                }
                updateSelectionUi();
            }
        });
    }

    public void setupTheme() {
		applyThemeColors();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        contentLayout = this.findViewById(R.id.vcontent);
        bottomLayout = (RelativeLayout)this.findViewById(R.id.vbottomlayout);
        headerView = this.findViewById(R.id.vheader);
        // The header's back slot serves as the select-all control and the more slot serves as the
        // finish control.
        selectAllView = (TextView)this.findViewById(R.id.vback);
        titleView = (TextView)this.findViewById(R.id.vtitle);
        finishView = (TextView)this.findViewById(R.id.vmore);
        emptyView = (TextView)this.findViewById(R.id.vempty_lable);
        listView = (ListView)this.findViewById(R.id.vlist);

        removeButton = (Button)this.findViewById(R.id.vbtnremove);
        downloadButton = (Button)this.findViewById(R.id.vbtndownload);
        addToPlaylistButton = (Button)this.findViewById(R.id.vbtnadded);

        emptyView.setText(ResourceUtils.getString("mymusic_No_song"));
        finishView.setText(ResourceUtils.getString("mymusic_Finish"));
        finishView.setVisibility(View.VISIBLE);
        selectAllView.setVisibility(View.VISIBLE);
        removeButton.setText(ResourceUtils.getString("mymusic_Remove"));
        addToPlaylistButton.setText(ResourceUtils.getString("mymusic_Add_to_playlist"));
        titleView.setText(ResourceUtils.getString("mymusic_batch_operation").toUpperCase());

        items = new ArrayList();
        recentlyList = (List)getIntent().getSerializableExtra("recently_list");
        listType = getIntent().getIntExtra("recently_key", 0);

        initPageView(contentLayout);

        // No row is checked yet, so the buttons start disabled.
        setButtonsEnabled(false);

        // Rows must exist before the adapter is given them. updateEmptyView reads the rebuilt
        // count.
        rebuildItems();
        updateEmptyView();

        adapter = new RecentlyMgtAdapter(this);
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    /**
     * Gives the select-all and finish labels a title/hint color state list, a fixed minimum width
     * for select-all, and no background.
     */
    @Override
    public void initPageView(View v) {
        PageThemer pageThemer = new PageThemer();
        pageThemer.initPageView(v);

		{
			ColorStateList c = ResourceUtils.createColorStateList(
					ThemeColors.titleTextColor,
					ThemeColors.hintTextColor);
			if (c != null) {
				selectAllView.setTextColor(c);
				finishView.setTextColor(c);
			}
		}

        selectAllView.setMinWidth(resources.getDimensionPixelOffset(R.dimen.width_60));
        selectAllView.setGravity(Gravity.CENTER);

		selectAllView.setBackground(null);
		finishView.setBackground(null);
    }
}

/*
 * Builds the favorites home page: up to four horizontal rows (recently played, liked songs,
 * playlists, stations), each filled from the Analytics directory of the same name, and an
 * empty-state layout when none of them has items. onCreateView runs initView, which finds the
 * views, sets the titles and creates one FavoriteGridAdapter and layout manager per row. bindSlots
 * then wires the see-all links and each row's item actions, and initUtils applies status-bar
 * padding and calls loadFavorites. See-all links push either a playlist page or a
 * FragFavoriteSeeAll for that section into the favorites container. Type 6 notifications reload
 * every row, and queue, track-source or metadata changes redraw the liked, recent and station
 * rows.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.observer.LPMSNotification;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.DirectoryDetailsBean;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import favorite.FavoriteGridAdapter;
import analytics.Analytics;
import p9.ThreadUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows differ only in directory name, item cap, layout manager and tap behaviour. Each keeps
 * its own layout, title, recycler and adapter fields.
 */
public class FragMenuContentFavorite extends FragFavoriteBase {
	private final String TAG = "FragFavorite";

	private LinearLayout recentlyLayout;
	private TextView recentlyTitle;
	private RecyclerView recentlyRecycler;
	private FavoriteGridAdapter recentlyAdapter;

	private LinearLayout likedSongsLayout;
	private TextView likedSongsTitle;
	private RecyclerView likedSongsRecycler;
	private FavoriteGridAdapter likedSongsAdapter;

	private TextView seeAllLikedSongs;

	private LinearLayout playlistLayout;
	private TextView playlistTitle;
	private RecyclerView playlistRecycler;
	private FavoriteGridAdapter playlistAdapter;

	private TextView seeAllPlaylists;

	private LinearLayout stationLayout;
	private TextView stationTitle;
	private RecyclerView stationRecycler;
	private FavoriteGridAdapter stationAdapter;

	private TextView seeAllStations;

	private RelativeLayout emptyLayout;

	/**
	 * Kept as a field because loadFavorites changes its span count on each load, depending on how
	 * many liked songs there are.
	 */
	private GridLayoutManager likedSongsLayoutManager;

	/**
	 * Reset to true at the start of each load and cleared by any directory with items. It decides
	 * whether the empty layout is shown.
	 */
	private boolean noContent = true;

	/**
	 * After a load it holds the full, untruncated playlist directory list when that list has
	 * items, and an empty list otherwise.
	 */
	private List<ContentBean> playlists;

	public FragMenuContentFavorite() {

	}

	private void onLikedSongsClick(View view) {
		showFavoriteList("Liked songs");
	}

	private void onPlaylistsClick(View view) {
		showFavoriteList("Playlists");
	}

	private void onStationClick(View view) {
		showFavoriteList("Station");
	}

	/**
	 * Playlists go to a dedicated page. Every other section opens the see-all page with the
	 * section set before the fragment is added, so its initView sees the right name.
	 */
	private void showFavoriteList(String section) {
		if (section.equals("Playlists")) {

			FragFavoriteAllPlayList allPlayList = new FragFavoriteAllPlayList();
			FragmentNavigator.addFragment(getActivity(), R.id.vmenu_favorite_container, allPlayList,true);
		} else {
			FragFavoriteSeeAll seeAll = new FragFavoriteSeeAll();
			seeAll.setSection(section);
			FragmentNavigator.addFragment(getActivity(), R.id.vmenu_favorite_container, seeAll,true);
		}

	}


	@Override
	public void bindSlots() {
		seeAllLikedSongs.setOnClickListener(this::onLikedSongsClick);
		seeAllPlaylists.setOnClickListener(this::onPlaylistsClick);
		seeAllStations.setOnClickListener(this::onStationClick);

		// A tap on a recently played item plays that item. onPlay is left empty, so this row
		// ignores it.
		recentlyAdapter.setListener(new FavoriteGridAdapter.GridActionListener() {
			@Override
			public void onItemClick(ContentBean bean) {
				playItem(bean);
			}

			@Override
			public void onPlay(List list, int position) {

			}
		});
		// The liked-songs row reacts only to onPlay, which plays from the given list at the given
		// position under the "Favorite Songs" name.
		likedSongsAdapter.setListener(new FavoriteGridAdapter.GridActionListener() {
			@Override
			public void onItemClick(ContentBean bean) {

			}

			@Override
			public void onPlay(List list, int position) {
				playFromList(list, position, "Favorite Songs");
			}
		});

		// A tap on a playlist opens its details page in the favorites container. The bean is set
		// before the page is added.
		playlistAdapter.setListener(new FavoriteGridAdapter.GridActionListener() {
			@Override
			public void onItemClick(ContentBean bean) {
				FragFavoritePlaylistDetails page = new FragFavoritePlaylistDetails();
				page.setPlaylist(bean);
				FragmentNavigator.addFragment(getActivity(), R.id.vmenu_favorite_container, page,true);
			}

			@Override
			public void onPlay(List list, int position) {

			}
		});

		// A tap on a station plays it directly.
		stationAdapter.setListener(new FavoriteGridAdapter.GridActionListener() {
			@Override
			public void onItemClick(ContentBean bean) {
				playItem(bean);
			}

			@Override
			public void onPlay(List list, int position) {

			}
		});
	}

	@Override
	public void initUtils() {
		StatusBarUtils.setStatusBarPadding(cview, true);
		loadFavorites();
	}

	@Override
	public void initView() {
		recentlyLayout = (LinearLayout) cview.findViewById(R.id.ll_recenty_content);
		recentlyTitle = (TextView) cview.findViewById(R.id.recently_title_tv);
		recentlyTitle.setText(ResourceUtils.getString("adddevice_Recently_Played"));
		recentlyRecycler = (RecyclerView) cview.findViewById(R.id.recycler_recentplay);
		likedSongsLayout = (LinearLayout) cview.findViewById(R.id.ll_like_song_content);
		likedSongsTitle = (TextView) cview.findViewById(R.id.likesongs_title_tv);
		likedSongsTitle.setText(ResourceUtils.getString("Songs"));
		likedSongsRecycler = (RecyclerView) cview.findViewById(R.id.recycler_likesong);
		playlistLayout = (LinearLayout) cview.findViewById(R.id.ll_playlist_content);
		playlistTitle = (TextView) cview.findViewById(R.id.playlist_tv);
		playlistTitle.setText(ResourceUtils.getString("Playlists"));
		playlistRecycler = (RecyclerView) cview.findViewById(R.id.recycler_playlist);
		stationLayout = (LinearLayout) cview.findViewById(R.id.ll_station_content);
		stationTitle = (TextView) cview.findViewById(R.id.station_tv);
		stationTitle.setText(ResourceUtils.getString("Station"));
		stationRecycler = (RecyclerView) cview.findViewById(R.id.recycler_station);

		seeAllLikedSongs = (TextView) cview.findViewById(R.id.see_all_likesong);
		seeAllPlaylists = (TextView) cview.findViewById(R.id.see_all_playlist);
		seeAllStations = (TextView) cview.findViewById(R.id.see_all_station);

		// no content layout
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.menu_content_fav_nomsg);

		// like songs list init
		likedSongsLayoutManager = new GridLayoutManager(getActivity(), 3);
		likedSongsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		likedSongsRecycler.setLayoutManager(likedSongsLayoutManager);

		likedSongsAdapter = new FavoriteGridAdapter(getActivity(), 1);
		likedSongsRecycler.setAdapter(likedSongsAdapter);

		// recently list init

		LinearLayoutManager recentlyListLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		recentlyRecycler.setLayoutManager(recentlyListLayoutManager);

		recentlyAdapter = new FavoriteGridAdapter(getActivity(), 2);
		recentlyRecycler.setAdapter(recentlyAdapter);

		// playlist init

		LinearLayoutManager playlistLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		playlistRecycler.setLayoutManager(playlistLayoutManager);

		playlistAdapter = new FavoriteGridAdapter(getActivity(), 3);
		playlistRecycler.setAdapter(playlistAdapter);

		// station init

		LinearLayoutManager stationLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		stationRecycler.setLayoutManager(stationLayoutManager);

		stationAdapter = new FavoriteGridAdapter(getActivity(), 2);
		stationRecycler.setAdapter(stationAdapter);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same view-reuse rule as the other pages: reuse cview, detach it from any old parent,
		// then rebuild views and adapters.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_menu_content_favorite, null);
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void refreshUI(LPMSNotification notification) {
		if (notification == null) {
			return;
		}
		// Only type 6 reloads. It is posted to the UI thread because loadFavorites changes views
		// and visibility.
		if (6 == notification.getType()) {
			ThreadUtils2.runOnUiThread(this::loadFavorites);
		}
	}

	@Override
	public void updateMediaInfo(LPNotification notification) {
		if (notification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED
				|| notification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED
				|| notification.getType() == LPNotificationType.META_DATA_CHANGED) {
			ThreadUtils2.runOnUiThread(this::refreshAdapters);
		}
	}

	/**
	 * Redraws current items without reloading data. The playlist row is not included here.
	 */
	private void refreshAdapters() {
		likedSongsAdapter.notifyDataSetChanged();
		recentlyAdapter.notifyDataSetChanged();
		stationAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks every directory from Analytics and updates the row whose name matches. Directories
	 * with other names, a null entry or a null name are skipped, and a row whose directory is
	 * absent keeps its previous state.
	 */
	private void loadFavorites() {
		noContent = true;
		// Cleared before the loop, so a load without a non-empty "Playlists" directory leaves an
		// empty list.
		playlists = null;
		playlists = new ArrayList<>();
		// The list is used without a null check, so getDirectories has to return a list.
		List<DirectoryDetailsBean> list = Analytics.getInstance().getDirectories();
		for (int i = 0; i < list.size(); i++) {
			DirectoryDetailsBean category = list.get(i);
			if (category != null && category.getName() != null) {
				switch (category.getName()) {
					case "Liked songs":
						// getItems() is dereferenced without a null check here, so each named
						// directory has to carry a list, possibly an empty one.
						if (!category.getItems().isEmpty()) {
							likedSongsLayout.setVisibility(View.VISIBLE);
							noContent = false;
							List<ContentBean> contents = category.getItems();
							// More than 9 songs are cut to the first 9 with 3 rows. From 3 to 9
							// songs use 3 rows. Fewer than 3 use one row per song, so 2 songs give
							// 2 rows in a single column. subList is a view backed by the
							// directory's own list.
							if (contents.size() > 9) {
								contents = contents.subList(0, 9);
								likedSongsLayoutManager.setSpanCount(3);
							} else {
								if (contents.size() < 3) {
									likedSongsLayoutManager.setSpanCount(category.getItems().size());
								} else {
									likedSongsLayoutManager.setSpanCount(3);
								}
							}
							likedSongsAdapter.setItems(contents);
							likedSongsAdapter.notifyDataSetChanged();
						} else {
							likedSongsLayout.setVisibility(View.GONE);
						}
						break;
					case "Recently played":
						if (!category.getItems().isEmpty()) {
							recentlyLayout.setVisibility(View.VISIBLE);
							noContent = false;
							List<ContentBean> contents = category.getItems();
							// The recently played row shows at most the first 30 entries.
							if (contents.size() > 30) {
								contents = contents.subList(0, 30);
							}
							recentlyAdapter.setItems(contents);
							recentlyAdapter.notifyDataSetChanged();
						} else {
							recentlyLayout.setVisibility(View.GONE);
						}
						break;
					case "Playlists":
						if (!category.getItems().isEmpty()) {
							playlistLayout.setVisibility(View.VISIBLE);
							noContent = false;
							List<ContentBean> contents = category.getItems();
							// Stores the full list before it is truncated. With 12 playlists the
							// field holds 12 and the row shows 9.
							playlists = contents;
							if (contents.size() > 9) {
								contents = contents.subList(0, 9);
							}
							playlistAdapter.setItems(contents);
							playlistAdapter.notifyDataSetChanged();
						} else {
							playlistLayout.setVisibility(View.GONE);
						}
						break;
					case "Station":
						if (!category.getItems().isEmpty()) {
							stationLayout.setVisibility(View.VISIBLE);
							noContent = false;
							List<ContentBean> contents = category.getItems();
							// Stations are capped at the first 9, like playlists.
							if (contents.size() > 9) {
								contents = contents.subList(0, 9);
							}
							stationAdapter.setItems(contents);
							stationAdapter.notifyDataSetChanged();
						} else {
							stationLayout.setVisibility(View.GONE);
						}
						break;
				}
			}
		}

		// Shown only when no named directory had items. Rows whose directories were empty have
		// already been hidden in the loop.
		if (noContent) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
}

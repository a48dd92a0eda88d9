/*
 * Shows the detail page for one music tag as a single scrolling list: header rows are stacked
 * above a list of playlists. When the enter animation ends, the fragment sets the title and adds a
 * child-tag grid, plus an extra row for a leftover last child. On delayed handler posts it then
 * adds a four-cell category grid, whose images come from four service calls keyed by the first
 * genre, and a playlists caption before requesting up to 20 playlists. The callbacks keep each
 * fetched list in a field so a later click can hand it to the next page. The scroll position is
 * saved on pause and restored on resume, and the EventBus subscription is live only between
 * onStart and onStop.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.view.custom_view.ExpendGridView;

import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.rhapsody.ListCallback;
import app.rhapsody.RhapsodyService;
import app.rhapsody.adapters.TorrariaCategoryAdapter;
import app.rhapsody.adapters.PlaylistAdapter2;
import app.rhapsody.adapters.TagAdapter;
import app.statusbar.StatusBarUtils;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every navigation in this class opens the new fragment through the parent fragment's navigator
 * when there is a parent, and otherwise replaces the activity's vfrag container, adding to the
 * back stack in both cases.
 */
public class FragRhapsodyTagDetail extends FragRhapsodyBase {

    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * Must be set through setTag before the enter animation ends; onEnterAnimationEnd returns
     * early when it is null, leaving the page without a title or any data.
     */
    private Tag tag = null;

    private ExpendGridView childTagsGrid = null;

    private PlaylistAdapter2 listAdapter;
    /**
     * Null until the first successful playlist load; the row click indexes into this list, so it
     * must stay in step with what listAdapter shows.
     */
    private List playlists;

    /**
     * The back button pops the parent's back stack or the activity's top fragment, and the more
     * button opens search; initView hides the more button, so that branch only runs if something
     * makes it visible again.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            } else if (v == moreButton) {
                FragRhapsodySearch fragment = new FragRhapsodySearch();
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        }
    };

    /**
     * Created by addPlaylistsHeader in the same runnable that issues the playlist request, so it
     * is already set when playlistsCallback runs.
     */
    TextView playlistsHeader;
    ListCallback playlistsCallback = new ListCallback() {
        @Override
        public void onSuccess(List list) {
            // INVISIBLE rather than GONE keeps the caption's height reserved, so the list does not
            // shift when playlists are missing; the null or empty list is still handed to the
            // adapter below.
            if (list == null || list.size() == 0) {
                playlistsHeader.setVisibility(View.INVISIBLE);
            } else {
                playlistsHeader.setVisibility(View.VISIBLE);
            }
            playlists = list;
            listAdapter.setItems(list);
            // Both outcomes dismiss the loading view that onEnterAnimationEnd shows, so only the
            // playlist request decides when it goes away.
            dismissLoadingView();
        }

        @Override
        public void onFailure(Throwable t) {
            playlistsHeader.setVisibility(View.INVISIBLE);
            dismissLoadingView();
        }
    };

    // genre album
    private ExpendGridView genreGrid = null;
    /**
     * Created in addGenreSection; the four callbacks below each fill one image slot, in the same 0
     * to 3 order that its click listener uses: new releases, editorial posts, popular albums and
     * stations.
     */
    private TorrariaCategoryAdapter featuredAdapter = null;

    private List albums = null;
    private ListCallback albumsCallback = new ListCallback() {
        private int failureCount = 0;

        @Override
        public void onSuccess(List list) {
            failureCount = 0;

            albums = list;
            // A null or empty result leaves slot 0 without an image, but the field is still
            // overwritten, so a later click on that cell passes the empty or null list on.
            if (albums == null || albums.size() == 0) {

            } else {
                // The first album's id fills %s, giving a 500x500 PNG from the Torraria image
                // server.
                String imageUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
                        ((Album) albums.get(0)).id);
                featuredAdapter.setImageUrl(0, imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            failureCount++;
        }
    };

    private List posts = null;
    private ListCallback postsCallback = new ListCallback() {
        private int failureCount = 0;

        @Override
        public void onSuccess(List list) {
            failureCount = 0;

            posts = list;
            if (posts == null || posts.size() == 0) {

            } else {
                // Slot 1 uses the first post's own image address directly instead of building one
                // from an id.
                Posts post = (Posts) posts.get(0);
                String imageUrl = post.image;
                featuredAdapter.setImageUrl(1, imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            failureCount++;
        }
    };

    private List popularAlbums = null;
    private ListCallback popularAlbumsCallback = new ListCallback() {
        private int failureCount = 0;

        @Override
        public void onSuccess(List list) {
            failureCount = 0;

            popularAlbums = list;
            if (popularAlbums == null || popularAlbums.size() == 0) {

            } else {
                // Same address pattern as slot 0, but built from the first recommended album, for
                // the popular cell.
                String imageUrl = String.format("https://api.torraria.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
                        ((Album) popularAlbums.get(0)).id);
                featuredAdapter.setImageUrl(2, imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            failureCount++;
        }
    };

    private List stations = null;
    private ListCallback stationsCallback = new ListCallback() {
        private int failureCount = 0;

        @Override
        public void onSuccess(List list) {
            stations = list;
            if (stations == null || stations.size() == 0) {

            } else {
                Station station = (Station) stations.get(0);
                // Slot 3 uses the large image of the first station.
                String imageUrl = station.images.large;
                featuredAdapter.setImageUrl(3, imageUrl);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            failureCount++;
        }
    };

    View headerView;

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    @Override
    public void initUtils() {
        // initPlaceholder has an empty body, so this method only applies the status bar padding.
        StatusBarUtils.setStatusBarPadding(cview, true);
        initPlaceholder();
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        // The header is made visible here and its back and more buttons are looked up; bindSlots
        // needs these views, so initView must run first.
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        ListView list = listView.getRefreshableView();
        // A transparent divider removes the visible lines between rows, both headers and
        // playlists.
        list.setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));

        listAdapter = new PlaylistAdapter2(this);
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the same cview, which keeps
        // its header rows and listeners instead of binding them a second time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    /**
     * The first visible row and its pixel offset are saved together so onResume can restore the
     * exact scroll position.
     */
    int savedFirstVisible = 0;
    int savedOffset = 0;
    @Override
    public void onPause() {
        super.onPause();

        savedFirstVisible = listView.getRefreshableView().getFirstVisiblePosition();
        View firstView = listView.getRefreshableView().getChildAt(0);
        // getChildAt(0) is null when the list has no rows yet, and the offset then falls back to
        // 0; with row 3 first and its top at -25 px, onResume calls setSelectionFromTop(3, -25).
        savedOffset = firstView != null ? firstView.getTop() : 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        listView.getRefreshableView().setSelectionFromTop(savedFirstVisible, savedOffset);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairing this with onStop keeps exactly one registration; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        if (tag == null) {
            return;
        }

        titleView.setText(tag.name);

        // Headers appear in the order they are added: the child tags are added now, the genre grid
        // after 100 ms and the playlists caption after 200 ms, so the delays keep that stacking
        // above the playlist rows.
        addChildTagsSection();

        // genres
        handler.postDelayed(new Runnable() {
            public void run() {
                addGenreSection();
            }
        }, 100);

        showLoadingView(5000);

        // list
        handler.postDelayed(new Runnable() {
            public void run() {
                addPlaylistsHeader();

                // Asks for at most 20 playlists of this tag's id; the caption already exists by
                // this point.
                RhapsodyService.getGenrePlaylists(tag.id, 20, playlistsCallback);
            }
        }, 200);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(headerClickListener);
        moreButton.setOnClickListener(headerClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Positions count the header rows too, so they are subtracted first; with four
                // header rows, a tap at position 4 gives idx 0, and a tap on a header gives a
                // negative idx and is ignored.
                int idx = position - listView.getRefreshableView().getHeaderViewsCount();
                if (idx >= 0 && idx < playlists.size()) {
                    // The local variable shadows the field, so the field is read through the outer
                    // class reference.
                    Playlists playlists = (Playlists) FragRhapsodyTagDetail.this.playlists.get(idx);

                    FragRhapsodyPlaylistTracks fragment = new FragRhapsodyPlaylistTracks();
                    fragment.setPlaylist(playlists);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                    }
                }
            }
        });
    }

    private void initPlaceholder() {
    }

    /**
     * Adds a grid of child tags as the first header; nothing is added when the tag has no
     * children.
     */
    private void addChildTagsSection() {
        // children tag
        List childTags = tag.children;
        if (childTags != null && childTags.size() > 0) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_child_tags, null);
            childTagsGrid = (ExpendGridView) view.findViewById(R.id.child_tags_grid);
            childTagsGrid.setNumColumns(TabletUtils.getColumnCount());
            // a last tag that does not fill up a grid row gets its own header row
            int featuredTagIndex = tag.children.size() % TabletUtils.getColumnCount() == 0 ? -1 : tag.children.size() - 1;
            TagAdapter adapter = new TagAdapter(tag.children, featuredTagIndex);
            adapter.setOnTagClickListener(new TagAdapter.OnTagClickListener() {
                @Override
                public void onTagClick(int pos, List tagItems) {
                    // The tag comes from the list the adapter passes back and shadows the field,
                    // so the new page opens on the clicked child.
                    Tag tag = (Tag) tagItems.get(pos);
                    FragRhapsodyTagDetail fragment = new FragRhapsodyTagDetail();
                    fragment.setTag(tag);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                    }
                }
            });
            childTagsGrid.setAdapter(adapter);
            listView.getRefreshableView().addHeaderView(view);

            // The extra row is added right after the grid, so it sits directly below the grid in
            // the header stack.
            if (featuredTagIndex != -1) {
                Tag lastTag = this.tag.children.get(this.tag.children.size() - 1);
                addFeaturedView(lastTag);
            }
        }
    }

    /**
     * The parameter shadows the field, and being final, it is the tag captured by the click
     * listener, which opens a new detail page for it.
     */
    private void addFeaturedView(final Tag tag) {
        RelativeLayout featuredView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.rhapsody_tag_item, null);
        featuredView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragRhapsodyTagDetail fragment = new FragRhapsodyTagDetail();
                fragment.setTag(tag);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), fragment, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });

        // Assumes the inflated layout's first child is a RelativeLayout that has RelativeLayout
        // params; any other layout would fail this cast.
        RelativeLayout layout = (RelativeLayout) featuredView.getChildAt(0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        lp.leftMargin = (int) resources.getDimension(R.dimen.width_10);
        lp.rightMargin = (int) resources.getDimension(R.dimen.width_10);
        lp.bottomMargin = (int) resources.getDimension(R.dimen.width_10);
        layout.setLayoutParams(lp);

        TextView title = (TextView) featuredView.findViewById(R.id.featured_tag);
        title.setText(tag.name);

        // The background is loaded by name and tinted with the title color; if either step returns
        // null, the title keeps the background it was inflated with.
        Drawable tDrawable = ResourceUtils.loadDrawable(WAApplication.instance, 0, "sourcehome_raphsody_004");
        if (tDrawable != null) {
            Drawable mDrawable = ResourceUtils.tintDrawable(WAApplication.instance, tDrawable, ThemeColors.titleTextColor);
            if (mDrawable != null) {
                title.setBackground(mDrawable);
            }
        }
        title.setTextColor(ThemeColors.titleTextColor);

        listView.getRefreshableView().addHeaderView(featuredView);
    }

    private void addGenreSection() {
        // Only the first genre's id is used for all four requests below; a tag with no genres gets
        // no category grid and no requests.
        List<Genre> genres = tag.genres;
        if (genres == null || genres.size() == 0) {
            return;
        }

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.rhapsody_tag_new_featured_popular_stations, null);

        genreGrid = (ExpendGridView) view.findViewById(R.id.genre_4_option);
        genreGrid.setNumColumns(TabletUtils.getColumnCount());

        // Replaced each time this method runs, so the callbacks always write images into the
        // adapter that is currently attached to genreGrid.
        featuredAdapter = new TorrariaCategoryAdapter(this);
        featuredAdapter.setListener(new TorrariaCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onItemClick(int index) {
                // Each index hands on whatever its callback last stored, which can still be null
                // if that request has not returned or has failed.
                if (index == 0) {
                    FragRhapsodyNewReleases frag = new FragRhapsodyNewReleases();
                    frag.setAlbums(albums);
                    frag.setTag(tag);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (index == 1) {
                    FragRhapsodyFeatured frag = new FragRhapsodyFeatured();
                    frag.setPosts(posts);
                    frag.setType(2);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (index == 2) {
                    FragRhapsodyPopular frag = new FragRhapsodyPopular();
                    frag.setTag(tag);
                    frag.setAlbumList(popularAlbums);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (index == 3) {
                    FragRhapsodyStations frag = new FragRhapsodyStations();
                    frag.setStations(stations);
                    frag.setTag(tag);
                    if (getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            }
        });
        // The four requests start only after featuredAdapter exists and is attached, because each
        // callback writes an image into it.
        genreGrid.setAdapter(featuredAdapter);
        listView.getRefreshableView().addHeaderView(view);

        // load the data behind each section
        RhapsodyService.getArtistAlbums(tag.genres.get(0).id, 100, albumsCallback);
        RhapsodyService.getEditorialPostsByGenre(tag.genres.get(0).id, 100, postsCallback);
        RhapsodyService.getRecommendedAlbums(tag.genres.get(0).id, 100, popularAlbumsCallback);
        RhapsodyService.getArtistStations(tag.genres.get(0).id, stationsCallback);
    }

    private void addPlaylistsHeader() {
        // A plain TextView caption, 40 width units tall, is used as a header row rather than a
        // layout inflated from XML.
        TextView header = new TextView(getActivity());
        playlistsHeader = header;
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) resources.getDimension(R.dimen.width_40)));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_18));
        header.setTextColor(ThemeColors.titleTextColor);
        header.getPaint().setFakeBoldText(true);
        header.setGravity(Gravity.CENTER);
        // The caption text is looked up by resource name and upper-cased before it is set.
        ViewUtils.setText(header, ResourceUtils.getString("torraria_Playlists").toUpperCase(), Typeface.NORMAL);
        listView.getRefreshableView().addHeaderView(header);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onSubscribeEvent(TabletConfig msg) {
        // Each TabletConfig event, delivered on the main thread, re-applies the column counts of
        // both grids.
        TabletUtils.setGridColumns(genreGrid);
        TabletUtils.setGridColumns(childTagsGrid);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Only fragment-hide menu messages get past this check; every other update stops after the
        // base class has handled it.
        if (!(data instanceof MessageMenuObject) || ((MessageMenuObject) data).getType() != MessageMenuType.TYPE_FRAGMENT_HIDE) {
            return;
        }

        // The refresh is posted rather than run directly, and it is skipped when there is no
        // handler.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}

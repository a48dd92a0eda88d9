/*
 * Shows the detail page of one post. After the enter animation it fetches the full post through
 * RhapsodyService, then fills in the header image, the date and the content text with tappable
 * inline links. It also starts separate fetches for the first playlist's tracks, the post's albums
 * and its related posts. Three done-flags (postLoaded, albumsLoaded, relatedLoaded) gate
 * updateLoadState, which reveals the sections and dismisses the loading view only once all three
 * are set. The play button either toggles the device's current playback, when one of the playlist
 * tracks is playing, or queues the post as a new source; in alarm mode it hands the post to the
 * host activity instead. Navigation pushes other detail fragments through the parent fragment's
 * navigator when there is a parent, and otherwise replaces R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Content;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import app.rhapsody.adapters.AlbumListAdapter;
import app.rhapsody.adapters.PostAdapter;
import com.galsaza.model.AlarmSourceInfo;
import logging.Logger2;
import app.playlist3.PlayMusicListFactory;
import analytics.Analytics;
import app.rhapsody.ApiCallback;
import app.rhapsody.ListCallback;
import callback.ResultCallback;
import app.rhapsody.RhapsodyService;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Call order: onCreateView inflates cview once and runs initView, bindSlots and initUtils. For the
 * title and date to show, setPost must be called before the view is built. For any loading to
 * start, it must be called before onEnterAnimationEnd.
 */
public class FragRhapsodyPostDetail extends FragRhapsodyBase {
    // header views
    View headerView;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * Header image block. The option and preset buttons are hidden in initHeaderViews, and
     * playButton's image follows the device play status through updatePlayIcon.
     */
    private View headerImageContainer = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private ImageView playButton = null;
    private ImageView headerImage = null;
    // playlists layout
    private View playlistsLayout = null;
    /**
     * showPlaylists writes the playlists label here and loadAlbums then writes the albums label.
     * onPostLoaded runs them in that order, so a post with both playlists and albums ends up
     * showing the albums label.
     */
    private TextView playlistsOrAlbumsText = null;
    // Post Date
    private TextView postDateView = null;
    private TextView postContentView = null;
    /**
     * Opens the first playlist if the post has one, otherwise the first album. A post with neither
     * makes the tap do nothing.
     */
    private Button playlistsOrAlbumsButton = null;

    // Albums layout
    private View albumsLayout = null;
    private TextView albumsTitle = null;
    private Button allAlbumsButton = null;
    private ExpendGridView albumsGrid = null;
    private AlbumListAdapter albumAdapter;

    // related posts layout
    private View relatedPostsLayout = null;
    private Button relatedPostsButton = null;
    private TextView relatedPostsTitle = null;
    private ExpendListView relatedPostsList = null;
    private PostAdapter relatedAdapter = null;

    /**
     * First the summary passed to setPost, then replaced in onPostLoaded by the full post fetched
     * by its id. The album and related callbacks read this field's albums and related lists.
     */
    private Posts post;

    /**
     * One listener shared by the back, more, play, playlists-or-albums and related-posts buttons.
     * It tells them apart by object identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Inside a parent fragment, the parent's back stack is popped; otherwise the
                // activity's top fragment is removed.
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            } else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(),
                            frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            } else if (v == playButton) {
                togglePlayback();
            } else if (v == playlistsOrAlbumsButton) {
                // The playlist entry's name is overwritten with the post's name before it is
                // handed on. playTracks is passed as it stands; it is still null if
                // PlaylistCallback has not yet received a non-empty result.
                if (post.playlists != null && post.playlists.size() > 0) {
                    FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
                    post.playlists.get(0).name = post.name;
                    frag.setPlaylist(post.playlists.get(0));
                    frag.setTracks(playTracks);

                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(),
                                frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else {
                    if (post.albums != null && post.albums.size() > 0) {
                        FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                        frag.setAlbum(post.albums.get(0));
                        if (getParentFragment() != null) {
                            com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(),
                                    frag, true);
                        } else {
                            replaceFrag(getActivity(), R.id.vfrag, frag, true);
                        }
                    }
                }
            } else if (v == relatedPostsButton) {
                // relatedPostList is filled only by onRelatedLoaded after every related post has
                // answered, so taps before that do nothing.
                if (relatedPostList != null && relatedPostList.size() != 0) {
                    FragRhapsodyRelatedPosts frag = new FragRhapsodyRelatedPosts();
                    frag.setRelatedPosts(relatedPostList);
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(),
                                frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            }
        }
    };

    PostCallback postCallback = null;
    /**
     * Tracks of the post's first playlist. PlaylistCallback sets this only on a non-empty result,
     * and isPlayingTracks compares it with the device's current track.
     */
    private List playTracks = null;
    List albumList = null;
    /**
     * Keyed by album id. A null value records a failed fetch, so containsKey means the album has
     * answered, whether it succeeded or failed.
     */
    private HashMap albumMap = null;
    AlbumCallback albumCallback = null;

    private List relatedPostList = null;
    /**
     * Keyed by related post id, with the same null-means-failed rule as albumMap.
     */
    private HashMap relatedMap = null;
    private RelatedCallback relatedCallback = null;

    /**
     * Each done-flag turns true when its branch finishes, whether it succeeded or failed, and
     * updateLoadState waits for all three. loadFailed only decides whether the playlists row
     * becomes visible.
     */
    private boolean postLoaded = false;
    private boolean loadFailed = false;
    private boolean albumsLoaded = false;
    private boolean relatedLoaded = false;

    PlaylistCallback playlistCallback;
    /**
     * Extract all links from original text
     *
     * @param text
     * @return A List contains all links' content: [name](ART.123)#~stamp~#
     */
    private List extractLinks(String text) {
        List links = new ArrayList();
        // Lazy match from '[' up to a ')' that is directly followed by a stamp '#~digits~#', as
        // written by addLinkStamps. Example: 'See [Foo](ART.12)#~77~# now' yields the single link
        // '[Foo](ART.12)#~77~#'.
        Pattern p = Pattern.compile("\\[.*?\\)#~[0-9]+?~#");
        Matcher m = p.matcher(text);
        while (m.find()) {
            String link = m.group();
            Logger2.log("LPMSRhapsody", "RHAPSODY link: " + link);
            links.add(link);
        }
        return links;
    }

    /**
     * Extract name from link content
     *
     * @param link link content: [name](ART.123)#~stamp~#
     * @return name: like name
     */
    private String extractLinkName(String link) {
        if (link == null)
            return null;

        // Takes the first bracket pair, removes the brackets and any underscores, then trims.
        // Example: '[ Foo_Bar ](ART.1)#~5~#' gives 'FooBar'. In buildLinkText, showContent has
        // already turned underscores into spaces.
        Pattern p = Pattern.compile("\\[.*?\\]");
        Matcher m = p.matcher(link);
        if (m.find()) {
            return m.group().replaceAll("\\[", "").replaceAll("]", "")
                    .replaceAll("_", "").trim();
        } else {
            return null;
        }
    }

    /**
     * Extract id from link content
     *
     * @param link link content: [name](ART.123)#~stamp~#
     * @return id: like ART.123
     */
    private String extractLinkId(String link) {
        if (link == null)
            return null;

        // Returns the first parenthesised part without its parentheses. Example:
        // '[Foo](ART.12)#~5~#' gives 'ART.12'. For a web link this is the URL that LinkSpan opens.
        Pattern p = Pattern.compile("\\(.*?\\)");
        Matcher m = p.matcher(link);
        if (m.find()) {
            return m.group().replaceAll("\\(", "").replaceAll("\\)", "");
        } else {
            return null;
        }
    }

    /**
     * Receives the full post requested in onEnterAnimationEnd. The tag is cast to String and
     * passed on as the catalog id.
     */
    class PostCallback implements app.rhapsody.PostCallback {
        /**
         * Incremented on each failure and reset to zero by onPostLoaded.
         */
        private int failureCount;

        @Override
        public void onFailure(Throwable error, Object tag) {
            onPostFailed(error, (String) tag);
        }

        @Override
        public void onSuccess(Object posts, Object tag) {
            onPostLoaded((Posts) posts, (String) tag);
        }

        /**
         * Sets every done-flag as well as loadFailed, so that updateLoadState dismisses the
         * loading view and keeps the playlists row invisible. No album or related fetch is started
         * on this path, so those flags would never be set otherwise.
         */
        public void onPostFailed(Throwable error, String tag) {
            postLoaded = true;
            loadFailed = true;
            albumsLoaded = true;
            relatedLoaded = true;
            updateLoadState();
            failureCount++;
        }

        public void onPostLoaded(Posts post, String catalogId) {
            failureCount = 0;
            // A null result is handled the same way as a failure.
            if (post == null) {
                postLoaded = true;
                loadFailed = true;
                albumsLoaded = true;
                relatedLoaded = true;
                updateLoadState();
                return;
            }

            loadFailed = false;
            // Must be assigned before the loaders below, because loadHeaderImage and the album and
            // related callbacks read this field, not the parameter.
            FragRhapsodyPostDetail.this.post = post;

            // load image
            loadHeaderImage();

            // show playlists if any
            showPlaylists(post);

            // load album
            loadAlbums(post);

            // show content
            showContent(post);

            // load related posts
            loadRelatedPosts(post);

            // Set last. loadAlbums and loadRelatedPosts may have set their own flags already for
            // empty lists, and this call then finds all three set.
            postLoaded = true;
            updateLoadState();
        }
    }

    /**
     * An empty or failed result leaves playTracks unchanged. On success, isPlayingTracks runs at
     * once so the play icon shows whether one of these tracks is already playing.
     */
    class PlaylistCallback implements ListCallback {

        @Override
        public void onSuccess(List tracks) {
            if (tracks == null || tracks.size() == 0)
                return;

            playTracks = tracks;
            isPlayingTracks(playTracks);
        }

        @Override
        public void onFailure(Throwable error) {
        }
    }

    private void showPlaylists(Posts post) {
        if (post == null) {
            return;
        }

        if (post.playlists == null || post.playlists.size() == 0) {
            return;
        }
        playlistsOrAlbumsText.setText(ResourceUtils.getString("torraria_View")
                + " " + ResourceUtils.getString("torraria_Playlists"));

        // set up playlist callback
        if (playlistCallback == null) {
            playlistCallback = new PlaylistCallback();
        }

        // Fetches only the first playlist's tracks, passing its id to getTracksByAlbum. No
        // done-flag depends on this request, so the page can finish loading before the tracks
        // arrive.
        RhapsodyService.getTracksByAlbum(post.playlists.get(0).id,
                playlistCallback, true);

    }

    /**
     * Every album request reports back here with its album id as the tag. Both success and failure
     * record that id in albumMap, and then onAlbumsLoaded checks whether all albums have answered.
     */
    class AlbumCallback implements app.rhapsody.PostCallback {
        @Override
        public void onFailure(Throwable error, Object tag) {
            onAlbumFailed(error, (String) tag);
        }

        @Override
        public void onSuccess(Object album, Object tag) {
            onAlbumLoaded((Album) album, (String) tag);
        }

        public void onAlbumFailed(Throwable error, String tag) {
            if (post.albums == null || post.albums.size() == 0)
                return;

            // An answer is recorded only if its id belongs to the current post's albums. Ids not
            // in that list never enter the map, and duplicate ids overwrite the same key.
            for (int i = post.albums.size() - 1; i >= 0; i--) {
                Album album = post.albums.get(i);
                if (album != null && tag.equals(album.id)) {
                    albumMap.put(tag, null);
                }
            }

            onAlbumsLoaded(albumMap, post);
        }

        public void onAlbumLoaded(Album album, String tag) {
            if (post.albums == null || post.albums.size() == 0)
                return;

            for (int i = post.albums.size() - 1; i >= 0; i--) {
                Album ab = post.albums.get(i);
                if (ab != null && tag.equals(ab.id)) {
                    albumMap.put(tag, album);
                }
            }

            onAlbumsLoaded(albumMap, post);
        }
    }

    /**
     * Returns early while any non-null album of the post still has no key in albumMap, so only the
     * last answer gets through. Example: with albums A and B, if A answers first the method
     * returns at B; when B answers, both keys are present and the list is built.
     */
    private void onAlbumsLoaded(HashMap albumMap, Posts post) {
        if (post.albums == null || post.albums.size() == 0)
            return;

        if (albumMap == null || albumMap.size() == 0) {
            return;
        }

        for (int i = 0; i < post.albums.size(); i++) {
            Album album = post.albums.get(i);
            if (album == null) {
                continue;
            }
            if (!albumMap.containsKey(album.id)) {
                return;
            }
        }

        // The result keeps the post's order and drops failed entries. If every album failed, the
        // stub is never inflated and only the flag is set.
        albumList = matchAlbums(albumMap, post);
        if (albumList == null || albumList.size() == 0) {
            albumsLoaded = true;
            updateLoadState();
            return;
        }

        // A ViewStub can be inflated only once, so the stub is inflated only while the layout
        // field is still null.
        if (albumsLayout == null) {
            initAlbumsView();
        }

        albumAdapter.setAlbums(albumList);

        albumsLoaded = true;
        updateLoadState();
    }

    private void initAlbumsView() {
        // Relies on cview having been inflated by onCreateView.
        ViewStub stub = (ViewStub) cview.findViewById(R.id.viewstub_albums);
        stub.inflate();

        albumsLayout = cview.findViewById(R.id.layout_view_all_albums);
        albumsTitle = (TextView) cview.findViewById(R.id.txt_view_albums);
        albumsTitle.setText(ResourceUtils.getString(
                WAApplication.instance, 0, "torraria_Related_Albums"));
        allAlbumsButton = (Button) cview.findViewById(R.id.btn_all_albums);
        allAlbumsButton.setText(ResourceUtils.getString("torraria_More"));
        allAlbumsButton.setVisibility(View.GONE);

        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_all_albums);
        // The grid is set to wrap its content with two columns, and the adapter is given a limit
        // of 2.
        LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) albumsGrid.getLayoutParams();
        mParam.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        albumsGrid.setLayoutParams(mParam);
        albumsGrid.setNumColumns(2);

        albumsGrid.setPadding((int) resources.getDimension(R.dimen.width_5), 0,
                (int) resources.getDimension(R.dimen.width_5), 0);
        albumAdapter = new AlbumListAdapter(this);
        albumAdapter.setLimit(2);
        albumsGrid.setAdapter(albumAdapter);

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // albumList may have been replaced since the grid was filled, so the position is
                // checked against the current list.
                if (albumList == null || albumList.size() == 0) {
                    return;
                }
                if (position < 0 || position >= albumList.size()) {
                    return;
                }
                FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                frag.setAlbum((Album) albumList.get(position));
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });

    }

    private void initRelatedView() {
        ViewStub stub = (ViewStub) cview.findViewById(R.id.viewstub_view_related_posts);
        stub.inflate();

        relatedPostsLayout = cview.findViewById(R.id.layout_view_related_posts);
        // Starts invisible; updateLoadState makes it visible once all loads are done.
        relatedPostsLayout.setVisibility(View.INVISIBLE);
        relatedPostsButton = (Button) cview.findViewById(R.id.btn_related_posts);
        relatedPostsButton.setText(ResourceUtils.getString(
                WAApplication.instance, 0, "torraria_More") + " >");
        relatedPostsTitle = (TextView) cview.findViewById(R.id.tv_relatedposts);
        relatedPostsTitle.setText(ResourceUtils.getString(
                WAApplication.instance, 0, "torraria_Related_Posts"));
        relatedPostsList = (ExpendListView) cview.findViewById(R.id.vlist_related_post);

        // set up adapter

        relatedPostsList.setFocusable(false);
        relatedPostsList.setDivider(new ColorDrawable(resources
                .getColor(R.color.transparent)));
        relatedPostsList.setDividerHeight(0);

        relatedAdapter = new PostAdapter(this);
        relatedAdapter.setLimit(2);
        relatedPostsList.setAdapter(relatedAdapter);
        // Bound here rather than in bindSlots, because this button exists only after the stub has
        // been inflated.
        relatedPostsButton.setOnClickListener(clickListener);
        relatedPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (relatedPostList == null || relatedPostList.size() == 0)
                    return;
                if (position < 0 || position >= relatedPostList.size())
                    return;
                FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
                frag.setPost((Posts) relatedPostList.get(position));
                // Opening a related post always replaces R.id.vfrag on the activity, with no
                // parent-fragment branch.
                replaceFrag(getActivity(), R.id.vfrag, frag, true);
            }
        });

    }

    private void loadAlbums(Posts post) {
        // With no albums, the flag is marked done at once so updateLoadState is not held back.
        if (post == null || post.albums == null || post.albums.size() == 0) {
            albumsLoaded = true;
            updateLoadState();
            return;
        }
        // Overwrites the label that showPlaylists may already have set.
        playlistsOrAlbumsText.setText(ResourceUtils.getString("torraria_View")
                + " " + ResourceUtils.getString("torraria_Albums"));

        // set up album callback
        if (albumCallback == null) {
            albumCallback = new AlbumCallback();
        }

        // The map is reused but cleared, so that answers kept from an earlier load do not count
        // toward completion.
        if (albumMap == null) {
            albumMap = new HashMap();
        } else {
            albumMap.clear();
        }

        for (int i = 0; i < post.albums.size(); i++) {
            Album album = post.albums.get(i);
            Logger2.log("LPMSRhapsody",
                    "RHAPSODY related album id: " + post.albums.get(i).id);

            // One request per album, all sharing albumCallback. Each answer is matched by its id
            // tag, not by the order in which it arrives.
            RhapsodyService.getAlbumDetail(album.id, albumCallback);
        }
    }

    /**
     * Builds the list in post.albums order from the map. Example: albums [A, B, C] with map {A: a,
     * B: null, C: c} give [a, c].
     */
    private List matchAlbums(HashMap albumMap, Posts post) {
        if (post.albums == null || post.albums.size() == 0) {
            return null;
        }

        if (albumMap == null || albumMap.size() == 0) {
            return null;
        }

        List albums = new ArrayList();
        for (int i = 0; i < post.albums.size(); i++) {
            Album ab = post.albums.get(i);
            if (ab == null) {
                continue;
            }

            Album a = (Album) albumMap.get(ab.id);
            if (a != null) {
                albums.add(a);
            }
        }

        return albums;
    }

    /**
     * Same scheme as AlbumCallback, applied to post.related and relatedMap.
     */
    private class RelatedCallback implements app.rhapsody.PostCallback {
        @Override
        public void onFailure(Throwable error, Object tag) {
            onRelatedFailed(error, (String) tag);
        }

        @Override
        public void onSuccess(Object posts, Object tag) {
            onRelatedPostLoaded((Posts) posts, (String) tag);
        }

        public void onRelatedFailed(Throwable error, String tag) {
            if (post.related == null || post.related.size() == 0)
                return;

            for (int i = post.related.size() - 1; i >= 0; i--) {
                Posts p = post.related.get(i);
                if (p != null && tag.equals(p.id)) {
                    relatedMap.put(tag, null);
                }
            }

            onRelatedLoaded(relatedMap, post);
        }

        public void onRelatedPostLoaded(Posts post, String tag) {
            // The parameter post hides the field, so the outer post is named explicitly. The
            // fetched post becomes the map value, while the field's related list decides which ids
            // are recorded.
            if (FragRhapsodyPostDetail.this.post.related == null
                    || FragRhapsodyPostDetail.this.post.related.size() == 0)
                return;

            for (int i = FragRhapsodyPostDetail.this.post.related.size() - 1; i >= 0; i--) {
                Posts p = FragRhapsodyPostDetail.this.post.related.get(i);
                if (p != null && tag.equals(p.id)) {
                    relatedMap.put(tag, post);
                }
            }

            onRelatedLoaded(relatedMap, FragRhapsodyPostDetail.this.post);
        }
    }

    /**
     * Returns while any non-null related post has no key in relatedMap. When all have answered,
     * the list is built, the stub is inflated once and the adapter is filled.
     */
    private void onRelatedLoaded(HashMap relatedMap, Posts post) {
        if (post.related == null || post.related.size() == 0)
            return;

        if (relatedMap == null || relatedMap.size() == 0) {
            return;
        }

        for (int i = 0; i < post.related.size(); i++) {
            Posts r = post.related.get(i);
            if (r == null) {
                continue;
            }
            if (!relatedMap.containsKey(r.id)) {
                return;
            }
        }

        // Failed entries are dropped. If none succeeded, only the flag is set and the section is
        // never inflated.
        relatedPostList = matchRelatedPosts(relatedMap, post);
        if (relatedPostList == null || relatedPostList.size() == 0) {
            relatedLoaded = true;
            updateLoadState();
            return;
        }

        if (relatedPostsLayout == null) {
            initRelatedView();
        }

        relatedAdapter.setPosts(relatedPostList);

        relatedLoaded = true;
        updateLoadState();
    }

    /**
     * Keeps post.related order and skips null entries and failed fetches, the same way matchAlbums
     * does.
     */
    private List matchRelatedPosts(HashMap relatedMap, Posts post) {
        if (post.related == null || post.related.size() == 0) {
            return null;
        }

        if (relatedMap == null || relatedMap.size() == 0) {
            return null;
        }

        List posts = new ArrayList();
        for (int i = 0; i < post.related.size(); i++) {
            Posts p = post.related.get(i);
            if (p == null) {
                continue;
            }

            Posts newPost = (Posts) relatedMap.get(p.id);
            if (newPost != null) {
                posts.add(newPost);
            }
        }

        return posts;
    }

    private void loadRelatedPosts(Posts post) {
        // With no related posts, the flag is marked done at once.
        if (post.related == null || post.related.size() == 0) {
            relatedLoaded = true;
            updateLoadState();
            return;
        }

        if (relatedCallback == null) {
            relatedCallback = new RelatedCallback();
        }

        // The map is cleared for each load, so that earlier answers do not count toward
        // completion.
        if (relatedMap == null) {
            relatedMap = new HashMap();
        } else {
            relatedMap.clear();
        }

        for (int i = 0; i < post.related.size(); i++) {
            Logger2.log("LPMSRhapsody",
                    "RHAPSODY related post id: " + post.related.get(i).id);
            // Uses the same getPostDetail call as the main post, but answers go to
            // relatedCallback, tagged with each related id.
            RhapsodyService.getPostDetail(post.related.get(i).id,
                    relatedCallback, true);
        }
    }

    private void updateLoadState() {
        // Called after every branch finishes, and does nothing until all three flags are set.
        if (!(postLoaded && albumsLoaded && relatedLoaded)) {
            return;
        }

        if (playlistsLayout != null) {
            // The playlists row is shown only when the post itself loaded. The album and related
            // sections appear only if their stubs were inflated.
            if (loadFailed) {
                playlistsLayout.setVisibility(View.INVISIBLE);
            } else {
                playlistsLayout.setVisibility(View.VISIBLE);
            }
        }

        if (albumsLayout != null)
            albumsLayout.setVisibility(View.VISIBLE);

        if (relatedPostsLayout != null)
            relatedPostsLayout.setVisibility(View.VISIBLE);

        dismissLoadingView();
    }

    private void showContent(Posts post) {
        if (post.content == null || post.content.size() == 0) {
            return;
        }

        String content = null;
        // The first content entry whose mediaType contains WEB, in any case, supplies the text. An
        // entry with a null mediaType would throw at toUpperCase.
        for (int i = 0; i < post.content.size(); i++) {
            Content item = post.content.get(i);
            if (item.mediaType.toUpperCase().contains("WEB")) {
                content = item.content;
                break;
            }
        }

        // A blank result or no WEB entry leaves postContentView empty.
        if (StringUtils.isBlank(content)) {
            return;
        }

        // content with links gets clickable spans
        if (hasLinks(content)) {
            // Underscores become spaces in both branches. Link parsing then runs on the text with
            // spaces.
            String postContent = content.replaceAll("_", " ");
            SpannableString spannableString = buildLinkText(postContent);

            postContentView.setText(spannableString);

            // Without LinkMovementMethod, the ClickableSpans would draw but would not receive
            // taps.
            postContentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String postContent = content.replaceAll("_", " ");
            postContentView.setText(postContent);
        }

    }

    /**
     * Adds a random stamp '#~n~#' after every '[...)' match, so that repeated links become
     * distinct strings that buildLinkText can use as map keys and indexOf targets. Example:
     * '[A](ART.1) and [A](ART.1)' could become '[A](ART.1)#~42~# and [A](ART.1)#~9~#'.
     */
    private String addLinkStamps(String text) {
        Logger2.log("LPMSRhapsody", "RHAPSODY original content: " + text);
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("\\[.*?\\)");
        Matcher m = p.matcher(text);
        Random rd = new Random();
        while (m.find()) {
            m.appendReplacement(
                    sb,
                    m.group() + "#~" + rd.nextInt(Integer.MAX_VALUE) + "~#");
        }
        m.appendTail(sb);

        Logger2.log("LPMSRhapsody",
                "RHAPSODY add stamp content:" + sb.toString());
        return sb.toString();

    }

    private boolean hasLinks(String text) {
        // Uses the same pattern as addLinkStamps: some '[' followed later by ')'. No ']' is
        // required.
        Pattern p = Pattern.compile("\\[.*?\\)");
        Matcher m = p.matcher(text);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps each stamped link to the start index of its name in the final displayed text. It is
     * cleared on every buildLinkText call.
     */
    Map linkPositions;

    private SpannableString buildLinkText(String text) {
        SpannableString spannableString;

        if (linkPositions == null) {
            linkPositions = new HashMap();
        } else {
            linkPositions.clear();
        }

        String result = addLinkStamps(text);
        List links = extractLinks(result);
        // Links are handled left to right. Each one is located in the current result, where
        // earlier links have already been shortened to their names, so its position is already the
        // index in the final text.
        for (int i = 0; i < links.size(); i++) {
            String link = (String) links.get(i);
            int position = result.indexOf(link);
            String linkName = extractLinkName(link);
            Logger2.log("LPMSRhapsody",
                    "RHAPSODY name: " + linkName + "       linkContent: " + link
                            + "    length:" + linkName.length());
            // Example: 'Hi [Bo](ART.1)#~5~# x' gives position 3 and the result 'Hi Bo x'. The
            // stamp makes the link unique, so replace changes only this occurrence.
            result = result.replace(link, linkName);

            linkPositions.put(link, position);
        }

        spannableString = new SpannableString(result);
        for (int i = 0; i < links.size(); i++) {
            String link = (String) links.get(i);
            String linkContent = extractLinkName(link);
            int start = (Integer) linkPositions.get(link);
            // The span covers exactly the name that replaced the link. In the example above, 3 to
            // 5 covers 'Bo'.
            int end = start + linkContent.length();

            spannableString.setSpan(new LinkSpan(link), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Holds the full stamped link. onClick checks the uppercased link for ART, ALB, TRA and PP
     * ids, in that order, and opens anything else as a URI.
     */
    class LinkSpan extends ClickableSpan {

        private String link;

        public LinkSpan(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            // Example: '[Foo](art.42)#~7~#' uppercases to contain 'ART.42', so an Artist is opened
            // with id 'art.42', taken from the original case, and name 'Foo'. At least one digit
            // must follow the dot.
            if (link.toUpperCase().matches(".*[A][R][T][.][0-9]*[0-9].*")) {
                String id = extractLinkId(link);
                String name = extractLinkName(link);

                Artist artist = new Artist();
                artist.id = id;
                artist.name = name;

                FragRhapsodyArtistDetail frag = new FragRhapsodyArtistDetail();
                frag.setArtist(artist);
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            } else if (link.toUpperCase().matches(".*[A][L][B][.][0-9]*[0-9].*")) {
                // album
                String id = extractLinkId(link);
                String name = extractLinkName(link);

                Album album = new Album();
                album.id = id;
                album.name = name;

                FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                frag.setAlbum(album);
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            } else if (link.toUpperCase().matches(".*[T][R][A][.][0-9]*[0-9].*")) {
                // extractTrackId pulls only the 'TRA.digits' part out of the id. loadTrack then
                // fetches the track and opens its album.
                String id = extractTrackId(link);
                String name = extractLinkName(link);
                loadTrack(id);
            } else if (link.toUpperCase().matches(".*[P][P][.][0-9]*[0-9].*")) {
                String name = extractLinkName(link);
                String id = extractLinkId(link);

                Playlists playlists = new Playlists();
                playlists.id = id;
                playlists.name = name;

                FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
                frag.setPlaylist(playlists);
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            } else {
                // Fallback: the parenthesised part is parsed as a URI and opened with a VIEW
                // intent.
                String url = extractLinkId(link);
                String name = extractLinkName(link);

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (link.toUpperCase().contains("ART.")) {
                ds.setColor(ThemeColors.selectedTextColor);
            } else if (link.toUpperCase().contains("ALB.")) {
                ds.setColor(ThemeColors.selectedTextColor);
            } else if (link.toUpperCase().contains("TRA.")) {
                ds.setColor(ThemeColors.selectedTextColor);
            } else if (link.toUpperCase().contains("PP.")) {
                ds.setColor(ThemeColors.selectedTextColor);
            } else {
                ds.setColor(ThemeColors.selectedTextColor);
            }
            ds.setUnderlineText(true);
        }

    }

    private String extractTrackId(String link) {
        // Example: '[Song](tra.123x)#~4~#' gives the id part 'tra.123x' and then 'tra.123'. An id
        // with no tra-dot-digits segment gives null.
        if (link == null || (link != null && link.length() == 0))
            return null;
        String newLink = extractLinkId(link);
        if (newLink == null || (newLink != null && newLink.length() == 0)) {
            return null;
        }

        String id = null;
        Pattern p = Pattern.compile("[tT][rR][aA][.][0-9]*[0-9]");
        Matcher m = p.matcher(newLink);
        if (m.find()) {
            id = m.group();
        }
        return id;
    }

    private String formatDate(long millisec) {
        // Full English month name, unpadded day, a comma with no space, then a four-digit year, in
        // the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMMM d,yyyy",
                Locale.ENGLISH);
        return format.format(new Date(millisec));
    }

    private void loadTrack(String id) {
        if (StringUtils.isBlank(id))
            return;

        // The loading view is shown before the request, and both outcomes dismiss it.
        showLoadingView(3000L);
        RhapsodyService.getTrackDetail(id, new ResultCallback() {

            @Override
            public void onSuccess(Object tracks) {
                // track
                onTrackLoaded((Tracks) tracks);
            }

            @Override
            public void onFailure(Throwable error) {
                dismissLoadingView();
            }

            public void onTrackLoaded(Tracks track) {
                dismissLoadingView();

                // Opens the track's album page with this track marked as selected.
                FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                frag.setAlbum(track.album);
                frag.setSelectedTrackId(track.id);

                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }

            }
        });
    }

    private void selectAlarmSource() {
        // The post's search URL and name are packed into an AlarmContextItem. The host activity
        // must be an AlarmMusicSelectActivity, or the cast throws.
        AlarmSourceInfo sourceInfo = new AlarmSourceInfo();
        sourceInfo.searchUrl = post.getSearchUrl();
        AlarmContextItem item = new AlarmContextItem(getSourceName(), sourceInfo);
        item.setName(post.name);
        ((AlarmMusicSelectActivity) getActivity()).onContextSelected(item);
    }

    private void togglePlayback() {
        if (bAlarmMode) {
            selectAlarmSource();
            return;
        }

        // Without a current device, the tap does nothing.
        DeviceItem playingItem = WAApplication.instance.currentDevice;
        if (playingItem == null) {
            return;
        }

        DeviceInfoExt playingDevExt = playingItem.devInfoExt;
        // If one of the playlist tracks is playing, the button acts on the current playback.
        // STOPPED and PAUSED_PLAYBACK lead to play, and PLAYING leads to pause. Any other status
        // is left unchanged but is still stored and shown.
        if (isPlayingTracks(playTracks)) {
            // toggle the current playback of these tracks
            String status = playingDevExt.getDlnaPlayStatus();
            if (status.equals("STOPPED")) {
                DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
                if (service == null) {
                    return;
                }
                service.play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
                if (service == null) {
                    return;
                }
                service.pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                DeviceService service = WAApplication.instance.getCurrentDeviceProvider();
                if (service == null) {
                    return;
                }
                service.play();
                status = "PLAYING";
            }
            // Stores the new status on the device info at once and redraws the icon from it.
            playingDevExt.setDlnaPlayStatusByLocal(status);
            updatePlayIcon(status);
        } else {
            // If checkUpgradeNeeded returns true, nothing is queued.
            if (checkUpgradeNeeded()) {
                return;
            }
            // start playing the post as a new queue
            SourceItemBase source = new TorrariaSourceItem();
            // The post becomes a new play source identified by its search URL. It is recorded as
            // recently played in Analytics, then queued with a list holding one new AlbumInfo,
            // starting at index 0.
            source.Name = post.name;
            source.Source = getSourceName();
            source.SearchUrl = post.getSearchUrl();
            Analytics.getInstance().add("Recently played", "favorite",
                    PlayMusicListFactory.INSTANCE.createRhapsodyList(post.covert2PlayItem(), source.SearchUrl));
            PlaybackQueueHelper.playSourceList(source, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            showLoadingForRefresh(true);
        }
    }

    /**
     * Returns true only when the device's track source contains getSourceName() and isTrackPlaying
     * accepts one of the given tracks. It also updates the icon: to the device status on a match,
     * and to STOPPED when the source matches but the list is null or empty. Other cases leave the
     * icon as it is.
     */
    private boolean isPlayingTracks(List tracks) {
        DeviceItem playingItem = WAApplication.instance.currentDevice;
        if (playingItem == null) {
            return false;
        }

        DeviceInfoExt playingDevExt = playingItem.devInfoExt;
        if (playingDevExt.getDlnaTrackSource().contains(getSourceName())) {
            if (tracks != null && tracks.size() != 0) {
                // playlist
                for (int i = 0; i < tracks.size(); i++) {
                    Tracks track = (Tracks) tracks.get(i);
                    if (this.isTrackPlaying(track.id)) {
                        updatePlayIcon(playingDevExt.getDlnaPlayStatus());
                        return true;
                    }
                }
                return false;
            } else {

                updatePlayIcon("STOPPED");
                return false;
            }
        }
        return false;
    }

    private void updatePlayIcon(final String status) {

        // Alarm mode leaves the icon untouched.
        if (bAlarmMode)
            return;

        // The background is cleared first, so the TRANSITIONING background does not stay behind
        // under later statuses.
        playButton.setBackground(null);
        // PLAYING shows select_icon_mymusic_play, TRANSITIONING shows the animated drawable, and
        // every other status shows select_icon_mymusic_pause.
        if (status.equals("STOPPED")) {
            playButton
                    .setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton
                    .setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("TRANSITIONING")) {
            ImageUtils.loadDrawable(R.drawable.play_transitioning, playButton);
            playButton
                    .setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        } else {
            playButton
                    .setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Called from initHeaderViews with the summary post and again from onPostLoaded with the full
     * one. A blank image leaves any earlier image in place.
     */
    private void loadHeaderImage() {
        if (post == null) {
            return;
        }

        if (StringUtils.isBlank(post.image)) {
            return;
        }

        loadBitmapInto(headerImage, post.image);
    }

    private void initHeaderViews() {
        headerImageContainer = cview.findViewById(R.id.image_header);
        // The header container's height is fixed to the width_150 dimension.
        headerImageContainer
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        resources.getDimensionPixelOffset(R.dimen.width_150)));
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) cview.findViewById(R.id.voption);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (ImageView) cview.findViewById(R.id.vplay);
        optionButton.setVisibility(View.GONE);
        presetButton.setVisibility(View.GONE);
        loadHeaderImage();

        // playlists layout
        playlistsLayout = cview
                .findViewById(R.id.layout_view_playlists);
        playlistsLayout.setVisibility(View.INVISIBLE);
        playlistsOrAlbumsText = (TextView) cview.findViewById(R.id.txt_playlist_or_albums);
        // This literal text stays until showPlaylists or loadAlbums sets the resource text.
        playlistsOrAlbumsText.setText("torraria_View");
        playlistsOrAlbumsButton = (Button) cview
                .findViewById(R.id.btn_playlists_or_albums);
        playlistsOrAlbumsButton.setText(ResourceUtils.getString(
                WAApplication.instance, 0, "torraria_View") + ">");

        postDateView = (TextView) cview.findViewById(R.id.post_date);
        postDateView.setFocusable(true);
        postDateView.setFocusableInTouchMode(true);
        postContentView = (TextView) cview.findViewById(R.id.post_content);
        // Without a post, no date is set.
        if (post == null)
            return;
        postDateView.setText(formatDate(post.date));
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // A null post means nothing is fetched and the loading view is never shown.
        if (post == null)
            return;

        showLoadingView(5000L);
        // The fetch starts 150 ms after the enter animation ends, through handler. The callback is
        // created once and reused.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (postCallback == null) {
                    postCallback = new PostCallback();
                }

                RhapsodyService.getPostDetail(post.id, postCallback, true);
            }
        }, 150L);

    }

    /**
     * Must be called before the view is created and before the enter animation ends.
     */
    public void setPost(Posts post) {
        this.post = post;
    }

    @Override
    public void bindSlots() {

        // Only buttons that exist after initView are bound here; the related-posts button is bound
        // in initRelatedView.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        playlistsOrAlbumsButton.setOnClickListener(clickListener);

    }

    @Override
    public void initUtils() {

        // Depends on initHeaderViews having found postDateView and postContentView.
        StatusBarUtils.setStatusBarPadding(cview, true);
        postDateView.setTextColor(ThemeColors.titleTextColor);
        postContentView.setTextColor(ThemeColors.hintTextColor);
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // An empty title is shown if setPost was not called first.
        titleView.setText(post == null ? "" : post.name);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // Hidden, so its search branch in clickListener is not reached from this layout as shown.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
        initHeaderViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // cview is kept for the life of the fragment instance, so the views are built once and the
        // same view is returned when the fragment's view is created again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_post_detail, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide message, the play state is checked again by a task posted to handler;
        // isPlayingTracks also refreshes the icon.
        if (data instanceof MessageMenuObject
                && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null)
                return;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    isPlayingTracks(playTracks);
                }
            });
        }
    }
}

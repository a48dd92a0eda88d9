/*
 * Provides the shared base for the streaming-service pages by turning song-options dialog actions
 * into RhapsodyService and PlaybackQueueHelper calls, and by opening follow-up fragments. Most
 * option handlers read the item at dlgSongOptions.position, send a request with selectedUUID, and
 * close the dialog without waiting for the answer. On success they reload the affected library
 * list, and the remove actions also call empty hooks that subclasses can override. The
 * check*AndShowDialog and update*Visibility methods decide which options are visible before
 * showDlg opens the dialog at cview. A static rhapsodyMode flag picks the source name for every
 * instance, and one Handler carries delayed work that onPause clears while saving the scroll
 * position onActivityCreated restores.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.rhapsody.ListCallback;
import app.rhapsody.TorrariaUrls;
import app.rhapsody.RhapsodyAccount;
import app.rhapsody.RhapsodyService;
import blur.BannerBlur;
import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.TorrariaSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyUserInfo;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.model.tidal.obervable.LoginStatusMessage;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import callback.ResultCallback;
import logging.Logger2;
import app.callback7.BooleanCallback;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * dlgSongOptions, selectedUUID, cview and currentQueueList are inherited from FragTabBackBase.
 * Each option handler below first asks hasMoreDialog() and returns at once when it is false. Only
 * after that does it index dlgSongOptions.items with dlgSongOptions.position.
 */
public class FragRhapsodyBase extends FragTabBackBase {

    /**
     * Subclasses assign whichever of these three pull-to-refresh views their layout uses, and any
     * of them may stay null. enablePullToRefresh, onActivityCreated and onPause check for null
     * before touching them.
     */
    protected PTRGridView gridView;
    protected PTRListView listView;
    protected PTRScrollView scrollView;
    /**
     * Filled in onCreate from the application's resources unless a subclass has already set it.
     */
    protected Resources resources;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * carries the 4000 ms loading timeout, the 2000 ms delayed favorites refresh, the scroll
     * restore and the dialog dismissals posted by update(). onPause drops everything still queued
     * on it.
     */
    protected Handler handler = new Handler();
    /**
     * Set to true by onResume; nothing in this class sets it back to false.
     */
    boolean resumed = false;
    /**
     * Vertical scroll offset of scrollView's inner view in pixels. It is captured in onPause and
     * replayed in onActivityCreated, so a page coming back from the back stack returns to where it
     * was.
     */
    int scrollPosition = 0;


    /**
     * Static, so a single switch governs every instance of this fragment and all its subclasses.
     * It defaults to true until setRhapsodyMode changes it.
     */
    private static boolean rhapsodyMode = true;

    /**
     * Also writes RhapsodyService.sourceName, choosing between the same two names getSourceName
     * returns. This keeps service requests and queue items tagged with the same source as the
     * flag.
     */
    public static void setRhapsodyMode(boolean value) {
        rhapsodyMode = value;
        RhapsodyService.sourceName = rhapsodyMode ? "Rhapsody" : "AldiLife";
    }

    /**
     * Kept so dismissOptionDialogs and dismissAllDialogs can close the upgrade prompt. Both reset
     * it to null after dismissing it.
     */
    private MessageDialog upgradeDialog = null;

    /**
     * Builds a fresh two-button prompt on every call. A previous prompt that is still showing is
     * dismissed first, so two never stack. Touching outside does not cancel it. The option button
     * dismisses it and opens the account page for the current mode with ACTION_VIEW; the cancel
     * button only dismisses it.
     */
    private void showUpgradeDialog() {
        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
                upgradeDialog = null;
            }
        }
        // The dialog is shown before its title view is adjusted. The title is then allowed to wrap
        // and gets width_10 margins on both sides, so the long upgrade heading can span several
        // lines.
        upgradeDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        upgradeDialog.show();
        upgradeDialog.titleView.setSingleLine(false);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) upgradeDialog.titleView.getLayoutParams();
        ll.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        ll.rightMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        upgradeDialog.titleView.setLayoutParams(ll);
        upgradeDialog.setTitleText(ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Upgrade_today_for_unlimited_access_to_endless_music_"));
        // The message body is three localized feature lines joined by single spaces.
        String msg = ResourceUtils.getString("torraria_Unlimited_access_to_millions_of_songs") + " "
                + ResourceUtils.getString("torraria_Download_any_song__album_or_playlist") + " "
                + ResourceUtils.getString("torraria_Play_on_mobile__web_and_home_audio_devices");
        upgradeDialog.setMessageText(msg);
        upgradeDialog.setCancelButtonText(ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Not_right_now"));
        upgradeDialog.setOptionText(ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Upgrade"));
        upgradeDialog.setTwoButtonMode(true);
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                upgradeDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The target is chosen by isRhapsodyMode() when the button is clicked, not when
                // the dialog was built, so a mode change in between affects which page opens.
                intent.setData(Uri.parse(isRhapsodyMode() ? "http://account.rhapsody.com" : "https://www.aldilife.com/de/aktion"));
                startActivity(intent);
            }

            @Override
            public void onCancelClick() {
                upgradeDialog.dismiss();
            }
        });
    }

    /**
     * Called on every resume. It lets users pull from both ends on whichever views exist and marks
     * them with setJustScrolling(true). For the list view, the loading layout returned by
     * getLoadingLayoutProxy(false, true) gets the percent_40_white color and text size 14.
     */
    private void enablePullToRefresh() {
        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }

        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
            // Nudges the scroll view 20 pixels down from the top each time pull-to-refresh is
            // re-enabled.
            scrollView.getRefreshableView().smoothScrollTo(0, 20);
        }
    }

    public static boolean isRhapsodyMode() {
        return rhapsodyMode;
    }

    /**
     * Replaces the content of a container with frag using a slide animation. A configured
     * FragTabBackBase.layoutId overrides the caller's frameId, and a null activity or fragment
     * manager makes the call do nothing. commitAllowingStateLoss lets the commit go through even
     * after the activity has saved its state, at the cost that the change can be lost if the
     * activity is later restored from that state.
     */
    public static void replaceFrag(FragmentActivity act, int frameId, Fragment frag,
                                   boolean needStack) {
        // For example, with layoutId 5 and changeLayoutId true the replace targets container 5
        // whatever frameId was passed. With layoutId -1, or with changeLayoutId false, the
        // caller's frameId is kept.
        int layId = FragTabBackBase.layoutId;

        if (layId != -1 && FragTabBackBase.changeLayoutId)
            frameId = layId;

        if (act == null)
            return;

        FragmentManager fm = act.getSupportFragmentManager();
        if (null == fm) {
            return;
        }

        FragmentTransaction trans = fm.beginTransaction();

        // With customBackAnimations on, the four-argument form also sets the animations played
        // when this transaction is popped from the back stack. Otherwise only the enter and exit
        // animations are set.
        if (AppConfig.customBackAnimations) {
            trans.setCustomAnimations(R.anim.frag_left_in,
                    R.anim.frag_left_out, R.anim.frag_anim_right_in,
                    R.anim.frag_anim_right_out);
        }else {
            trans.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);}


        if (null == trans)
            return;

        trans.replace(frameId, frag);

        // Adding to the back stack with no name lets the Back key reverse this replacement.
        // Without needStack the previous fragment is simply discarded.
        if (needStack)
            trans.addToBackStack(null);

        trans.commitAllowingStateLoss();
    }

    /**
     * Empty hook. onCreateAnimation calls it when a frag_left_in or fragment_enter enter animation
     * finishes, so subclasses can start work once the slide-in has completed.
     */
    protected void onEnterAnimationEnd()

    {
    }

    /**
     * Empty hook, called after deleteFavoriteAlbum succeeds in optionRemoveAllFromMyMusicRhapsody
     * and after refreshAlbumList has been started.
     */
    protected void onAlbumRemoved(Album music) {
    }

    /**
     * Empty hook, called after deleteFavoriteTrack succeeds for a station in
     * optionRemoveFromMyStationsRhapsody and after refreshStations has been started.
     */
    protected void onStationRemoved(Station station) {
    }

    /**
     * Empty hook. This class calls it with tabIndex 0 after the favorites removal path succeeds,
     * and with tabIndex 2 after removeFavoriteTrack succeeds.
     */
    protected void onTrackRemoved(Tracks track, int tabIndex) {
    }

    /**
     * Loads the URL as a bitmap and hands it to BannerBlur, which sets a blurred copy into img
     * scaled with FIT_XY. The call does nothing when the fragment has no activity. The default
     * artwork serves as both placeholder and error image, and the empty onError leaves that
     * artwork in place.
     */
    protected void loadBitmapInto(ImageView img, String imageUrl) {

        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .build();

            GlideMgtUtil.loadBitmap(getActivity(), imageUrl, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    BannerBlur.setBlurredBannerScaled(img, bitmap, ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Shows or hides the emtpy_layout found under parent, and the call is a no-op when parent has
     * no such view. A blank or null msg leaves the text view's current text, so such a call only
     * toggles visibility.
     */
    protected void setEmptyView(View parent, boolean emtpy, String msg) {
        RelativeLayout emtpyRoot = parent.findViewById(R.id.emtpy_layout);
        if (emtpyRoot == null)
            return;

        emtpyRoot.setVisibility(emtpy ? View.VISIBLE : View.GONE);
        TextView emptyTextview = parent.findViewById(R.id.emtpy_textview);
        if (emptyTextview != null && !StringUtils.isBlank(msg))
            emptyTextview.setText(msg);
    }

    /**
     * Precondition: the host activity must be a MusicContentPagersActivity, or the cast throws.
     * When needLoading is true, the loading view closes itself after 4000 ms even if no load
     * callback arrives. If onPause runs first, that timed dismissal is dropped together with the
     * rest of the handler queue.
     */
    protected void showLoadingForRefresh(boolean needLoading) {
        ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        if (needLoading) {
            showLoadingView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingView();
                }
            }, 4000);
        }
    }

    /**
     * update() calls this when the account is reported in use elsewhere. The song options dialog
     * keeps its reference so the base class can show it again. The upgrade prompt reference is
     * cleared, so the next showUpgradeDialog builds a new one.
     */
    protected void dismissOptionDialogs() {
        if (dlgSongOptions != null) {
            if (dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }

        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
                upgradeDialog = null;
            }
        }
    }

    /**
     * Runs the same steps as dismissOptionDialogs. update() calls this one when a logout for the
     * current mode arrives.
     */
    protected void dismissAllDialogs() {
        if (dlgSongOptions != null) {
            if (dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }

        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
                upgradeDialog = null;
            }
        }
    }

    /**
     * With compactTitleBar on, new layout params replace those of the back button and the title,
     * so any rules from the layout XML are discarded. The back button sits at the left, vertically
     * centered, with a width_5 left margin. The title sits vertically centered to the right of
     * rl_back with a width_10 left margin.
     */
    @Override
    public void initPageView(View v) {
        super.initPageView(v);
        if (AppConfig.compactTitleBar) {
            View viewBack = v.findViewById(R.id.rl_back);
            if (viewBack != null) {
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lparams.addRule(RelativeLayout.CENTER_VERTICAL);
                lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                int left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                lparams.leftMargin = left;
                viewBack.setLayoutParams(lparams);
            }

            View tv = v.findViewById(R.id.vtitle);
            if (tv != null) {
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lparams.addRule(RelativeLayout.CENTER_VERTICAL);
                int left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                lparams.leftMargin = left;
                lparams.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                tv.setLayoutParams(lparams);
            }
        }
    }

    /**
     * Unlike loadBitmapInto, this lets GlideMgtUtil load the URL straight into img with no blur
     * and no listener. It uses the same disk caching and the same default artwork for placeholder
     * and error, and it is skipped when there is no activity.
     */
    protected void loadImage(ImageView img, String imageUrl) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .build();
            GlideMgtUtil.loadStringRes(getActivity(), img, imageUrl, config, null);
        }
    }

    /**
     * Re-requests the album library for selectedUUID with a null callback, so the answer is not
     * handled in this class.
     */
    protected void refreshAlbumList() {
        RhapsodyService.getAllAlbumsInLibrary(selectedUUID, null, false);
    }

    /**
     * Requests favorite tracks for selectedUUID with 999 and 0 and no callback.
     */
    protected void refreshLibraryTracks() {
        RhapsodyService.getFavoriteTracks(selectedUUID, 999, 0, null, false);
    }

    /**
     * Runs the member favorites request 2000 ms later on the handler. If the fragment pauses
     * first, onPause removes it and this refresh never happens.
     */
    protected void refreshFavorites() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RhapsodyService.getMemberFavoriteTracks(selectedUUID, 999, 0, null, false);
            }
        }, 2000);


    }

    /**
     * Unlike refreshAlbumList, the last argument here is true, the same value
     * checkStationAndShowDialog passes.
     */
    protected void refreshStations() {
        RhapsodyService.getAllStationsInLibrary(selectedUUID, null, true);
    }

    /**
     * Posting the scroll runs it on a later turn of the handler's looper instead of inside this
     * lifecycle call. It then restores the offset saved by onPause; on a first creation that
     * offset is 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (scrollView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.getRefreshableView().smoothScrollTo(0, scrollPosition);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value a subclass has already set is kept; otherwise the application's resources are
        // used, which do not depend on an attached activity.
        if (resources == null) resources = WAApplication.instance.getResources();

    }

    /**
     * A nextAnim of 0 means the transaction set no animation, so the call goes to super. Enter
     * animations loaded from frag_left_in or fragment_enter get a listener that calls
     * onEnterAnimationEnd when they finish. Exit animations and any other ids get no listener, so
     * the hook does not run for them.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);

        if (enter && animation != null) {
            if (nextAnim == R.anim.frag_left_in || nextAnim == R.anim.fragment_enter) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onEnterAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    /**
     * Closes only the song options dialog; the upgrade prompt is left as it is here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dlgSongOptions != null) {
            if (dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Clearing the handler cancels the loading timeout, a pending delayed refreshFavorites, a
     * pending scroll restore and any dismissals update() posted. The scroll offset is recorded
     * here so onActivityCreated can return to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);

        if (scrollView != null)
            scrollPosition = scrollView.getRefreshableView().getScrollY();
    }

    /**
     * Pull-to-refresh settings are reapplied on each resume, and that includes the 20-pixel nudge
     * of scrollView.
     */
    @Override
    public void onResume() {
        super.onResume();

        enablePullToRefresh();
        resumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Items that are not RhapsodyAlbumInfo are ignored, and the dialog stays open for them.
     * Otherwise the item's album id is sent to addFavoriteArtist; success reloads the album
     * library and failure is silent. The dialog closes right after the request is sent, before any
     * answer arrives.
     */
    @Override
    public void optionAddAllToMyMusicRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            RhapsodyService.addFavoriteArtist(selectedUUID, rhsdInfo.RhapsodyAlbum.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onSuccess(Object o) {
                    refreshAlbumList();
                }
            });

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Sends the item's track id to addTracksToFavorites. On success it shows a tip such as "Song
     * added to favorites", built from the track name, the localized added-to text and the
     * lowercased favorites word. It then schedules refreshFavorites for 2000 ms later. Both
     * outcomes also run the ResponseCallback base methods.
     */
    @Override
    public void optionAddToFavoritesRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;

            RhapsodyService.addTracksToFavorites(selectedUUID, getActivity(), rhsdInfo.RhapsodyTracks.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }

                @Override
                public void onSuccess(Object msg) {
                    super.onSuccess(msg);

                    String message = rhsdInfo.RhapsodyTracks.name + " "
                            + ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_added_to") + " "
                            + ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Favorites").toLowerCase();
                    WAApplication.instance.showDialogTip(getActivity(), true, message);
                    refreshFavorites();
                }
            });

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * On success the tip is the track name followed by the localized added-to-library text, and
     * the library tracks are reloaded. A failure shows nothing.
     */
    @Override
    public void optionAddToMyMusicRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            RhapsodyService.addFavoriteTrack(selectedUUID, rhsdInfo.RhapsodyTracks.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onSuccess(Object o) {
                    String message = rhsdInfo.RhapsodyTracks.name + " "
                            + ResourceUtils.getString("torraria_added_to_library");

                    WAApplication.instance.showDialogTip(getActivity(), true, message);
                    refreshLibraryTracks();
                }
            });

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Sends the station id through addFavoriteAlbum. On success it reloads the station list first,
     * then shows the station name followed by the localized text.
     */
    @Override
    public void optionAddToMyStationsRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            RhapsodyService.addFavoriteAlbum(selectedUUID, rhsdInfo.RhapsodyStation.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(Object o) {
                    refreshStations();

                    String message = rhsdInfo.RhapsodyStation.name + " "
                            + ResourceUtils.getString("torraria_Add_to_My_Stations");
                    WAApplication.instance.showDialogTip(getActivity(), true, message);
                }
            });

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Opens the playlist picker in add mode 1 with the selected track. Inside a parent fragment it
     * navigates through FragmentNavigator; otherwise it replaces R.id.vfrag in the activity. Both
     * paths put the change on the back stack.
     */
    @Override
    public void optionAddToPlaylistRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;

            FragRhapsodyMyPlaylists fragPlaylists = new FragRhapsodyMyPlaylists();
            fragPlaylists.setAddMode(1, rhsdInfo.RhapsodyTracks, null);
            if (getParentFragment() != null) {
                FragmentNavigator.replaceFragment(getParentFragment(), fragPlaylists, true);
            } else {
                replaceFrag(getActivity(), R.id.vfrag, fragPlaylists, true);
            }

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Queues the selected track to play next on the current device. This only proceeds when the
     * device's DLNA play medium contains SONGLIST-NETWORK or SONGLIST-LOCAL; otherwise a
     * cannot-complete tip appears. An item whose title, album and artist equal the playing item
     * gets an already-playing tip instead. Any other track is located in the browsed queue and
     * then passed to playAlbumFromQueue.
     */
    @Override
    public void optionNextToPlayRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
            // Items of any other type close the dialog and end the action without a tip.
            if (!(info instanceof RhapsodyAlbumInfo)) {
                if (dlgSongOptions != null) {
                    if (dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                }
                return;
            }

            final AlbumInfo playingAlbum = WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo();
            final AlbumInfo selectedAlbum = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            if (playingAlbum.title.equals(selectedAlbum.title)
                    && playingAlbum.album.equals(selectedAlbum.album)
                    && playingAlbum.artist.equals(selectedAlbum.artist)) {

                WAApplication.instance.showDialogTip(getActivity(), true,
                        ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_The_music_is_playing"));
                if (dlgSongOptions != null) {
                    if (dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                }
                return;
            }

            // The loading view stays up until one of the success or failure callbacks below
            // dismisses it.
            showLoadingView();

            PlaybackQueueHelper.browseCurrentQueue(new DeviceService.PlayQueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem currentQueue) {
                    // The shared currentQueueList is rebuilt from the browsed queue each time,
                    // replacing whatever a previous browse left in it.
                    if (currentQueueList != null) currentQueueList.clear();

                    for (int i = 0; i < currentQueue.tracksList.size(); i++) {
                        AlbumInfo track = currentQueue.tracksList.get(i);
                        currentQueueList.add(track);
                    }

                    if (currentQueueList != null) {
                        // Queue positions are counted from 1. If the selected track is the third
                        // queued entry, i is 3 when it matches and fetchQueueRange(3, 3) requests
                        // just that entry. A match needs an equal title and album, plus an equal
                        // artist or an equal creator.
                        int i = 1;
                        for (AlbumInfo queued : currentQueueList) {
                            if (queued.title.equals(selectedAlbum.title) &&
                                    queued.album.equals(selectedAlbum.album) &&
                                    (queued.artist.equals(selectedAlbum.artist) || queued.creator.equals(selectedAlbum.creator))) {
                                PlaybackQueueHelper.fetchQueueRange(i, i, new ResultCallback<Map>() {
                                    @Override
                                    public void onSuccess(Map content) {
                                        // The CurrentQueue source item carries the current mode's
                                        // source name, an empty search URL, isRadio false and
                                        // quality "2". The fallback path below sets the same
                                        // fields.
                                        SourceItemBase baseItem = new SourceItemBase();
                                        baseItem.Name = "CurrentQueue";
                                        baseItem.Source = getSourceName();
                                        baseItem.SearchUrl = "";
                                        baseItem.isRadio = false;
                                        baseItem.Quality = "2";

                                        // On success the tip is the localized next-to-play text
                                        // followed by the track name. On failure it is the
                                        // localized added-failed text, and in both cases the
                                        // loading view is dismissed first.
                                        PlaybackQueueHelper.playAlbumFromQueue(baseItem, selectedAlbum, 1, new ResultCallback<Map>() {
                                            @Override
                                            public void onSuccess(Map content) {
                                                dismissLoadingView();

                                                String message = ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Next_To_Play") + " " + rhsdInfo.RhapsodyTracks.name;

                                                WAApplication.instance.showDialogTip(getActivity(), true, message);
                                            }

                                            @Override
                                            public void onFailure(Throwable t) {
                                                dismissLoadingView();
                                                WAApplication.instance.showDialogTip(getActivity(), true,
                                                        ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Added_failed"));

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        // This failure goes through the handler, so the dismissal
                                        // and tip run on the handler's looper thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingView();
                                                WAApplication.instance.showDialogTip(getActivity(), true,
                                                        ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Added_failed"));
                                            }
                                        });
                                    }
                                });
                                // Returning here stops the scan at the first match. Later equal
                                // entries are not considered, and the fallback below does not run.
                                return;
                            }

                            i++;
                        }

                        // Reached when no queued track matched, or the queue is empty. The selected
                        // item then goes to playAlbumFromQueue directly, without a range fetch.
                        SourceItemBase baseItem = new SourceItemBase();
                        baseItem.Name = "CurrentQueue";
                        baseItem.Source = getSourceName();
                        baseItem.SearchUrl = "";
                        baseItem.isRadio = false;
                        baseItem.Quality = "2";

                        // Uses the same tips and loading dismissal as the matched path.
                        PlaybackQueueHelper.playAlbumFromQueue(baseItem, selectedAlbum, 1, new ResultCallback<Map>() {
                            @Override
                            public void onSuccess(Map content) {
                                dismissLoadingView();
                                String message = ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Next_To_Play") + " " + rhsdInfo.RhapsodyTracks.name;
                                WAApplication.instance.showDialogTip(getActivity(), true, message);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                dismissLoadingView();
                                WAApplication.instance.showDialogTip(getActivity(), true,
                                        ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Added_failed"));

                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A failed queue browse also posts the loading dismissal and the added-failed
                    // tip through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingView();
                            WAApplication.instance.showDialogTip(getActivity(), true,
                                    ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Added_failed"));
                        }
                    });
                }
            });
        } else {
            WAApplication.instance.showDialogTip(getActivity(), true,
                    ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Unable_to_complete_this_operation"));
        }

        // Runs right after the asynchronous browse starts, so the dialog closes before the queue
        // result comes back. The early-return branches above close it on their own.
        if (dlgSongOptions != null) {
            if (dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }
    }

    /**
     * The upgrade check comes first. A user who needs an upgrade sees that prompt, and the options
     * dialog stays open. Otherwise a TorrariaSourceItem named after the track plus " Station" is
     * played as a one-element list holding a new AlbumInfo at index 0. The loading view is then
     * shown for up to 4000 ms.
     */
    @Override
    public void optionPlayTrackRadioRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        if (checkUpgradeNeeded()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            Tracks track = rhsdInfo.RhapsodyTracks;
            SourceItemBase baseItem = new TorrariaSourceItem();
            baseItem.Name = track.name + " " + "Station";
            baseItem.Source = getSourceName();
            // The track id fills the station URL template from TorrariaUrls.
            baseItem.SearchUrl = String.format(TorrariaUrls.getTrackStationUrl(), track.id);
            baseItem.isRadio = false;
            PlaybackQueueHelper.playSourceList(baseItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
            showLoadingForRefresh(true);
        }
    }

    /**
     * Deletes the album by id. On success the album library reload is started before
     * onAlbumRemoved receives the album; a failure shows nothing.
     */
    @Override
    public void optionRemoveAllFromMyMusicRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            RhapsodyService.deleteFavoriteAlbum(selectedUUID, rhsdInfo.RhapsodyAlbum.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(Object o) {
                    refreshAlbumList();
                    onAlbumRemoved(rhsdInfo.RhapsodyAlbum);
                }
            });

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Calls fetchArtistDetail with the item's track id. On success it schedules refreshFavorites
     * and then calls onTrackRemoved with tabIndex 0.
     */
    @Override
    public void optionRemoveFromFavoritesRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            RhapsodyService.fetchArtistDetail(selectedUUID, rhsdInfo.RhapsodyTracks.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(Object o) {
                    refreshFavorites();
                    onTrackRemoved(rhsdInfo.RhapsodyTracks, 0);
                }
            });

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Calls removeFavoriteTrack with the track id. On success it reloads the library tracks and
     * calls onTrackRemoved with tabIndex 2.
     */
    @Override
    public void optionRemoveFromMyMusicRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            RhapsodyService.removeFavoriteTrack(selectedUUID, rhsdInfo.RhapsodyTracks.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(Object o) {
                    refreshLibraryTracks();
                    onTrackRemoved(rhsdInfo.RhapsodyTracks, 2);
                }
            });

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Sends the station id to deleteFavoriteTrack. Success reloads the stations and then calls
     * onStationRemoved.
     */
    @Override
    public void optionRemoveFromMyStationsRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {
            final RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            RhapsodyService.deleteFavoriteTrack(selectedUUID, rhsdInfo.RhapsodyStation.id, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(Object o) {
                    refreshStations();
                    onStationRemoved(rhsdInfo.RhapsodyStation);
                }
            });


            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Opens the album detail page for the selected track's album, choosing FragmentNavigator or
     * replaceFrag the same way optionAddToPlaylistRhapsody does.
     */
    @Override
    public void optionViewAlbumRhapsody() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info != null && (info instanceof RhapsodyAlbumInfo)) {

            RhapsodyAlbumInfo rhsdInfo = (RhapsodyAlbumInfo) info;
            FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
            frag.setAlbum(rhsdInfo.RhapsodyTracks.album);
            if (getParentFragment() != null) {
                FragmentNavigator.replaceFragment(getParentFragment(), frag, true);
            } else {
                replaceFrag(getActivity(), R.id.vfrag, frag, true);
            }

            if (dlgSongOptions != null) {
                if (dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Reports 1 to the base class for every subclass that does not override it.
     */
    @Override
    protected int getSongOptionType() {
        return 1;
    }

    /**
     * Follows the same flag as setRhapsodyMode. isTrackPlaying matches it against the device's
     * track source, and the queue source items carry it.
     */
    protected String getSourceName() {
        return FragRhapsodyBase.isRhapsodyMode() ? "Rhapsody" : "AldiLife";
    }

    /**
     * Toggles options 13 and 14 in opposite ways depending on whether album.id appears in the
     * cached album list for selectedUUID. For example, with cached ids A and B and album B, result
     * is true, so 13 is hidden and 14 shown. A null or empty cache gives 13 shown and 14 hidden,
     * the same as no match.
     */
    protected void updateAlbumOptionVisibility(Album album) {
        List<Album> albums = RhapsodyService.getCachedAlbums(selectedUUID);
        boolean result = false;
        if (albums != null && albums.size() != 0) {
            for (int i = 0; i < albums.size(); i++) {
                Album cached = albums.get(i);
                if (cached.id.equals(album.id)) {
                    result = true;
                    break;
                }
            }

            setSongOptinoVisibilityRhapsody(13, !result);
            setSongOptinoVisibilityRhapsody(14, result);
        } else {
            setSongOptinoVisibilityRhapsody(13, true);
            setSongOptinoVisibilityRhapsody(14, false);
        }
    }

    /**
     * Reloads the album library, then sets the option visibility and shows the dialog at cview. If
     * the dialog exists but was closed in the meantime, nothing more happens; a null dialog still
     * goes on to showDlg. Visibility comes from getCachedAlbums inside
     * updateAlbumOptionVisibility, and a failure leaves the dialog unshown.
     */
    protected void checkAlbumAndShowDialog(Album album) {
        RhapsodyService.getAllAlbumsInLibrary(selectedUUID, new ListCallback() {
            @Override
            public void onSuccess(List data) {
                if (dlgSongOptions != null) {
                    if (!dlgSongOptions.isShowing()) {
                        return;
                    }
                }
                updateAlbumOptionVisibility(album);
                showDlg(cview);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        }, false);
    }

    /**
     * Returns true only when a current device exists, its track source contains getSourceName(),
     * and its album info is a RhapsodyAlbumInfo whose TrackId is not "0" and equals trackId. For
     * example, with TrackId "123", trackId "123" and a matching source, the result is true. A
     * TrackId of "0" always gives false.
     */
    protected boolean isTrackPlaying(String trackId) {
        if (WAApplication.instance.currentDevice == null)
            return false;

        DeviceInfoExt deviceInfo = WAApplication.instance.currentDevice.devInfoExt;
        if (deviceInfo.getDlnaTrackSource().contains(getSourceName())
                && deviceInfo.albumInfo instanceof RhapsodyAlbumInfo
                && deviceInfo.albumInfo != null
                && !((RhapsodyAlbumInfo) (deviceInfo.albumInfo)).TrackId.equals("0")
                && ((RhapsodyAlbumInfo) (deviceInfo.albumInfo)).TrackId.equals(trackId)) {
            return true;
        }

        return false;
    }

    /**
     * Sets the dialog title to the localized cancel text on every show, before super.showDlg opens
     * it.
     */
    @Override
    protected void showDlg(View v) {
        if (dlgSongOptions != null)
            dlgSongOptions.setTitleText(ResourceUtils.getString("torraria_Cancel"));

        super.showDlg(v);
    }

    /**
     * A null user info counts as no upgrade needed. When this returns true the prompt is already
     * showing, and callers stop their action.
     */
    protected boolean checkUpgradeNeeded() {
        RhapsodyUserInfo directUser = RhapsodyAccount.getUserInfo();
        if (directUser != null && directUser.isNeedUpgrade()) {
            showUpgradeDialog();
            return true;
        }
        return false;
    }

    /**
     * Option 6 is always made visible but is enabled only when the device play medium contains
     * SONGLIST-NETWORK or SONGLIST-LOCAL, the same test optionNextToPlayRhapsody applies. With no
     * current device it stays disabled.
     */
    protected void updatePlayOptionState() {
        setSongOptinoVisibilityRhapsody(6, true);
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && (deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || deviceItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setSongOptionEnableRhapsody(6, true);
        } else {
            setSongOptionEnableRhapsody(6, false);
        }
    }

    /**
     * After super, only MessageItem data is handled. A login-status message counts only for the
     * mode currently set: the Torraria type when rhapsodyMode is true, the other login type
     * otherwise. A logout posts dismissAllDialogs, and an account reported in use elsewhere posts
     * dismissOptionDialogs. Posting moves the dialog work onto the handler's thread, where onPause
     * can still drop it.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;
            if (rhapsodyMode && messageItem.getType() == MessageType.Type_Torraria_Login_Status) {
                LoginStatusMessage message = messageItem.getMessage();
                Logger2.debug("LPMSRhapsody", "RHAPSODY logout update：" + message.loggedIn);
                if (!message.loggedIn) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllDialogs();
                        }
                    });
                }
            } else if (!rhapsodyMode && messageItem.getType() == MessageType.Type_AldiLife_Login_Status) {
                LoginStatusMessage message = messageItem.getMessage();
                Logger2.debug("LPMSRhapsody", "RHAPSODY Aldi logout update：" + message.loggedIn);
                if (!message.loggedIn) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllDialogs();
                        }
                    });
                }
            } else if (messageItem.getType() == MessageType.Type_Torraria_Account_Is_In_Use_In_Another_Location) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissOptionDialogs();
                    }
                });
            }
        }
    }

    /**
     * Works like updateAlbumOptionVisibility but for stations, toggling option 11 against option
     * 12. A null or empty station cache shows 11 and hides 12.
     */
    protected void updateStationOptionVisibility(Station station) {
        List<Station> stations = RhapsodyService.getCachedStations(selectedUUID);
        boolean result = false;
        if (stations != null && stations.size() != 0) {
            for (int i = 0; i < stations.size(); i++) {
                Station cached = stations.get(i);
                if (cached.id.equals(station.id)) {
                    result = true;
                    break;
                }
            }

            setSongOptinoVisibilityRhapsody(11, !result);
            setSongOptinoVisibilityRhapsody(12, result);
        } else {
            setSongOptinoVisibilityRhapsody(11, true);
            setSongOptinoVisibilityRhapsody(12, false);
        }
    }

    /**
     * Unlike checkAlbumAndShowDialog, a null or empty station list returns without setting
     * visibility or showing the dialog. A failure also leaves the dialog unshown.
     */
    protected void checkStationAndShowDialog(Station station) {
        RhapsodyService.getAllStationsInLibrary(selectedUUID, new ListCallback() {
            @Override
            public void onSuccess(List data) {
                if (data == null || data.size() == 0) {
                    return;
                }
                if (dlgSongOptions != null) {
                    if (!dlgSongOptions.isShowing()) {
                        return;
                    }
                }
                updateStationOptionVisibility(station);
                showDlg(cview);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        }, true);
    }

    /**
     * Asks the service about the track, then toggles options 7 and 8. A true result hides 7 and
     * shows 8, while false or an error shows 7 and hides 8. Either way the dialog is shown at
     * cview unless it exists and has already been closed.
     */
    protected void checkTrackAndShowDialog(final Tracks track) {
        RhapsodyService.fetchTorrariaItem(selectedUUID, track.id, new BooleanCallback() {
            @Override
            public void onResult(boolean like) {
                if (like) {
                    setSongOptinoVisibilityRhapsody(7, false);
                    setSongOptinoVisibilityRhapsody(8, true);
                } else {
                    setSongOptinoVisibilityRhapsody(7, true);
                    setSongOptinoVisibilityRhapsody(8, false);
                }

                if (dlgSongOptions != null) {
                    if (!dlgSongOptions.isShowing()) {
                        return;
                    }
                }
                showDlg(cview);
            }

            @Override
            public void onError(Exception e) {
                setSongOptinoVisibilityRhapsody(7, true);
                setSongOptinoVisibilityRhapsody(8, false);

                if (dlgSongOptions != null) {
                    if (!dlgSongOptions.isShowing()) {
                        return;
                    }
                }
                showDlg(cview);
            }
        });
    }

    /**
     * Reads isFavoriteTrack for track.id synchronously. Option 4 is visible when the track is not
     * a favorite and option 5 when it is.
     */
    protected void updateTrackFavoriteOption(Tracks track) {
        boolean result = RhapsodyService.isFavoriteTrack(track.id);

        setSongOptinoVisibilityRhapsody(4, !result);
        setSongOptinoVisibilityRhapsody(5, result);
    }

    /**
     * Empty by default; subclasses override it to act when track options appear.
     */
    protected void onTrackOptionsShown(Tracks track) {
    }
}

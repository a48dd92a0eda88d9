/*
 * Shows one ElmeTecPlayItem's cover, name and description, with a favorite toggle and play
 * actions. loadData fills the views and, unless the account is free, fetches the favorite ids to
 * find the initial favorite state. Clicks on the favorite icon add or remove the item through
 * AddFavoriteCallback or RemoveFavoriteCallback, which report back through postFavoriteState.
 * Every favorite change is applied on the main thread by updateFavoriteIcon, which also keeps the
 * flag that decides the next toggle. On destroy, an ElmeTec notification is posted if the final
 * favorite state differs from the one found at load.
 */
package com.zentalia.lpmscalmradioui.page;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmscalmradio.AudioSettings;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;
import com.zentalia.lpmscalmradio.bean.ElmeTecPlayItem;
import com.zentalia.lpmscalmradio.bean.ElmeTecUserInfo;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

import app.res.groupB.Ids;
import calmres.Images;
import d6.Layouts;
import res.Strings;

import java.util.List;

import p9.ThreadUtils2;

import v4.AppContext;

import app.callbacks.ListCallback;

public class FragElmeTecDetail extends FragElmeTecBase {
    private ElmeTecPlayItem playItem;

    //outlets
    private View container;
    private ImageView coverImage;
    private TextView titleText;
    private ImageView infoIcon;
    private ImageView favoriteIcon;
    private Button actionButton;
    private TextView descriptionText;

    /**
     * Current favorite state, written only by updateFavoriteIcon. It chooses between add and
     * remove on the next click.
     */
    private boolean favorite;
    /**
     * Set to true only when the item is found among the favorite ids at load, so it holds the
     * state seen at load and stays false otherwise.
     */
    private boolean favoriteChanged;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void loadData() {
        if (playItem == null) {
            return;
        }
        // The info icon is shown only when AppContext.hideInfoIcon is false and the manager
        // reports a custom quality.
        if (!AppContext.hideInfoIcon && LPMSElmeTecManager.getInstance().isCustomQuality()) {
            infoIcon.setVisibility(View.VISIBLE);
        }

        titleText.setText(playItem.getTrackName());
        descriptionText.setText(playItem.getDescription());
        ImageLoader.load(AppContext.context, coverImage, playItem.getTrackImage(), Images.coverPlaceholder, null);

        ElmeTecUserInfo account = AudioSettings.getUserInfo();
        // A free account stops here, so no favorite ids are fetched and this method does not make
        // the favorite icon visible. A null account continues.
        if (account != null && account.isFree()) {
            return;
        }

        favoriteIcon.setVisibility(View.VISIBLE);
        showLoadingView();
        LPMSElmeTecManager.getInstance().fetchFavoriteIds(new ListCallback() {
            @Override
            public void onError(Exception e) {
                dismissLoadingView();
            }

            @Override
            public void onSuccess(List list) {
                dismissLoadingView();
                if (list == null || list.isEmpty()) {
                    return;
                }
                if (TextUtils.isEmpty(playItem.getTrackId())) {
                    return;
                }

                // Each id is cast to Integer and compared as its decimal string, so id 42 matches
                // trackId "42". The first match sets the item as a favorite.
                for (Object item : list) {
                    Integer id = (Integer) item;
                    if (TextUtils.equals(playItem.getTrackId(), String.valueOf(id))) {
                        favoriteChanged = true;
                        postFavoriteState(true);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        container.setOnClickListener(this::onBackClick);
        favoriteIcon.setOnClickListener(this::onFavoriteClick);
        // Clicking the info icon plays this single item through onPlayClick.
        infoIcon.setOnClickListener(this::onPlayClick);
        actionButton.setOnClickListener(this::onPlayAllClick);
    }

    @Override
    protected void initViews() {
        container = contentView.findViewById(Ids.back);
        coverImage = contentView.findViewById(Ids.cover);
        titleText = contentView.findViewById(Ids.title);
        infoIcon = contentView.findViewById(Ids.infoIcon);
        favoriteIcon = contentView.findViewById(Ids.favoriteIcon);
        actionButton = contentView.findViewById(Ids.actionButton);
        // Label precedence is premium first, then the queue label when queuing is supported,
        // otherwise play; onPlayAllClick follows the same split.
        if (playItem != null && playItem.isPremium()) {
            actionButton.setText(AppContext.getString(Strings.premiumButton));
        } else if (AppContext.supportsQueue) {
            actionButton.setText(AppContext.getString(Strings.queueButton));
        } else {
            actionButton.setText(AppContext.getString(Strings.playButton));
        }
        descriptionText = contentView.findViewById(Ids.description);
    }

    public void setPlayItem(ElmeTecPlayItem playItem) {
        // Stores the item as parsed back from its own JSON form.
        this.playItem = JsonUtils.fromJson(JsonUtils.toJson(playItem), ElmeTecPlayItem.class);
    }

    @Override
    protected int getLayoutId() {
        return Layouts.detail;
    }

    private void onBackClick(View view) {
        FragmentNavigator.popFragmentBackStack(this);
    }

    private void onFavoriteClick(View view) {
        if (playItem == null || TextUtils.isEmpty(playItem.getTrackId())) {
            return;
        }
        showLoadingView();
        // The choice reads favorite, which changes only when a callback's posted update runs, not
        // at click time.
        if (favorite) {
            LPMSElmeTecManager.getInstance().removeFavorite(playItem.getTrackId(), new RemoveFavoriteCallback(this));
        } else {
            LPMSElmeTecManager.getInstance().addFavorite(playItem.getTrackId(), new AddFavoriteCallback(this));
        }
    }

    private void onPlayClick(View view) {
        // Clicks that ThreadUtils2.isFastClick(1000L) flags are dropped before any other check.
        if (ThreadUtils2.isFastClick(1000L)) {
            return;
        }

        if (playItem == null) {
            return;
        }

        // Premium items only show a tip and never reach the account service.
        if (playItem.isPremium()) {
            ToastUtils2.show(AppContext.context, AppContext.getString(Strings.premiumTip));
            return;
        }

        if (AppContext.accountService != null) {
            LPPlayMusicList playMusicList = LPMSElmeTecManager.getInstance().toPlayMusicList(playItem);
            AppContext.accountService.play(this, playMusicList);
        }
    }

    private void onPlayAllClick(View view) {
        if (playItem == null) {
            return;
        }
        if (playItem.isPremium()) {
            ToastUtils2.show(AppContext.context, AppContext.getString(Strings.premiumTip));
            return;
        }

        if (AppContext.accountService != null) {
            LPPlayMusicList playMusicList = LPMSElmeTecManager.getInstance().toPlayMusicList(playItem);
            // With queue support the item is appended to the playlist; otherwise playback starts
            // from this item's track id.
            if (AppContext.supportsQueue) {
                AppContext.accountService.addToPlaylist(this, playMusicList);
            } else {
                AppContext.accountService.playFrom(getActivity(), playMusicList, playItem.getTrackId());
            }
        }
    }

    private void updateFavoriteIcon(boolean favorite) {
        this.favorite = favorite;
        if (favorite) {
            favoriteIcon.setImageResource(Images.favoriteOn);
        } else {
            favoriteIcon.setImageResource(Images.favoriteOff);
        }
    }

    final void postFavoriteState(boolean favorite) {
        // Posting to the main looper lets the callbacks call this from any thread, while the icon
        // and the flag change only on the main thread.
        mainHandler.post(() -> updateFavoriteIcon(favorite));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Example: an item loaded as a favorite (favoriteChanged true) and then removed (favorite
        // false) posts type 5. An item added after loading as non-favorite posts type 4. Toggling
        // twice posts nothing.
        if (favorite != favoriteChanged) {
            NotificationCenter.getInstance().post(LPMSNotification
                    .builder()
                    .setSource("ElmeTec")
                    .setType(favorite ? 4 : 5)
                    .build());
        }
    }
}

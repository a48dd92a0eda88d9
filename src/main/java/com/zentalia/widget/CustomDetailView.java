/*
 * Builds its children from layout_custom_detail_view at construction and keeps references to the
 * views a page changes later, exposing them through plain setters and getters. Every clickable
 * child is wired once in the constructor to a handler that forwards to whatever listener is set
 * when the tap happens. The listener may therefore be set, replaced or cleared at any time after
 * construction. The toolbar, list and empty text are handed out directly, so a page fills the list
 * and toggles the empty text itself.
 */
package com.zentalia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.galsaza.AudioPro.R;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;

/**
 * The header of the music service detail pages: toolbar with back, search and up to five menu
 * buttons, cover, title, subtitle, info and biography lines, play/shuffle/like buttons, then the
 * list with its empty text. Clicks go to the OnMenuItemClickListener.
 */
public class CustomDetailView extends LinearLayout {
    /** Every click has a no-op default, so a page overrides only the buttons it shows. */
    public interface OnMenuItemClickListener {
        default void onBackClick() {
        }

        default void onTitleClick() {
        }

        default void onCoverClick() {
        }

        default void onSearchClick() {
        }

        default void onPlayClick() {
        }

        default void onShuffleClick() {
        }

        default void onLikeClick() {
        }

        default void onMenuOneClick() {
        }

        default void onMenuTwoClick() {
        }

        default void onMenuThreeClick() {
        }

        default void onMenuFourClick() {
        }

        default void onMenuFiveClick() {
        }
    }

    private Toolbar toolbar;
    private ImageView cover;
    private TextView title;
    private TextView subTitle;
    private TextView subTitle1;
    private TextView subTitle2;
    private TextView detailInfo;
    private TextView biography;
    /**
     * Only the first three menu buttons keep a field with image and visibility setters; menu four
     * and five are reached only through their click callbacks.
     */
    private ImageView menuOne;
    private ImageView menuTwo;
    private ImageView menuThree;
    private ImageView menuPlay;
    private ImageView menuShuffle;
    private TextView emptyView;
    private LPRecyclerView recyclerView;
    /**
     * Read at tap time by each handler made in onClick; while it is null, every tap on the wired
     * views does nothing.
     */
    private OnMenuItemClickListener listener;

    /**
     * Delegates with no attributes, for creating the view in code.
     */
    public CustomDetailView(Context context) {
        this(context, null);
    }

    public CustomDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this LinearLayout makes the layout's views its children, so the
        // findViewById calls below resolve right away.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_detail_view, this, true);
        toolbar = findViewById(R.id.cdv_toolbar);
        cover = findViewById(R.id.cdv_cover);
        title = findViewById(R.id.cdv_title);
        subTitle = findViewById(R.id.cdv_sub_title);
        subTitle1 = findViewById(R.id.cdv_sub_title1);
        subTitle2 = findViewById(R.id.cdv_sub_title2);
        detailInfo = findViewById(R.id.cdv_detail_info);
        biography = findViewById(R.id.cdv_biography);
        menuOne = findViewById(R.id.cdv_menu_one);
        menuTwo = findViewById(R.id.cdv_menu_two);
        menuThree = findViewById(R.id.cdv_menu_three);
        menuPlay = findViewById(R.id.cdv_play);
        menuShuffle = findViewById(R.id.cdv_shuffle);
        emptyView = findViewById(R.id.cdv_empty);
        recyclerView = findViewById(R.id.cdv_list);
        // Each lambda dereferences listener only after onClick has checked that it is not null, so
        // these unchecked calls run only while a listener is set.
        onClick(R.id.cdv_back, () -> listener.onBackClick());
        onClick(R.id.cdv_search, () -> listener.onSearchClick());
        onClick(R.id.cdv_title, () -> listener.onTitleClick());
        onClick(R.id.cdv_cover, () -> listener.onCoverClick());
        onClick(R.id.cdv_play, () -> listener.onPlayClick());
        onClick(R.id.cdv_shuffle, () -> listener.onShuffleClick());
        onClick(R.id.cdv_like, () -> listener.onLikeClick());
        onClick(R.id.cdv_menu_one, () -> listener.onMenuOneClick());
        onClick(R.id.cdv_menu_two, () -> listener.onMenuTwoClick());
        onClick(R.id.cdv_menu_three, () -> listener.onMenuThreeClick());
        onClick(R.id.cdv_menu_four, () -> listener.onMenuFourClick());
        onClick(R.id.cdv_menu_five, () -> listener.onMenuFiveClick());
    }

    /**
     * Every id passed here must exist in the inflated layout; a missing one makes findViewById
     * return null and construction fail.
     */
    private void onClick(int id, Runnable action) {
        findViewById(id).setOnClickListener(v -> {
            if (listener != null) {
                action.run();
            }
        });
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public LPRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Glide loads the url asynchronously and sets the image on cover when it is ready, so the
     * cover may stay empty briefly.
     */
    public void setCover(String url) {
        Glide.with(getContext()).load(url).into(cover);
    }

    public void setSubTitle(String text) {
        subTitle.setText(text);
    }

    /** The icon stands before the text. */
    public void setSubTitle(String text, int iconRes) {
        // Passing 0 as iconRes leaves the subtitle without an icon, since the other three sides
        // are also 0.
        subTitle.setText(text);
        subTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /** A second subtitle line (e.g. the duration), icon before the text. */
    public void setSubTitle1(String text, int iconRes) {
        // These calls only ever show the line; nothing in this class hides subTitle1 or subTitle2
        // again.
        subTitle1.setVisibility(VISIBLE);
        subTitle1.setText(text);
        subTitle1.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    /** A third subtitle line (e.g. the privacy of a playlist), icon before the text. */
    public void setSubTitle2(String text, int iconRes) {
        subTitle2.setVisibility(VISIBLE);
        subTitle2.setText(text);
        subTitle2.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setSubTitleVisible(boolean visible) {
        subTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDetailInfo(String text) {
        detailInfo.setText(text);
    }

    public void setDetailInfoVisible(boolean visible) {
        detailInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shown only when there is a text; a tap runs onClick (e.g. opens the whole text). */
    public void setBiography(String text, View.OnClickListener onClick) {
        // TextUtils.isEmpty treats both null and an empty string as no text, so either one hides
        // the line.
        biography.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        biography.setText(text);
        // The click listener is set even when the line is hidden; passing null removes a previous
        // one.
        biography.setOnClickListener(onClick);
    }

    public void setMenuOneImage(int res) {
        menuOne.setImageResource(res);
    }

    public void setMenuTwoImage(int res) {
        menuTwo.setImageResource(res);
    }

    public void setMenuThreeImage(int res) {
        menuThree.setImageResource(res);
    }

    public void setMenuOneVisible(boolean visible) {
        menuOne.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuTwoVisible(boolean visible) {
        menuTwo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuThreeVisible(boolean visible) {
        menuThree.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuPlayVisible(boolean visible) {
        menuPlay.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMenuShuffleVisible(boolean visible) {
        menuShuffle.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sets the selected state rather than an image, so any on/off look depends on the shuffle
     * image reacting to that state.
     */
    public void setMenuShuffleState(boolean on) {
        menuShuffle.setSelected(on);
    }
}

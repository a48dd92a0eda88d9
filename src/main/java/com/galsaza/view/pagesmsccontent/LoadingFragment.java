/*
 * Base fragment that wraps a subclass's page in a loading screen and switches between a progress
 * indicator and the page. onCreateView inflates the wrapper from getLoadingLayoutId once, inflates
 * the page from getLayoutId into the wrapper's content_container, and caches both. initView,
 * bindSlots and initUtils then run on every onCreateView. Subclasses override getLayoutId and the
 * empty hooks, and call showContentView to switch between progress and content; that call also
 * resets the backgrounds. A SkinConstants observer update calls updateThemeWisound, which is empty
 * here.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ThemeUtils;

import java.util.Observable;

import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

public class LoadingFragment extends FragTabMoreDlgShower {
    /**
     * The page view from getLayoutId, placed inside contentContainer; contentView is the outer
     * loading wrapper that onCreateView returns.
     */
    protected View cview;
    private View contentView;
    protected View progressContainer;
    private TextView loadingView;
    protected ViewGroup contentContainer;
    /**
     * Main-thread handler, so showContentView can be called from background threads.
     */
    protected Handler uihd = new Handler(Looper.getMainLooper());

    private void updateTheme() {
        if (loadingView != null) {
            loadingView.setTextColor(ThemeColors.titleTextColor);
        }
        if (contentView != null) {
            contentView.setBackgroundColor(ThemeColors.backgroundColor);
        }
        if (progressContainer != null) {
            progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    public void initUtils() {
        // useFullscreen defaults to true, so status bar padding is added to the page view unless a
        // subclass returns false.
        if (this.useFullscreen()) {
            StatusBarUtils.setStatusBarPadding(cview, true);
        }
        updateTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.contentView == null) {
            this.contentView = inflater.inflate(this.getLoadingLayoutId(), null);
            this.cview = inflater.inflate(this.getLayoutId(), null);
            this.progressContainer = this.contentView.findViewById(R.id.progress_container);
            this.loadingView = this.contentView.findViewById(R.id.progress_text);
            this.contentContainer = this.contentView.findViewById(R.id.content_container);
            this.loadingView.setText(ResourceUtils.getString("playview_Loading____"));
            // Clearing the container first leaves the page view as its only child.
            this.contentContainer.removeAllViews();
            this.contentContainer.addView(this.cview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (contentView.getParent() != null) {
            ViewGroup viewParent = (ViewGroup) contentView.getParent();
            viewParent.removeView(contentView);
        }
        // These run on every call, including when the cached views are reused, so the subclass
        // hooks are called repeatedly on the same views.
        initView();
        bindSlots();
        initUtils();
        return contentView;
    }


    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinConstants) {
            this.updateThemeWisound();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dark background is applied to the page view again on each resume.
        ThemeUtils.INSTANCE.applyDarkBackground(cview);
    }

    public void updateThemeWisound() {

    }

    protected int getLayoutId() {
        // Default of 0; overriding this method is how a page layout reaches onCreateView.
        return 0;
    }

    protected boolean useFullscreen() {
        return true;
    }

    protected int getLoadingLayoutId() {
        return R.layout.fragment_custom_progress;
    }

    public void initView() {
    }

    public void bindSlots() {
    }

    public void updateAppLan() {
    }

    @Override
    public boolean hasMoreDialog() {
        return true;
    }

    protected void showContentView(final boolean show) {
        this.uihd.post(new Runnable() {
            @Override
            public void run() {
                if (cview != null) {
                    // Status bar padding is added to the page view on every call, whatever
                    // useFullscreen returns.
                    StatusBarUtils.setStatusBarPadding(cview, true);
                }
                // When show is true, the content becomes visible and the progress view is removed.
                // When it is false, the end result is the progress view visible and the content
                // gone, after the backgrounds are set.
                if (show) {
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.backgroundColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    if (progressContainer != null) {
                        progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
                        progressContainer.setVisibility(View.GONE);
                    }
                    // With launchImageBackground, one drawable is set on both the wrapper and the
                    // page: a plain theme colour or the launch image, depending on
                    // plainColorBackground. Otherwise both get the plain theme background colour.
                    if (AppConfig.launchImageBackground) {
                        Drawable d_bg = null;
                        if (AppConfig.plainColorBackground) {
                            d_bg = new ColorDrawable(ThemeColors.backgroundColor);
                        } else {
                            d_bg = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
                        }
                        if (d_bg != null) {
                            if (contentView != null) {
                                contentView.setBackground(d_bg);
                            }
                            if (cview != null) {
                                cview.setBackground(d_bg);
                            }
                        }
                    } else {
                        if (cview != null) {
                            cview.setBackgroundColor(ThemeColors.backgroundColor);
                        }
                        if (contentView != null) {
                            contentView.setBackgroundColor(ThemeColors.backgroundColor);
                        }
                    }
                } else {
                    if (progressContainer != null) {
                        progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
                    }
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.backgroundColor);
                        // The content container is made visible here while the backgrounds are
                        // set, and it is hidden again at the end of this branch.
                        contentContainer.setVisibility(View.VISIBLE);
                    }

                    if (AppConfig.launchImageBackground) {
                        Drawable d_bg = null;
                        if (AppConfig.plainColorBackground) {
                            d_bg = new ColorDrawable(ThemeColors.backgroundColor);
                        } else {
                            d_bg = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
                        }
                        if (d_bg != null) {
                            if (contentView != null) {
                                contentView.setBackground(d_bg);
                            }
                            if (cview != null) {
                                cview.setBackground(d_bg);
                            }
                        }
                    } else {
                        if (cview != null) {
                            cview.setBackgroundColor(ThemeColors.backgroundColor);
                        }
                        if (contentView != null) {
                            contentView.setBackgroundColor(ThemeColors.backgroundColor);
                        }
                    }


                    // The loading text colour is refreshed before the progress view is shown, so
                    // it matches the current theme.
                    if (loadingView != null) {
                        loadingView.setTextColor(ThemeColors.titleTextColor);
                    }
                    if (progressContainer != null) {
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    if (contentContainer != null) {
                        contentContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}

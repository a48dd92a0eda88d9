/*
 * Base page fragment that turns the fragment lifecycle into a fixed template for subclasses.
 * onCreateView inflates getLayoutId() once and keeps that view for later re-creations, wrapping a
 * LinearLayout root in a FrameLayout with the global background. onViewCreated adds status-bar
 * padding and makes the root consume touches. onActivityCreated then calls initViews and
 * initListeners, and schedules loadData after a delay. An optional tip view reruns loadData when
 * tapped, and onCreate and onDestroy hand the navigation fragment manager to
 * AppContext.accountService when that service exists.
 */
package com.zentalia.baseui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.zentalia.lpmdpkit.observer.LPDeviceAccountStatusObservable;
import com.zentalia.lpmdpkit.observer.LPNotification;
import app.resources.DrawableIds;

import p9.ThreadUtils2;

import v4.AppContext;

public abstract class BaseFragment extends LoadingBaseFragment implements LPDeviceAccountStatusObservable, View.OnTouchListener {

    /**
     * Looked up once in onCreate and handed to accountService in both onCreate and onDestroy.
     */
    private FragmentManager fragmentManager;

    /**
     * Cached page view, kept across view re-creations; when the layout root is a LinearLayout this
     * holds the FrameLayout wrapper, not the inflated root.
     */
    protected View contentView;
    private TextView tipView;

    /** The page's view, read by subclasses as rootView. */
    public View getRootView() {
        return contentView;
    }


    /**
     * 获取布局文件id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initViews();

    /**
     * 初始化事件
     */
    protected abstract void initListeners();

    /**
     * 加载数据
     */
    protected abstract void loadData();


    /**
     * Hides the tip and reruns loadData directly, without the delay used on the first load.
     */
    private void onTipClicked(View v) {
        showTip(false, "");
        loadData();
    }

    /**
     * Passing null clears the tip, after which showTip does nothing; a non-null tip view gets the
     * retry click listener.
     */
    public void setTipView(TextView tipView) {
        this.tipView = tipView;
        if (tipView != null) {
            tipView.setOnClickListener(this::onTipClicked);
        }
    }

    /**
     * Showing with an empty or null text keeps whatever text the tip view already holds; hiding
     * ignores the text entirely.
     */
    public void showTip(boolean show,String tipText){
        if(tipView!=null){
            if(show){
                tipView.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(tipText)){
                    tipView.setText(tipText);
                }
            }else{
                tipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
        // loadData comes last so subclass code can rely on views and listeners set up by initViews
        // and initListeners; it is posted with a delay of 400 instead of being called here.
        ThreadUtils2.postDelayed(this::loadData, 400);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentManager stays null when AppContext.accountService is null; onDestroy checks the same
        // condition before using it.
        if (AppContext.accountService != null) {
            // findFragmentManager gives the nearest RootFragment's child manager, otherwise the
            // activity's support manager.
            fragmentManager = FragmentNavigator.findFragmentManager(this);
            AppContext.accountService.setFragmentManager(fragmentManager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and caches the view; later calls, e.g. when the page comes back
        // from the back stack, reuse it.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            if (contentView instanceof LinearLayout) {
                //如果最外层是LinearLayout，用FrameLayout包一层
                FrameLayout wrapLayout = new FrameLayout(AppContext.context);
                // The wrapper fills its parent and is built with the application context rather
                // than the activity.
                FrameLayout.LayoutParams wrapLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                wrapLayout.setLayoutParams(wrapLp);
                wrapLayout.setBackgroundResource(DrawableIds.globalBackground);
                wrapLayout.addView(contentView);
                contentView = wrapLayout;
            }
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        if (AppContext.accountService != null) {
            // Gives accountService the same manager this page stored in onCreate.
            AppContext.accountService.setFragmentManager(fragmentManager);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty, synchronized hook for account-status notifications, left for subclasses to override.
     */
    @Override
    public synchronized void updateAccountStatus(LPNotification notification) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Top padding from ThreadUtils2.getStatusBarHeight() is applied only when AppContext.fitsSystemWindows is false.
        if (!AppContext.fitsSystemWindows)
            view.setPadding(0, ThreadUtils2.getStatusBarHeight(), 0, 0);
        super.onViewCreated(view, savedInstanceState);
        view.requestLayout();
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the root view, so taps on empty parts
        // of this page do not pass to views beneath it, such as pages left in the same container
        // by FragmentNavigator's add-based navigation.
        return true;
    }

    /**
     * Empty override of the media-info hook inherited from LoadingBaseFragment.
     */
    @Override
    public void updateMediaInfo(LPNotification notification) {
    }
}

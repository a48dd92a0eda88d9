/*
 * Base for the easy-link setup screens. It wires the shared prev/next buttons to overridable
 * hooks, and it optionally translates the header once the first layout pass is done. Subclasses
 * also get helpers for the title and button text and visibility. The static SelectMode is shared
 * by every screen, and the subclasses read it to pick their artwork.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.baseui.LoadingBaseFragment;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyLinkBackBase extends LoadingBaseFragment {
    public static final int Mode0 = 1;
    public static final int Mode1 = 2;
    public static final int Mode_none = 0;
    /**
     * Static, so a value set on one screen stays in force for every later screen. It holds Mode0
     * (1), Mode1 (2) or Mode_none (0).
     */
    public static int SelectMode;

    /**
     * Call this once the root view is inflated. Both buttons are optional in the layout, and a
     * missing one is skipped without error.
     */
    public void bindSlots4StepPrevNext(View rootView) {
        if (isTranslateHeaderMenuEnabled()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the header translation
                    // runs exactly once, after views have sizes, and not on every later layout.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LinkDeviceAddActivity.translateHeaderMenu(rootView);
                }
            });
        }
        View v = rootView.findViewById(R.id.easy_link_step_btm);
        v = rootView.findViewById(R.id.veasy_link_prev);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPrev();
                }
            });

        v = rootView.findViewById(R.id.veasy_link_next);
        if(v != null)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickNext();
                }
            });
    }

    /**
     * Subclasses can override this to turn off the header translation for one screen. By default
     * it follows the activity-wide translucency setting.
     */
    protected boolean isTranslateHeaderMenuEnabled() {
        return LinkDeviceAddActivity.isTranslucentEnabled();
    }

    /**
     * These are empty hooks that subclasses override. Prev/next clicks and the Wi-Fi state
     * callbacks do nothing unless a screen overrides them.
     */
    public void onClickPrev() {
    }

    public void onClickNext() {
    }

    public void wifiChanged() {
    }

    public void wifiContented() {
    }

    public void wifiDiscontented() {
    }

    /**
     * This assumes the root contains R.id.vtxt_title. If it does not, findViewById returns null
     * and setText throws.
     */
    public void setHeaderTitle(View root, String title) {
        TextView v = (TextView) root.findViewById(R.id.vtxt_title);
        v.setText(title);
    }

    public void setPrevTitle(View root, String title) {
        Button v = (Button) root.findViewById(R.id.veasy_link_prev);
        v.setText(title);
    }

    public void setNextTitle(View root, String title) {
        Button v = (Button) root.findViewById(R.id.veasy_link_next);
        v.setText(title);
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout. setVisibleOrGone below uses
     * GONE, which collapses the space so siblings shift.
     */
    private void setVisibleOrInvisible(View v, boolean visible) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void setVisibleOrGone(View v, boolean visible) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public void showPrevViewInVisible(View root, boolean isVisible) {
        View v = root.findViewById(R.id.veasy_link_prev);
        setVisibleOrInvisible(v, isVisible);
    }

    public void showNextViewInVisible(View root, boolean isVisible) {
        View v = root.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(v, isVisible);
    }

    public void showPrevViewGone(View root, boolean isVisible) {
        View v = root.findViewById(R.id.veasy_link_prev);
        setVisibleOrGone(v, isVisible);
    }

    public void showNextViewGone(View root, boolean isVisible) {
        View v = root.findViewById(R.id.veasy_link_next);
        setVisibleOrGone(v, isVisible);
    }

    public void showHeaderTitleView(View root, boolean isVisible) {
        View v = root.findViewById(R.id.vtxt_title);
        setVisibleOrGone(v, isVisible);
    }
}

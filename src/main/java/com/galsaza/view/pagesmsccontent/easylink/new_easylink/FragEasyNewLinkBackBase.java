/*
 * Provides the shared base for the easy-link setup step pages. The view helpers look up the title
 * text and the prev and next buttons by fixed ids inside a root view that the caller supplies,
 * then set their text or visibility. bindSlots4StepPrevNext connects the two buttons to the
 * onClickPrev and onClickNext hooks, which do nothing here and are meant to be overridden. When
 * the host activity's translucent flag is on, it also applies the header translation once, after
 * the first layout. Subclasses call these helpers after inflating their own layout.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.zentalia.baseui.LoadingBaseFragment;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import logging.Logger2;

public class FragEasyNewLinkBackBase extends LoadingBaseFragment {

    /**
     * Reports the activity's static translucent flag unchanged; false makes bindSlots4StepPrevNext
     * skip the header translation.
     */
    protected boolean isTranslateHeaderMenuEnabled() {
        if (!LinkDeviceAddActivity.isTranslucentEnabled()) {
            return false;
        }

        return true;
    }

    /**
     * Empty hook run by the next button's click listener; subclasses override it to act on a step.
     */
    public void onClickNext() {

    }

    public void onClickPrev() {


    }

    /**
     * The root must contain a view with this id, because the result of findViewById is used
     * without a null check.
     */
    public void setHeaderTitle(View root, String txt) {
        TextView tvDisplayTitle = root.findViewById(R.id.vtxt_title);
        tvDisplayTitle.setText(txt);
    }

    public void setNextTitle(View root, String txt) {
        Button btn = root.findViewById(R.id.veasy_link_next);
        btn.setText(txt);
    }

    public void setPrevTitle(View root, String txt) {
        Button btn = root.findViewById(R.id.veasy_link_prev);
        btn.setText(txt);
    }

    public void showHeaderTitleView(View root, boolean isShow) {
        View view = root.findViewById(R.id.vtxt_title);

        setVisibleOrGone(view, isShow);
    }

    /**
     * The Gone variant frees the button's layout space when hidden; the InVisible variant below
     * keeps the space, so other views stay in place.
     */
    public void showNextViewGone(View root, boolean isShow) {
        View view = root.findViewById(R.id.veasy_link_next);
        setVisibleOrGone(view, isShow);
    }

    public void showNextViewInVisible(View root, boolean isShow) {
        View view = root.findViewById(R.id.veasy_link_next);

        setVisibleOrInvisible(view, isShow);
    }

    public void showPrevViewGone(View root, boolean isShow) {
        View view = root.findViewById(R.id.veasy_link_prev);
        setVisibleOrGone(view, isShow);
    }

    public void showPrevViewInVisible(View root, boolean isShow) {
        View view = root.findViewById(R.id.veasy_link_prev);
        setVisibleOrInvisible(view, isShow);
    }

    /**
     * Call once per inflated root; each call adds a new set of listeners.
     */
    public void bindSlots4StepPrevNext(View root) {
        if (isTranslateHeaderMenuEnabled()) {
            ViewTreeObserver vto = root.getViewTreeObserver();
            // The listener removes itself on its first callback, so translateHeaderMenu runs once,
            // after the root has been measured, and not on every later layout pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings(value = {"all"})
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = root.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    LinkDeviceAddActivity.translateHeaderMenu(root);
                }
            });
        }

        // init event of prev and next button
        View btmContainerView = root.findViewById(R.id.easy_link_step_btm);

        View preView = root.findViewById(R.id.veasy_link_prev);
        // The null checks let layouts without one of the buttons still use this method.
        if (preView != null)
            preView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The qualified this calls the fragment's possibly overridden hook, not a
                    // method of the anonymous listener.
                    FragEasyNewLinkBackBase.this.onClickPrev();
                }
            });

        View nextView = root.findViewById(R.id.veasy_link_next);
        if (nextView != null)
            nextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragEasyNewLinkBackBase.this.onClickNext();
                }
            });
    }

    private void setVisibleOrGone(View v, boolean isShow) {
        if (isShow) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private void setVisibleOrInvisible(View v, boolean isShow) {
        if (isShow) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // getClass returns the runtime subclass, so the log names the concrete step page and not
        // this base class.
        Logger2.info("UI", "page="+this.getClass().getSimpleName());
    }

}

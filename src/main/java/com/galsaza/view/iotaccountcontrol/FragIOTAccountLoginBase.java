/*
 * Serves as the base for the login flow steps, giving each a shared header style and prev/next
 * wiring on a root view that may hold R.id.vback, R.id.vmore, R.id.vtitle and R.id.vheader.
 * bindSlots4StepPrevNext routes clicks on the back and more buttons to onClickPrev and
 * onClickNext. Those do nothing here and are overridden by steps. AccountLoginActivity also calls
 * onClickPrev for the back key and calls wifiContented or wifiDiscontented for wifi broadcasts.
 * The view helpers look views up by id on each call and skip any that are absent, except
 * setNextTitle.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentalia.baseui.LoadingBaseFragment;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import app.statusbar.StatusBarUtils;

import logging.Logger2;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTAccountLoginBase extends LoadingBaseFragment {

    private void onPrevClicked(View view) {
        onClickPrev();
    }

    private void onNextClicked(View view) {
        onClickNext();
    }

    public void onClickPrev() {
    }

    public void onClickNext() {
    }

    public void wifiContented() {
    }

    public void wifiDiscontented() {
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the button keeps its space and the header layout
     * does not shift.
     */
    private void setViewVisibility(View v, boolean isVisible) {
        if (v == null) {
            return;
        }

        if (isVisible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void setupBackButton(final View rootView) {
        final Button btnBack = rootView.findViewById(R.id.vback);
        if (btnBack != null) {
            ResourceUtils.applyBackButtonTheme(btnBack);
        }
    }

    /**
     * The fragment must be attached, since the service comes from getActivity. HIDE_NOT_ALWAYS
     * hides the keyboard only if it was not shown explicitly by the user.
     */
    protected void hideKeyboard(EditText et) {
        if (et == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * A null drawable clears the background.
     */
    public void setNextButtonBackground(View rootView, Drawable bg) {
        Button vmore = rootView.findViewById(R.id.vmore);
        if (vmore != null) {
            if (bg != null) {
                vmore.setBackground(bg);
            } else {
                vmore.setBackground(null);
            }
        }
    }

    /**
     * Unlike the background setter, a null state list leaves the current text colour unchanged.
     */
    public void setNextButtonTextColor(View rootView, ColorStateList stateList) {
        Button vmore = rootView.findViewById(R.id.vmore);
        if (vmore != null) {
            if (stateList != null) {
                vmore.setTextColor(stateList);
            }
        }
    }

    /**
     * rootView must contain R.id.vmore, because this helper has no null check.
     */
    public void setNextTitle(View rootView, String title) {
        Button vmore = rootView.findViewById(R.id.vmore);
        vmore.setText(title);
    }

    public void setHeaderTitle(View rootView, String title) {
        TextView vtitle = rootView.findViewById(R.id.vtitle);
        if (vtitle != null) {
            vtitle.setText(title);
        }
    }

    public void showPrevViewInVisible(View rootView, boolean flag) {
        View vbck = rootView.findViewById(R.id.vback);
        setViewVisibility(vbck, flag);
    }

    public void showNextViewInVisible(View rootView, boolean flag) {
        View vmore = rootView.findViewById(R.id.vmore);
        setViewVisibility(vmore, flag);
    }

    public void applyHeaderStyle(View rootView) {
        View vheader = rootView.findViewById(R.id.vheader);
        TextView vtitle = rootView.findViewById(R.id.vtitle);
        if (vheader != null) {
            vheader.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }
        if (vtitle != null) {
            vtitle.setTextColor(ThemeColors.dialogTextColor);
        }

        StatusBarUtils.setStatusBarPadding(rootView, true);
        StatusBarUtils.setStatusBarColor(getActivity(), true, ThemeColors.dialogBackgroundColor);

        setupBackButton(rootView);

        Drawable bg = null;
        // AppConfig.solidColorBackground chooses between a flat panel colour and a drawable
        // resource for the page background.
        if (AppConfig.solidColorBackground) {
            bg =new ColorDrawable(ThemeColors.panelColor);
        } else {
            bg = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }

        if (bg != null)
            rootView.setBackground(bg);
    }


    /**
     * Call after the root view is inflated. A layout missing one of the buttons simply gets no
     * handler for it.
     */
    public void bindSlots4StepPrevNext(View rootView) {
        final View vback = rootView.findViewById(R.id.vback);
        if (vback != null) {
            vback.setOnClickListener((v) -> {
                onPrevClicked(v);
            });
        }

        final View vnext = rootView.findViewById(R.id.vmore);
        if (vnext != null) {
            vnext.setOnClickListener((v) -> {
                onNextClicked(v);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the simple class name of each step as it resumes.
        Logger2.e("UI", "page=" + this.getClass().getSimpleName());
    }
}

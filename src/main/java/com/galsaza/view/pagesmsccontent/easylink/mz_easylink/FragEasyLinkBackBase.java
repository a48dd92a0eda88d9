/*
 * Base fragment for the setup steps hosted by LinkDeviceAddActivity. It finds the shared step-bar
 * views (Prev, Next, header title, bottom bar) by id in a subclass's layout and sets their text,
 * visibility, icons and theme. bindSlots4StepPrevNext wires Prev and Next to the overridable
 * onClickPrev and onClickNext, unless AppConfig.feedbackOnNext sends Next to the activity's
 * feedback dialog. showCloseView and onClickNext share the closeOnNext flag, so a Next button
 * turned into a close button finishes the activity. Subclasses call these helpers from
 * onCreateView after inflating, and most helpers skip a view id the layout lacks.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.ui.pageheader.PageThemer;
import app.statusbar.StatusBarUtils;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.Util;
import com.galsaza.utils.WifiConfigApplier;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

public class FragEasyLinkBackBase extends LoadingBaseFragment {
    WifiConfigApplier linkHelper = null;
    /**
     * Written by showCloseView and read by onClickNext; it stays false until a page calls
     * showCloseView with true.
     */
    private boolean closeOnNext = false;

    /**************************************************************
     * INTERFACE
     ***************************************************************/

    public FragEasyLinkBackBase() {

    }


    /**
     * INVISIBLE keeps the view's space in the layout, unlike GONE in setVisibleOrGone; a null view
     * is ignored.
     */
    private void setVisibleOrInvisible(View itemView, boolean visible) {
        if (itemView == null)
            return;

        if (visible)
            itemView.setVisibility(View.VISIBLE);
        else
            itemView.setVisibility(View.INVISIBLE);
    }

    private void setVisibleOrGone(View itemView, boolean visible) {
        if (itemView == null)
            return;

        if (visible)
            itemView.setVisibility(View.VISIBLE);
        else
            itemView.setVisibility(View.GONE);
    }


    private void bindPrevButtonFont(View rootView) {
        Button veasyLinkPrev = (Button) rootView.findViewById(R.id.veasy_link_prev);
        LPFontUtils.getInstance().applyButtonStyle(veasyLinkPrev);
    }

    /**
     * Hides the soft keyboard for the window that holds v; does nothing once detached or when the
     * input manager is not active.
     */
    protected void hideKeyboard(View v) {
        if (getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        // HIDE_NOT_ALWAYS leaves the keyboard open if it was forced open.
        if (imm != null && imm.isActive())
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    protected boolean checkInstallPermission(Context context) {
        // Below Android 8.0 (API 26) this returns true without any check; from 8.0 on, the result
        // is Util.isGpsEnabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return true;

        return Util.isGpsEnabled(context);
    }

    /**
     * Chooses where Back leads. With no UPnP devices known, it goes back to the search step. With
     * devices known, being on the device SSID while the device is online finishes the activity; on
     * the SSID but offline, it goes back to search; off the SSID, it finishes. A detached fragment
     * does nothing.
     */
    protected void navigateBackStep() {
        if (!UpnpDeviceManager.getInstance().hasDevices()) {
            if (getActivity() != null) {
                LinkDeviceAddActivity activity = ((LinkDeviceAddActivity) getActivity());
                activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
            }
        } else {
            if (getActivity() != null) {
                if (NetworkUtils3.isConnectedToDeviceSsid()) {
                    if (NetworkUtils3.isDeviceOnline()) {
                        getActivity().finish();
                    } else {
                        LinkDeviceAddActivity activity = ((LinkDeviceAddActivity) getActivity());
                        activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
                    }
                } else {
                    getActivity().finish();
                }
            }
        }
    }


    public void wifiContented() {

    }

    public void wifiDiscontented() {
    }

    protected boolean isTranslateHeaderMenuEnabled() {
        // Follows LinkDeviceAddActivity.isTranslucentEnabled exactly; bindSlots4StepPrevNext uses
        // it to decide whether to translate the header.
        if (!LinkDeviceAddActivity.isTranslucentEnabled())
            return false;
        return true;
    }

    public void onBackKeyDown() {

    }

    public void onPrepareView() {

    }


    /********************************************************
     * Methods common functions
     ********************************************************/
    public void setStepBottomBackground(View rootView, Drawable drawable) {
        // Does nothing when the layout has no easy_link_step_btm.
        View viewStepBottom = rootView.findViewById(R.id.easy_link_step_btm);
        if (viewStepBottom != null) {
            viewStepBottom.setBackground(drawable);
        }
    }

    public void setHeaderTextColor(View rootView, int color) {
        TextView tVHeaderTitle = (TextView) rootView.findViewById(R.id.vtxt_title);
        if (tVHeaderTitle != null) {
            tVHeaderTitle.setTextColor(color);
        }
    }

    public void setNextButtonBackground(View rootView, Drawable drawable) {
        Button veasyLinkNext = (Button) rootView.findViewById(R.id.veasy_link_next);
        if (veasyLinkNext != null) {
            // A null drawable clears the Next button's background.
            if (drawable != null) {
                veasyLinkNext.setBackground(drawable);
            } else {
                veasyLinkNext.setBackground(null);
            }
        }
    }

    public void setNextButtonTextColor(View rootView, ColorStateList colorStates) {
        Button veasyLinkNext = (Button) rootView.findViewById(R.id.veasy_link_next);
        // A null ColorStateList keeps the current text colour; a missing Next view is skipped.
        if (veasyLinkNext != null) {
            if (colorStates != null) {
                veasyLinkNext.setTextColor(colorStates);
            }
        }
    }

    /**
     * Turns Next into an arrow-only button: its text is cleared and the global_table_set_d
     * drawable is placed at its right.
     */
    public void setNextButtonArrow(View rootView, boolean show) {
        View viwNext = rootView.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(viwNext, show);
        if (viwNext != null && viwNext instanceof Button) {
            Button veasyLinkNext = (Button) viwNext;
            veasyLinkNext.setText("");
            // setPadding replaces all four paddings, so the layout's left, top and bottom padding
            // become 0 and the right becomes width_10.
            viwNext.setPadding(0, 0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10), 0);
            Drawable arrow = ResourceUtils.getDrawable("global_table_set_d");
            if (arrow != null) {
                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // first set to its minimum size.
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                veasyLinkNext.setCompoundDrawables(null, null, arrow, null);
            }
        }
    }

    /**
     * Applies the app-wide step theme: the step line follows AppConfig.showStepLine, the bottom
     * bar gets toolbarColor, the header text gets tabTextColor, and the Prev font, page background
     * and status bar are set.
     */
    public void applyStepTheme(View rootView) {
        View viewV = rootView.findViewById(R.id.vline);
        if (viewV != null) {
            if (AppConfig.showStepLine) {
                viewV.setVisibility(View.VISIBLE);
            } else {
                viewV.setVisibility(View.GONE);
            }
        }
        View viewStepBottom = rootView.findViewById(R.id.easy_link_step_btm);
        TextView tVHeaderTitle = (TextView) rootView.findViewById(R.id.vtxt_title);
        if (viewStepBottom != null) {
            viewStepBottom.setBackgroundColor(ThemeColors.toolbarColor);
        }

        if (tVHeaderTitle != null) {
            tVHeaderTitle.setTextColor(ThemeColors.tabTextColor);
        }

        bindPrevButtonFont(rootView);


        Drawable bgDrawable = null;
        // With AppConfig.useColorBackground the page gets a flat panelColor; otherwise the launch
        // image drawable is used.
        if (AppConfig.useColorBackground) {
            bgDrawable = new ColorDrawable(ThemeColors.panelColor);
        } else {
            int bgResId = R.drawable.launchflow_launchimage_001_an;
            bgDrawable = WAApplication.appResources.getDrawable(bgResId);
        }
        if (bgDrawable != null) {
            rootView.setBackground(bgDrawable);
        }

        // Pads the root for the status bar and tints the bar with toolbarColor, the same colour
        // given to the bottom bar above.
        StatusBarUtils.setStatusBarPadding(rootView, true);
        StatusBarUtils.setStatusBarColor(getActivity(), true, ThemeColors.toolbarColor);
    }

    public void onViewReady() {
    }

    /**
     * Call this after the layout is inflated. It attaches the Prev and Next click listeners and,
     * when translucency is on, defers translateHeaderMenu to the first layout pass.
     */
    public void bindSlots4StepPrevNext(final View rootView) {
        if (isTranslateHeaderMenuEnabled()) {
            // Views have no final size before layout, so the translation waits for the first
            // global layout callback; the listener removes itself so the translation runs only
            // once.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Remove layout listener
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    LinkDeviceAddActivity.translateHeaderMenu(rootView);
                }
            });
        }

        View viwStepBottom = rootView.findViewById(R.id.easy_link_step_btm);
        View viwPrev = rootView.findViewById(R.id.veasy_link_prev);
        if (viwPrev != null) {
            viwPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPrev();
                }
            });
        }

        View viwNext = rootView.findViewById(R.id.veasy_link_next);
        if (viwNext != null) {
            viwNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When enabled, the activity handles the next click instead of the step
                    if (AppConfig.feedbackOnNext) {
                        // A detached fragment, or a host other than LinkDeviceAddActivity, drops
                        // the tap.
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity() instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity) getActivity()).showFeedbackDialog(getActivity());
                        }
                    } else {
                        onClickNext();
                    }
                }
            });
        }
    }

    public String getClassName() {
        // Returns the simple class name plus a trailing space, for example "FragEasyConnSuccess ".
        return this.getClass().getSimpleName() + " ";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs "page=" and the class name under tag UI on every resume, for example
        // page=FragEasyConnComplete.
        Logger2.e("UI", "page=" + this.getClass().getSimpleName());
    }


    /**
     * Default: nothing, or, where showCloseView made Next a close button, ends the setup. When
     * AppConfig.feedbackOnNext is set, a Next tap never reaches onClickNext.
     */
    public void onClickNext() {
        // getActivity is null once the fragment is detached, and finishing is skipped then.
        if (closeOnNext && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Does nothing by default; the pages in this package override it to pop the fragment back
     * stack.
     */
    public void onClickPrev() {
    }


    /**
     * Sets the header text and then applies the optional AppConfig styling. Bold keeps the current
     * typeface family, the custom font is FontConfig's default, and left alignment places the
     * title between Prev and Next.
     */
    public void setHeaderTitle(View rootView, String text) {
        TextView tVHeaderTitle = (TextView) rootView.findViewById(R.id.vtxt_title);
        if (tVHeaderTitle != null) {
            tVHeaderTitle.setText(text);
            if (AppConfig.boldHeaderTitle) {
                tVHeaderTitle.setTypeface(tVHeaderTitle.getTypeface(), Typeface.BOLD);
            }
        }

        if (AppConfig.customFontEnabled) {
            FontManager.getInstance().applyFont(tVHeaderTitle, FontConfig.getInstance().getDefaultFont());
        }


        if (AppConfig.leftAlignHeaderTitle) {
            if (tVHeaderTitle != null) {
                // The cast needs the title's parent to be a RelativeLayout. The rules centre the
                // title vertically, place it right of Prev and left of Next, and give it a left
                // margin of width_10.
                RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) tVHeaderTitle.getLayoutParams();
                headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
                headerParams.leftMargin = WAApplication.appResources.getDimensionPixelSize(R.dimen.width_10);
                headerParams.addRule(RelativeLayout.RIGHT_OF, R.id.veasy_link_prev);
                headerParams.addRule(RelativeLayout.LEFT_OF, R.id.veasy_link_next);
                tVHeaderTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // The changed params take effect through setLayoutParams, which requests a new
                // layout.
                tVHeaderTitle.setLayoutParams(headerParams);
            }
        }
    }

    public void setNextTitle(View rootView, String text) {
        Button veasyLinkNext = (Button) rootView.findViewById(R.id.veasy_link_next);
        if (veasyLinkNext != null) {
            veasyLinkNext.setText(text);
        }
    }

    public void setPrevTitle(View rootView, String text) {
        Button veasyLinkPrev = (Button) rootView.findViewById(R.id.veasy_link_prev);
        if (veasyLinkPrev != null) {
            veasyLinkPrev.setText(text);
        }
    }

    public void showHeaderTitleView(View rootView, boolean show) {
        // GONE frees the title's space; the other show helpers choose GONE or INVISIBLE, as their
        // names say.
        View tVHeaderTitle = rootView.findViewById(R.id.vtxt_title);
        setVisibleOrGone(tVHeaderTitle, show);
    }

    public void showNextViewGone(View rootView, boolean show) {
        View viw = rootView.findViewById(R.id.veasy_link_next);
        setVisibleOrGone(viw, show);
    }

    public void showNextViewInVisible(View rootView, boolean show) {
        View viw = rootView.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(viw, show);
    }

    public void showPrevViewGone(View rootView, boolean show) {
        View viw = rootView.findViewById(R.id.veasy_link_prev);
        setVisibleOrGone(viw, show);
    }

    public void showPrevViewInVisible(View rootView, boolean show) {
        View viw = rootView.findViewById(R.id.veasy_link_prev);
        setVisibleOrInvisible(viw, show);
    }

    /** Next as a close button: the close icon in place of its text; a tap ends the setup. */
    public void showCloseView(View rootView, boolean show) {
        View viw = rootView.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(viw, show);
        // The flag is stored even when the view is missing, and onClickNext reads only the flag.
        // Passing false clears it but leaves the Next text and background as they are.
        closeOnNext = show;
        if (show && viw instanceof Button) {
            ((Button) viw).setText("");
            Drawable close = ResourceUtils.getDrawable("global_close_001");
            if (close != null) {
                // The close icon becomes the whole button background and replaces any earlier one.
                viw.setBackground(close);
            }
        }
    }

    /** The icon left of the Prev button's text; null removes it. */
    public void setPrevIcon(View rootView, Drawable icon) {
        Button veasyLinkPrev = (Button) rootView.findViewById(R.id.veasy_link_prev);
        if (veasyLinkPrev != null) {
            if (icon != null) {
                // setCompoundDrawables needs bounds already set. Passing null for the other three
                // sides also removes any top, right or bottom drawable.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            }
            veasyLinkPrev.setCompoundDrawables(icon, null, null, null);
        }
    }

    /** The page background and header style, as on the other pages (PageThemer). */
    public void initPageView(View view) {
        // A new PageThemer is made on each call, so no state is kept between calls.
        new PageThemer().initPageView(view);
    }
    /********************************************************
     * Methods common end
     ********************************************************/


}

/*
 * Serves as the first screen of the direct-link flow, where the user chooses a speaker category.
 * The first button calls selectProduct(0) and moves the hosting LinkDeviceAddActivity to
 * LINK_DIRECT_SELECT_DEVICE. The second button pushes FragBushDeviceList, which reaches the same
 * step with product 1. The header title and next view are hidden. The base step prev/next wiring
 * routes back presses to onClickPrev, which calls navigateBackStep.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragBushLinkStartPage extends FragDirectLinkBase {

    private View rootView = null;
    /**
     * Holds the first category button; the shared click listener compares clicks against this
     * reference.
     */
    private Button muzoButton = null;
    private Button otherButton = null;
    private TextView titleLabel;


    public void bindSlots() {
        muzoButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        muzoButton = (Button) rootView.findViewById(R.id.btn_muzo);
        otherButton = (Button) rootView.findViewById(R.id.btn_other);
        titleLabel = rootView.findViewById(R.id.tv_label1);

        otherButton.setText(ResourceUtils.getString("adddevice_Add_other_MUZO_compatible_speakers"));
        muzoButton.setText(ResourceUtils.getString("adddevice_MUZO_Cobblestone"));
        titleLabel.setText(ResourceUtils.getString("adddevice_Please_select_the_category_of_speakers_you_want_to_add"));
        // Sets an empty header title and then hides the title view entirely.
        setHeaderTitle(rootView, "");
        showNextViewInVisible(rootView, false);
        showHeaderTitleView(rootView, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bush_link_start_page, null);
        }
        // initView must come first because bindSlots and updateTheme use the buttons it looks up.
        initView();
        bindSlots();
        initUtils();
        // Wires the base step prev/next controls after this page's own views are ready.
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();
        navigateBackStep();

    }

    /**
     * One listener serves both buttons and tells them apart by reference; clicks from any other
     * view do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == muzoButton) {

                selectProduct(0);
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            } else if (v == otherButton) {

                // Each tap creates a new list fragment, and replaceFragment is given true.
                FragBushDeviceList fbl = new FragBushDeviceList();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fbl, true);
            }

        }
    };

    public void updateTheme() {
        applyStepTheme(rootView);

        Resources resource = WAApplication.instance.getResources();
        DisplayMetrics dm = WAApplication.instance.getResources().getDisplayMetrics();
        // Converts dp by hand: 18 and 15 are multiplied by density. For example, at density 2.0
        // this gives 36 px and 30 px.
        muzoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);
        otherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * dm.density);
        Drawable srcDrawable=resource.getDrawable(R.drawable.btn_background);
        // Wraps the drawable so it can be tinted with a state list built from two theme colors. If
        // that list is null, the untinted wrapped drawable is used.
        srcDrawable = ResourceUtils.wrapDrawable(srcDrawable);
        ColorStateList color = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        if (color != null) {
             srcDrawable = ResourceUtils.tintDrawable(srcDrawable, color);
        }

        // Only the second button gets this tinted background; the first keeps whatever the layout
        // gives it.
        if (srcDrawable != null) {
            if (otherButton != null) {
                otherButton.setBackground(srcDrawable);
            }
        }

    }
}

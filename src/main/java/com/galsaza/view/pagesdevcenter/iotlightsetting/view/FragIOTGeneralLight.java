/*
 * Shows a lighting-mode screen for the currently selected device: a themed header with a title and
 * back button, plus three radio buttons looked up from the layout. onCreateView inflates the
 * layout once, then runs initView, bindSlots and initUtils in that order, because the later two
 * use the views the first one finds. The back button closes the whole hosting activity.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragIOTGeneralLight extends FragDevCenterBase {

    /**
     * Taken from the application's selected device. When it is null, initView stops early and the
     * view fields are not looked up.
     */
    private DeviceItem device = null;
    private View header;
    private TextView title;
    private Button backButton;
    private RadioButton radioButton1, radioButton2, radioButton3;

    public void bindSlots() {
        // backButton is set only by initView, so this guard covers the case where no device was
        // selected.
        if (backButton == null) {
            return;
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the hosting activity instead of going back one fragment.
                getActivity().finish();
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        // Without a selected device, no views are looked up and no title is set.
        device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }

        //header
        header = rootView.findViewById(R.id.vheader);
        title = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);

        radioButton1 = rootView.findViewById(R.id.radio_btn_1);
        radioButton2 = rootView.findViewById(R.id.radio_btn_2);
        radioButton3 = rootView.findViewById(R.id.radio_btn_3);

        title.setText(ResourceUtils.getString("LIGHTING MODE"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls. On a later call it is detached from any old parent
        // first, because a view can belong to only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_light_general_light, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // initView runs on every call, so the views are looked up again even when the root view is
        // reused.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Each view is null-checked because initView may have returned before finding it. The back
     * icon is tinted with a pressed-state color list, and if tinting yields null the button keeps
     * its previous background.
     */
    private void applyTheme() {
        //base layout
        if (header != null) {
            header.setBackgroundColor(ThemeColors.dialogBackgroundColor);
        }

        if (title != null) {
            title.setTextColor(ThemeColors.dialogTextColor);
        }

        if (rootView != null) {
            rootView.setBackgroundColor(ThemeColors.overlayColor);
        }

        Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable backDrawableNor = ResourceUtils.wrapDrawable(backDrawable);
        ColorStateList bgColorList = ResourceUtils.pressedColorList(ThemeColors.dialogTextColor, ThemeColors.hintTextColor);
        Drawable back = ResourceUtils.tintDrawable(backDrawableNor, bgColorList);
        if (back != null) {
            if (backButton != null) {
                backButton.setBackground(back);
            }
        }
    }

    /**
     * The single theming entry point, called from initUtils.
     */
    private void updateTheme() {
        applyTheme();
    }

}

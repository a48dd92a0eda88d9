/*
 * Base fragment for the alarm pages that holds rootView for subclasses and themes a page from
 * ThemeColors. initPageView colors the page background and then, if a header is found, the
 * header's background, back button, title and right button. Each view is looked up by id and
 * skipped when it is absent or of another type.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import app.resources3.ResourceUtils;
import config.ThemeColors;

public class FragAlexaAlarmBase extends FragTabBackBase {
    public View rootView;

    @Override
    public void initPageView(View v) {
        if(v == null) {
            return;
        }
        v.setBackgroundColor(ThemeColors.overlayColor);

        View headerView = v.findViewById(R.id.vheader);
        // Without a header, only the page background is themed.
        if(headerView == null) {
            return;
        }
        headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);

        View backView = headerView.findViewById(R.id.vback);
        // The back icon is wrapped and tinted with a color state list built from dialogTextColor
        // and hintTextColor, and the same list colors the button text.
        if(backView != null && backView instanceof Button){
            Drawable left = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            left = ResourceUtils.wrapDrawable(left);
            ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.dialogTextColor, ThemeColors.hintTextColor);
            // If either the list or the drawable is null, the button keeps its default look.
            if(colorStateList != null && left != null) {
                ((Button) backView).setTextColor(colorStateList);
                backView.setBackground(ResourceUtils.tintDrawable(left, colorStateList));
            }
        }

        View textView = headerView.findViewById(R.id.vtitle);
        if(textView != null && textView instanceof TextView) {
            ((TextView) textView).setTextColor(ThemeColors.dialogTextColor);
        }

        View rightButton = headerView.findViewById(R.id.vmore);
        // The right button gets the same treatment as the back button, using the search icon.
        if(rightButton != null && rightButton instanceof Button) {
            Drawable img = WAApplication.instance.getResources().getDrawable(R.drawable.inset_search_right);
            img = ResourceUtils.wrapDrawable(img);
            ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.dialogTextColor, ThemeColors.hintTextColor);
            if(colorStateList != null && img != null) {
                img = ResourceUtils.tintDrawable(img, colorStateList);

                ((Button)rightButton).setTextColor(colorStateList);
                rightButton.setBackground(img);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

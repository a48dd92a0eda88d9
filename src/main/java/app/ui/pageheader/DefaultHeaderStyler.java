/*
 * Applies theme colours and layout to a page header. It sets the header background, tints the back
 * and more buttons with a two-colour state list, and colours the title, optionally replacing it
 * with transformed text. When titles are left-aligned, the back container is pinned left and the
 * title is placed to its right. Each part is looked up by id and skipped when absent or of another
 * type, so partial headers are styled without errors.
 */
package app.ui.pageheader;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import app.resources3.ResourceUtils;

import config.AppConfig;
import config.ThemeColors;

import v4.AppContext;

public class DefaultHeaderStyler implements HeaderStyler {

    Resources resources = WAApplication.instance.getResources();

    @Override
    public void styleHeader(View headerView) {
        if (headerView == null)
            return;
        // customPageBackground picks the toolbar colour instead of the general header colour.
        if (AppConfig.customPageBackground) {
            headerView.setBackgroundColor(ThemeColors.toolbarColor);
        } else {
            headerView.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }

        // back button
        View vback = headerView.findViewById(R.id.vback);
        // Only a Button back view is styled; its icon is made tintable first so the state list can
        // colour it.
        if (vback != null && vback instanceof Button) {
            Drawable bdIcon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            bdIcon = ResourceUtils.toTintable(bdIcon);
            ColorStateList cloTitleBack = ResourceUtils.createColorStateList(
                    ThemeColors.iconColor, ThemeColors.dividerColor);
            // If either the state list or the icon is null, the button keeps its existing look.
            if (cloTitleBack != null && bdIcon != null) {
                ((Button) vback).setTextColor(cloTitleBack);
                // The same state list colours both the button text and its background icon.
                vback.setBackground(ResourceUtils.applyTint(bdIcon, cloTitleBack));
            }
        }

        // title
        View vTitle = headerView.findViewById(R.id.vtitle);
        if (vTitle != null && vTitle instanceof TextView) {
            TextView tvTitle = (TextView) vTitle;
            tvTitle.setTextColor(ThemeColors.surfaceColor);
            if (AppConfig.transformTitleText) {
                // The shown text is replaced by its transformed form, so each further call
                // transforms the current text again.
                tvTitle.setText(ResourceUtils.transformText(tvTitle.getText().toString()));
            }

            if (AppConfig.customPageBackground) {
                tvTitle.setTextColor(ThemeColors.surfaceColor);
            }
        }

        if (AppConfig.leftAlignedTitle) {
            View rl_back = headerView.findViewById(R.id.rl_back);
            if (rl_back != null) {
                // New params replace any from the layout for the back container: wrap content,
                // vertically centred, pinned left with a width_5 margin.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_5);
                rl_back.setLayoutParams(lp);
            }

            // 标题
            if (vTitle instanceof TextView) {
                // The title's params are edited in place, so its existing rules stay and RIGHT_OF
                // puts it after the back container; the cast requires the title to sit in a
                // RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((TextView) vTitle).getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                vTitle.setLayoutParams( lp);
            }
        }

        // more button
        View vmore = headerView.findViewById(R.id.vmore);
        // The more button gets the same tint treatment with the search icon, plus padding of
        // width_56 on the left and width_13 above and below.
        if (vmore != null && vmore instanceof Button) {
            Drawable bdIcon = WAApplication.instance.getResources().getDrawable(R.drawable.inset_search_right);
            bdIcon = ResourceUtils.toTintable(bdIcon);
            ColorStateList cloTitleBack = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);
            if (cloTitleBack != null && bdIcon != null) {
                bdIcon = ResourceUtils.applyTint(bdIcon, cloTitleBack);
                ((Button) vmore).setTextColor(cloTitleBack);
                vmore.setPadding(AppContext.resources.getDimensionPixelSize(R.dimen.width_56), AppContext.resources.getDimensionPixelSize(R.dimen.width_13), 0, AppContext.resources.getDimensionPixelSize(R.dimen.width_13));
                vmore.setBackground(bdIcon);
            }
        }
    }
}

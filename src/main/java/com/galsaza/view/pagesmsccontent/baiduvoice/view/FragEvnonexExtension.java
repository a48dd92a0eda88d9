/*
 * Shows the extension page, which has a themed header with a back button and a row that opens the
 * skills store. onCreateView inflates the layout into cview and then runs initView, bindSlots and
 * initUtils in that order. Each later step reads fields the earlier one assigned, so reordering
 * them breaks it. Back pops the top fragment. The skills row opens FragEvnonexSkillWebView in the
 * data info's frame and passes on only the data info.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;
import app.resources3.ResourceUtils;

public class FragEvnonexExtension extends FragEvnonexBase {

    View header;
    TextView  title ,titleEvnonex;
    Button backButton;
    
    private Handler handler = new Handler();

    /**
     * Does nothing when the fragment is detached and getActivity returns null.
     */
    private void onBackClicked(View v){
        FragmentActivity activity = this.getActivity();
        if(activity == null)
            return;

        FragmentNavigator.popTopFragment(activity);
    }

    private void onSkillsClicked(View v){
        FragmentActivity activity = this.getActivity();
        if(activity == null)
            return;

        // The frame id comes from mDataInfo, so without it the click is ignored.
        if(mDataInfo == null)
            return;

        FragEvnonexBase fragment = new FragEvnonexSkillWebView();
        fragment.setDataInfo(mDataInfo);
        FragmentNavigator.replaceFragment(activity, mDataInfo.frameId, fragment, true);
    }

    /**
     * Only title and titleEvnonex are null-checked; header and cview are used directly, so this
     * must run after initView.
     */
    private void updateTheme() {
        header.setBackgroundColor(ThemeColors.dialogBackgroundColor);

        if (title != null) {
            title.setTextColor(ThemeColors.dialogTextColor);
            title.setText(ResourceUtils.getLocalizedString("evnonex_extension_page"));
        }
        
        if (titleEvnonex != null) {
          titleEvnonex.setText(ResourceUtils.getLocalizedString("evnonex_skills_store"));
        }

        // The container and the arrow icon are looked up here rather than in initView. Either one
        // may be missing, and the null checks cover that.
        FrameLayout containerView = cview.findViewById(R.id.fl_content_container);
        if (containerView != null) containerView.setBackgroundColor(ThemeColors.overlayColor);

        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.global_next_highlighted);
        drawable = ResourceUtils.mutateDrawable(drawable);

        // The same hint colour is used for both states, so the arrow does not change colour when
        // pressed.
        ColorStateList csl = ResourceUtils.createColorStateList(
                ThemeColors.hintTextColor,
                ThemeColors.hintTextColor
        );
        drawable = ResourceUtils.tintDrawable(drawable, csl);

        ImageView moreIcon = cview.findViewById(R.id.vmore_evnonex);
        if (moreIcon != null && drawable != null) {
            moreIcon.setImageDrawable(drawable);
        }
    }

    @Override
    public void bindSlots() {
        // Neither backButton nor the vcontainer_evnonex view is null-checked, so the layout must
        // contain both ids.
        backButton.setOnClickListener(v -> onBackClicked(v));
        cview.findViewById(R.id.vcontainer_evnonex).setOnClickListener(v->onSkillsClicked(v));
    }

    @Override
    public void initUtils() {

        updateTheme();
    }

    @Override
    public void initView() {

        header = cview.findViewById(R.id.vheader);
        title = cview.findViewById(R.id.vtitle);
        backButton = cview.findViewById(R.id.vback);
        titleEvnonex = cview.findViewById(R.id.vtitle_evnonex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is added by the container itself.
        cview = inflater.inflate(R.layout.frag_evnonex_extension, container, false);

        initView();
        bindSlots();
        initUtils();
        return cview;
    }
}

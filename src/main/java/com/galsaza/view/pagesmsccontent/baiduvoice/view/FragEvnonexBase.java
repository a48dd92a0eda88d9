/*
 * Gives the Evnonex pages their shared state and page setup. initPageView sets the launch image as
 * the page background and, when a vheader view exists, restyles its back button and title with
 * ThemeColors. gotoExtension opens the extension page in the frame named by the data info. It does
 * nothing without an attached activity or a data info, so setDataInfo must be called before any
 * navigation.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexProfileInfo;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Shared base for the Evnonex pages. It holds the data, profile and login info handed in before
 * display, and styles the common header.
 */
public class FragEvnonexBase extends FragTabBackBase {

    /**
     * Root view that subclasses inflate in onCreateView. Their initView lookups all read from it,
     * so it must be assigned before initView runs.
     */
    public View cview;

    /**
     * These three fields are package-private so that subclass click handlers can read them. Each
     * stays null until its setter is called. Pages that navigate onward read frameId and
     * deviceItem from mDataInfo.
     */
    EvnonexDataInfo mDataInfo = null;
    EvnonexProfileInfo mProfileInfo = null;
    EvnonexLoginInfo mLoginInfo = null;

    private void styleHeader(View vheader) {
        // 去掉顶部背景（交给根布局统一背景）
        vheader.setBackgroundColor(WAApplication.appResources.getColor(R.color.transparent));

        // The back button is restyled only when it is a Button and both the drawable and the
        // colour list are non-null. In that case it is also hidden.
        View exitView = vheader.findViewById(R.id.vback);
        if ((null != exitView) && (exitView instanceof Button)) {
            Button vran = (Button) exitView;

            android.graphics.drawable.Drawable back =
                    WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
            back = ResourceUtils.mutateDrawable(back);

            android.content.res.ColorStateList csl =
                    ResourceUtils.createColorStateList(
                            ThemeColors.titleTextColor,
                            ThemeColors.highlightColor
                    );

            if (csl != null && back != null) {
                vran.setTextColor(csl);
                vran.setBackground(ResourceUtils.tintDrawable(back, csl));
                vran.setVisibility(View.GONE);
            }
        }

        View exitView2 = vheader.findViewById(R.id.vtitle);
        if ((null != exitView2) && (exitView2 instanceof TextView)) {
            TextView vcmd2 = (TextView) exitView2;

            // 标题字色采用主题色
            vcmd2.setTextColor(ThemeColors.titleTextColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPageView(View view){
        super.initPageView(view);

        // This is set before the header check, so a page without a vheader still gets the
        // background.
        Drawable bgDrawable = WAApplication.appResources.getDrawable(R.drawable.launchflow_launchimage_001_an);
        view.setBackground(bgDrawable);

        View vheader = view.findViewById(R.id.vheader);
        // No header means no styling. The background set above stays in place.
        if (null == vheader)
            return;

        // 按主题色统一处理顶部栏
        styleHeader(vheader);
    }

    /**
     * The new page gets only the data info. Profile and login info are not handed on.
     */
    protected void gotoExtension(){
        FragmentActivity activity = this.getActivity();
        if(activity == null)
            return;

        if(mDataInfo == null)
            return;

        FragEvnonexBase fragment = new FragEvnonexExtension();
        fragment.setDataInfo(mDataInfo);
        FragmentNavigator.replaceFragment(activity, mDataInfo.frameId, fragment, true);
    }

    /**
     * These setters store the caller's reference as is. The object is shared with the caller, not
     * copied.
     */
    public void setDataInfo(EvnonexDataInfo dataInfo){
        mDataInfo = dataInfo;
    }

    public void setProfileInfo(EvnonexProfileInfo info){
        mProfileInfo = info;
    }
    
    public void setLogininfo(EvnonexLoginInfo info){
        mLoginInfo = info;
    }

}

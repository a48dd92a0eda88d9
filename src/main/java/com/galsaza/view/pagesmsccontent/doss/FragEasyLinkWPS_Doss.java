/*
 * WPS instruction step of the device-linking flow: it shows a looping animation and offers next,
 * which moves to the device-configuration step, and back, which returns to the password step.
 * onCreateView reuses one cached root view and runs the init methods on it; the animation is
 * attached and restarted in onResume each time the fragment comes back to the front.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import app.resources3.ResourceUtils;

import animation.AnimationHelper;

public class FragEasyLinkWPS_Doss extends FragEasyLinkBackBase {
    /**
     * Cached across onCreateView calls so the layout is inflated once and reused.
     */
    private View rootView = null;
    private ImageView gifImageView = null;

    private void updateTheme() {
    }

    public void bindSlots() {
    }

    /**
     * 初始化页面类，如果一些类变量或字段在这里设定
     */
    public void initUtils() {
        updateTheme();
    }

    /**
     * 初始化页面上的UI控件，如果不是直接从资源文件产生的VIEW，需要手动设置大小什么的
     */
    public void initView() {
        setPrevTitle(rootView, ResourceUtils.getString("adddevice_BACK"));
        setNextTitle(rootView, ResourceUtils.getString("adddevice_NEXT"));
        // The image view looked up here is used later by onResume, which runs after onCreateView.
        gifImageView = (ImageView) rootView.findViewById(R.id.img_WPS_gifpic);
    }

    /**
     * 点击下一步按钮
     */
    @Override
    public void onClickNext() {
        super.onClickNext();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
    }

    /**
     * 点击上一步按钮
     */
    @Override
    public void onClickPrev() {
        // The base class handles the click first, then the activity returns to the password step.
        super.onClickPrev();
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent; the caller attaches the returned view.
            rootView = inflater.inflate(R.layout.frag_link_wpsgif_doss, null);
        } else {
            if (rootView.getParent() != null) {
                // A view with a parent cannot be added elsewhere, so the reused view is detached
                // first.
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        gifImageView.setVisibility(View.VISIBLE);
        // When no animation is returned, the image stays visible with no animation set.
        AnimationDrawable gifdrawable = AnimationHelper.getWpsAnimation();
        if (gifdrawable != null && gifImageView != null) {
            gifImageView.setBackground(gifdrawable);
            // setOneShot(false) makes the frames loop until stopped, and start() runs again on
            // each resume.
            gifdrawable.setOneShot(false);
            gifdrawable.start();
        }
    }
}

/*
 * Hosts the first-run guide: a ViewPager fed with four GuidePager fragments numbered 1 to 4, with
 * a row of dot images marking the current page. onCreateView inflates the layout once and reuses
 * it. initView builds the pages and the adapter and marks the first dot. bindSlots routes page
 * changes to updatePoints. initUtils does nothing.
 */
package com.galsaza.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galsaza.AudioPro.R;

import config.ThemeColors;
import guide.GuidePagerAdapter;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class FragGuide extends Fragment {
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private ImageView point1, point2, point3, point4;
    private ImageView[] pointView;
    private GuidePagerAdapter adapter;
    private View rootView = null;
    // 页数
    private int count = 4;

    public void initView() {
        point1 = (ImageView) rootView.findViewById(R.id.point_1);
        point2 = (ImageView) rootView.findViewById(R.id.point_2);
        point3 = (ImageView) rootView.findViewById(R.id.point_3);
        point4 = (ImageView) rootView.findViewById(R.id.point_4);

        pointLayout = (LinearLayout) rootView.findViewById(R.id.list_point);

        pointView = new ImageView[] {point1, point2, point3, point4};

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_img);

        // The adapter is built on the host activity's fragment manager, so getActivity must be
        // non-null when onCreateView runs.
        adapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager(), this.createPages());
        viewPager.setAdapter(adapter);

        updatePoints(0);

    }

    private List createPages() {
        List list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            GuidePager tipPage = new GuidePager();
            // Pages are numbered from 1, because GuidePager picks its image, title and
            // start-button visibility from positions 1 to 4.
            tipPage.setPosition(i+1);
            list.add(tipPage);
        }
        return list;
    }

    private void updatePoints(int pos) {
        // Both drawables are loaded again on every page change. The dot at index pos gets the
        // tinted checked image; for example, pos 2 marks the third dot and resets the other three.
        Drawable imgChecked = ResourceUtils.getTintedDrawable("guide_hints_checked",ThemeColors.accentColor);
        Drawable imgNormal = ResourceUtils.getDrawable(WAApplication.instance , 0 , "guide_hint_normal");
        for (int i = 0 ; i < count; i++) {
            if (i == pos) {
                pointView[i].setImageDrawable(imgChecked);
            } else {
                pointView[i].setImageDrawable(imgNormal);
            }
        }
    }

    public void bindSlots() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    public void initUtils() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The inflated view is kept across onCreateView calls and inflated without a parent.
            // initView and bindSlots still run each time, so the adapter and the listener are
            // rebuilt.
            rootView = inflater.inflate(R.layout.act_guide, null);
        }

        initView();
        bindSlots();
        initUtils();

        return rootView;
    }
}

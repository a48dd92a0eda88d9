/*
 * Shows a three-page swipe guide with three dot indicators below it. createPages builds
 * FragFirstGuidePager pages numbered 1 to 3, and a page-change listener highlights the dot for the
 * selected page. initView must run before bindSlots, which attaches that listener to the pager
 * that initView finds.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import guide.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

public class FragFirstGuide extends Fragment{

    private View rootView = null;

    private ViewPager viewPager;
    private ImageView point1, point2, point3;
    private ImageView[] points;
    private GuidePagerAdapter pagerAdapter;

    public FragFirstGuide() {
    }

    /**
     * Page numbers start at 1 because FragFirstGuidePager chooses its content by 1, 2 or any other
     * value.
     */
    private List createPages(){
        List pages = new ArrayList();
        for (int i = 0; i < 3; i++){
            FragFirstGuidePager guidePager = new FragFirstGuidePager();
            guidePager.setPage(i + 1);
            pages.add(guidePager);
        }
        return pages;
    }

    /**
     * index is the zero-based pager position; for index 1 the second dot gets the highlight image
     * and the other two get the gray one. The loop bound of 3 must match the length of points.
     */
    private void highlightPoint(int index){
        Drawable highlight = ResourceUtils.getDrawable(WAApplication.instance, 0, "lunch_hints_004");
        Drawable gray = ResourceUtils.getDrawable(WAApplication.instance, 0, "lunch_hints_005");
        for (int i = 0; i < 3; i++){
            if(i == index){
                points[i].setImageDrawable(highlight);
            }else{
                points[i].setImageDrawable(gray);
            }
        }
    }


    public void bindSlots() {
        // setOnPageChangeListener replaces any earlier listener, so repeated bindSlots calls keep
        // only one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void initUtils() {

    }

    public void initView() {
        point1 = (ImageView) rootView.findViewById(R.id.point_1);
        point2 = (ImageView) rootView.findViewById(R.id.point_2);
        point3 = (ImageView) rootView.findViewById(R.id.point_3);
        points = new ImageView[]{point1, point2, point3};
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_img);
        // Pages are added through this fragment's child manager, so they live and are restored
        // together with this fragment.
        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), createPages());
        viewPager.setAdapter(pagerAdapter);
        // The first dot is set directly because the page-change listener is not attached until
        // bindSlots runs.
        highlightPoint(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, while initView rebuilds the pages and adapter on
        // every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_first_guide_zolo, null);
        }

        initView();
        bindSlots();
        initUtils();
        return rootView;
    }
}

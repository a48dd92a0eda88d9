/*
 * Lists help articles matching a ticket just sent, taken from the list given to setSolutions.
 * Their titles fill a ListView in list order. A tapped row opens its article's url in
 * FragFreshdeskFragment, while back leaves by finishing the activity.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.SupportSolutionsInfo;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/** The help articles that match a ticket just sent; each opens in the help-desk page. */
public class FragSupportSolutions extends FragDevCenterBase {
    /**
     * Must be set before the view is created: the rows are built from it once in onCreateView, and
     * the click listener reads it by position.
     */
    private List<SupportSolutionsInfo> solutions = new ArrayList<>();

    public void setSolutions(List<SupportSolutionsInfo> solutions) {
        this.solutions = solutions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Solutions"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        TextView tipView = rootView.findViewById(R.id.tv_content);
        tipView.setText(ResourceUtils.getString("These articles may solve your issue."));
        tipView.setTextColor(ThemeColors.hintTextColor);
        // Back finishes the whole activity instead of popping a fragment, so this page ends the
        // flow.
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
        List<String> titles = new ArrayList<>();
        // Titles are added in list order, so a row position indexes solutions directly.
        for (SupportSolutionsInfo info : solutions) {
            titles.add(info.getTitle());
        }
        ListView listView = rootView.findViewById(R.id.lv_items);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Each article opens with its own title and url on activity_container with a
            // back-stack entry, so back from the article returns here.
            FragFreshdeskFragment frag = new FragFreshdeskFragment();
            frag.setTitle(solutions.get(position).getTitle());
            frag.setUrl(solutions.get(position).getUrl());
            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
        });
        return rootView;
    }
}

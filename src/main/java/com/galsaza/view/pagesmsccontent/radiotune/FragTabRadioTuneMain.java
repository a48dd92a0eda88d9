/*
 * Shows a two-row menu, TuneIn and Custom URL. Tapping a row adds either FragTuneInIndex or
 * FragCustomRadioTuneIn into R.id.vfrag with the add flag set to true.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmstuneinui.page.FragTuneInIndex;

import java.util.Arrays;

import app.resources3.ResourceUtils;

/**
 * TuneIn's first page on devices with the built-in TuneIn service: TuneIn's own browse pages
 * (FragTuneInIndex) and the radio URLs the user keeps (FragCustomRadioTuneIn).
 */
public class FragTabRadioTuneMain extends FragTabTuneInBase {

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_main;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("content_TuneIn"));
        ListView listView = cview.findViewById(R.id.vlist);
        // The row order must match the check below: position 0 is the TuneIn label, position 1 the
        // custom URL label.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                Arrays.asList(ResourceUtils.getString("content_TuneIn"), ResourceUtils.getString("Custom URL"))));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only position 0 opens FragTuneInIndex; every other position opens the custom-radio
            // page.
            Fragment page = position == 0 ? new FragTuneInIndex() : new FragCustomRadioTuneIn();
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
        });
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
    }
}

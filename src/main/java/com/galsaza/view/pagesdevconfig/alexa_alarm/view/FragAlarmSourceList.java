/*
 * Shows the alarm sources as a one-row list on the alarm layout. Tapping the row opens
 * FragAlarmiHeartRecently in the vfrag container, and Back pops this page.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Collections;

import app.resources3.ResourceUtils;

/**
 * The sources an Alexa alarm can sound from: the recently played jalsaLin stations
 * (FragAlarmiHeartRecently), the one source the alarm pages offer.
 */
public class FragAlarmSourceList extends FragAlexaAlarmBase {

    @Override
    protected int getLayoutId() {
        return R.layout.frag_alarm_rate;
    }

    @Override
    public void initView() {
        // Hands cview to the base's initPageView before this page fills in its own title and list.
        initPageView(cview);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("alarm_Music"));
        ListView listView = cview.findViewById(R.id.vlist);
        // The list holds a single localized label, so the click handler never needs position or
        // id.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                Collections.singletonList(ResourceUtils.getString("jalsaLin"))));
        listView.setOnItemClickListener((parent, view, position, id) ->
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, new FragAlarmiHeartRecently(), true));
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
    }
}

/*
 * Lists the four issue types as localized text and reports the tapped one by posting a
 * ChooseTypeEvent on the default EventBus, then pops itself off the fragment stack. Subscribers
 * get the untranslated key rather than the shown text, so the choice does not depend on the
 * language. Back pops the page without posting anything.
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
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/** Picks the type of a support ticket; the pick goes back as a ChooseTypeEvent and the page closes. */
public class ChooseTypeFragment extends FragDevCenterBase {
    /**
     * List positions map straight back to these keys, so the shown names and the keys must stay in
     * the same order.
     */
    private static final String[] TYPE_KEYS = {"App feature request", "App issue", "Device issue", "Other"};

    /** The chosen type, as the string key of its text. */
    public static class ChooseTypeEvent {
        private final String typeKey;

        public ChooseTypeEvent(String typeKey) {
            this.typeKey = typeKey;
        }

        public String getTypeKey() {
            return typeKey;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Issue type"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        List<String> names = new ArrayList<>();
        // names is rebuilt from the keys on each onCreateView, so row i always shows the text of
        // key i.
        for (String key : TYPE_KEYS) {
            names.add(ResourceUtils.getString(key));
        }
        ListView listView = rootView.findViewById(R.id.lv_items);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the third row (position 2) posts "Device issue".
            EventBus.getDefault().post(new ChooseTypeEvent(TYPE_KEYS[position]));
            FragmentNavigator.popTopFragment(getActivity());
        });
        return rootView;
    }
}

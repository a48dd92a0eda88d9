package com.galsaza.view.pagesmsccontent.rhapsody;

import android.view.View;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.AudioPro.R;
import com.galsaza.model.rhapsody.Tag;

import app.resources3.ResourceUtils;

/** The popular albums of a genre, as a grid with the genre's name in the header. */
public class FragRhapsodyPopular extends FragRhapsodyArtist_Albums {
    private Tag tag = null;

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /** The name of the string shown after the genre name. */
    protected String titleKey() {
        return "torraria_Popular";
    }

    @Override
    public void initView() {
        super.initView();
        cview.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        String title = ResourceUtils.getString(WAApplication.instance, 0, titleKey());
        ((TextView) cview.findViewById(R.id.vtitle)).setText(tag == null ? title : tag.name + " " + title);
        cview.findViewById(R.id.vback).setOnClickListener(v -> goBackPage(this));
    }

    /** Pops the page from its parent fragment when it has one, else from the activity. */
    static void goBackPage(FragRhapsodyBase page) {
        if (page.getParentFragment() != null) {
            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(page.getParentFragment());
        } else {
            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(page.getActivity());
        }
    }
}

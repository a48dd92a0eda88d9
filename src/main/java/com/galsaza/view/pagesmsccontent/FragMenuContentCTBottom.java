package com.galsaza.view.pagesmsccontent;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the now-playing page: the footer bar (R.id.vfooter) of the page view reports taps to the
 * ClickActionListener as a primary click, and refreshPage updates the play control shown in the
 * page.
 */
public class FragMenuContentCTBottom extends Fragment implements Observer {

    private View pageView;
    private ClickActionListener clickActionListener;

    public void initPageView(View view) {
        pageView = view;
        View footer = view.findViewById(R.id.vfooter);
        if (footer != null) {
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickActionListener != null) {
                        clickActionListener.onPrimaryClick(v);
                    }
                }
            });
        }
    }

    public void setClickActionListener(ClickActionListener listener) {
        clickActionListener = listener;
    }

    public void refreshPage() {
        if (getActivity() != null && pageView != null) {
            FragMenuContentCT.updatePlayControl(getActivity());
        }
    }

    public void releaseResources() {
        clickActionListener = null;
        pageView = null;
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}

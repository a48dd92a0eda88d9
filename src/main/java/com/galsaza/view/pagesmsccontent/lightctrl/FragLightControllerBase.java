/*
 * Base for light control fragments: it keeps one inflated root view across view recreations. It
 * observes the MenuSlideModel singleton from onCreate until onDestroy and leaves update empty for
 * subclasses. Subclasses supply getLayoutId and fill the initView, bindSlots and initUtils hooks,
 * which run in that order on every onCreateView.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galsaza.model.menuslide.MenuSlideModel;

import java.util.Observable;
import java.util.Observer;

public class FragLightControllerBase extends Fragment implements Observer {
    protected View rootView = null;

    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuSlideModel.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
        } else {
            // A reused root may still be attached to its previous container. Android refuses to
            // add a view that already has a parent, so the root is detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    public void initView() {
    }

    public void initUtils() {
    }

    public void bindSlots() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideModel.getInstance().deleteObserver(this);

    }

    @Override
    public void update(Observable observable, Object data) {

    }
}

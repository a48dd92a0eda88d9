/*
 * Hosts a navigation stack in its child fragment manager. A child set before attachment is added
 * to ViewIds.fragmentRoot once the activity is created, and the inflated layout is cached across
 * view re-creations.
 */
package com.zentalia.baseui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;

/**
 * Container fragment. Its child fragment manager holds the navigation stack, and its layout
 * provides the ViewIds.fragmentRoot container that FragmentNavigator fills.
 */
public class RootFragment extends Fragment {

    private View rootView = null;
    private Fragment childFragment;
    private boolean addToBackStack;

    /**
     * Must be called before this root's onActivityCreated for the child to be added there.
     */
    public void setChildFragment(Fragment childFragment) {
        this.childFragment = childFragment;
    }

    public Fragment getFragment() {
        return childFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            // The isAdded check stops a second add of the same child when onActivityCreated runs
            // again for a re-created view.
            if (childFragment != null && !childFragment.isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(ViewIds.fragmentRoot, childFragment);
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent, so layout_* attributes on the layout's root are not
            // applied; the view is cached and reused by later calls.
            rootView = inflater.inflate(LayoutIds.fragRoot,
                    null, false);
        } else {
            // A cached view still held by its old container is detached first, since a View can
            // have only one parent.
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }
}

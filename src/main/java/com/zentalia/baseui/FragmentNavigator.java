/*
 * Static helpers that push, pop and clear fragment pages. Fragment-based calls first resolve a
 * manager with findFragmentManager and a container with getContainerId, so a page inside a
 * RootFragment navigates in that root's child manager and its ViewIds.fragmentRoot container,
 * while other pages use the activity's manager; FragmentActivity-based calls use the activity's
 * manager directly. Pages are mostly stacked with add, so earlier pages stay in the container
 * underneath, and every transaction is committed with commitAllowingStateLoss. Most calls return
 * silently on null, detached or already-added fragments.
 */
package com.zentalia.baseui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmsrecyclerview.AnimResIds;
import com.zentalia.lpmsrecyclerview.ViewIds;

/**
 * Static navigation helpers. A fragment under a RootFragment navigates inside that root's child
 * manager and its ViewIds.fragmentRoot container. Other fragments use the activity's manager.
 */
public abstract class FragmentNavigator {
    /**
     * Puts replaceFragment on top with add, so the current page stays underneath, in the container
     * derived from fragment; returns without change for a null or already-added target, a fragment
     * with no manager, or a container id of 0 or below.
     */
    public static void replaceFragment(Fragment fragment, Fragment replaceFragment, boolean addToBackStack) {
        if (replaceFragment == null) {
            return;
        }
        if (replaceFragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = FragmentNavigator.findFragmentManager(fragment);
        if (fragmentManager == null)
            return;

        int containerLayoutId = FragmentNavigator.getContainerId(fragment);
        // 0 and below are rejected: getContainerId returns -1 for a detached fragment, and a
        // fragment added without a container view has id 0.
        if (containerLayoutId <= 0){
            LogUtils.e("lpmscommonui", "containerLayoutId error = " + containerLayoutId);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The same enter/exit pair is used both for the push and for popping this transaction
        // back.
        fragmentTransaction.setCustomAnimations(AnimResIds.fragLeftIn, AnimResIds.fragLeftOut,
                AnimResIds.fragLeftIn, AnimResIds.fragLeftOut);
        fragmentTransaction.add(containerLayoutId, replaceFragment);
        if (addToBackStack) {
            // Entries get no name, so they can only be reached by position or id, as the clearing
            // loops below do.
            fragmentTransaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the push run even after the activity has saved its state,
        // at the cost of the push being lost if that saved state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /** Adds the page over the activity's visible top page, in that page's container. */
    public static void replaceFragment(FragmentActivity activity, Fragment replaceFragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        // Scans from the last fragment in the list towards the first and navigates from the first
        // visible one, e.g. with [Home, Detail] both visible, Detail is used; nothing happens when
        // none is visible or the list is empty.
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                replaceFragment(fragments.get(i), replaceFragment, addToBackStack);
                return;
            }
        }
    }

    /** Adds the page over the given one, in its container (the way replaceFragment does). */
    public static void addFragment(Fragment fragment, Fragment addFragment, boolean addToBackStack) {
        replaceFragment(fragment, addFragment, addToBackStack);
    }

    /**
     * The container id is taken as given from the caller, and the slide animation is applied only
     * when animated is true.
     */
    public static void addFragment(FragmentActivity fragmentActivity, Fragment replaceFragment, int containerLayoutId, boolean addToBackStack, boolean animated) {
        if (fragmentActivity == null) {
            return;
        }
        if (replaceFragment == null) {
            return;
        }
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (animated)
            fragmentTransaction.setCustomAnimations(AnimResIds.fragLeftIn, AnimResIds.fragLeftOut,
                    AnimResIds.fragLeftIn, AnimResIds.fragLeftOut);
        fragmentTransaction.add(containerLayoutId, replaceFragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Empties the navigation manager's back stack, then adds replaceFragment to the container
     * without animation.
     */
    public static void clearAndReplaceFragment(Fragment fragment, Fragment replaceFragment, boolean addToBackStack) {
        if (replaceFragment == null) {
            return;
        }
        if (replaceFragment.isAdded()) {
            return;
        }
        FragmentTransaction fragmentTransaction;

        FragmentManager fragmentManager = FragmentNavigator.findFragmentManager(fragment);
        if (fragmentManager == null)
            return;

        // Read before the back stack is popped, while fragment is still attached, because
        // getContainerId returns -1 for a detached fragment.
        int containerLayoutId = FragmentNavigator.getContainerId(fragment);
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // Pops synchronously one entry at a time until the stack is empty; an exception stops this
        // loop and leaves the remaining entries to the next step.
        while (backStackCount > 0) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            backStackCount = fragmentManager.getBackStackEntryCount();
        }
        backStackCount = fragmentManager.getBackStackEntryCount();
        // Runs at most once: if entries remain, it schedules an asynchronous pop back to the
        // oldest entry, inclusive, which removes all of them.
        while (backStackCount > 0) {
            try {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // The check comes after the clearing, so an invalid container still leaves the back stack
        // emptied but adds nothing.
        if (containerLayoutId <= 0) {
            LogUtils.e("lpmscommonui", "containerLayoutId error = " + containerLayoutId);
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerLayoutId, replaceFragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Pops up to popTimes entries synchronously, then adds replaceFragment without animation;
     * popTimes of 0 or less pops nothing, and e.g. popTimes 3 with two entries pops both and the
     * third iteration finds the stack empty.
     */
    public static void popAndReplaceFragment(Fragment fragment, Fragment replaceFragment, boolean addToBackStack, int popTimes) {
        if (replaceFragment == null) {
            return;
        }
        if (replaceFragment.isAdded()) {
            return;
        }
        FragmentTransaction fragmentTransaction;

        FragmentManager fragmentManager = FragmentNavigator.findFragmentManager(fragment);
        if (fragmentManager == null)
            return;
        // Taken before popping, for the same reason as in clearAndReplaceFragment.
        int containerLayoutId = FragmentNavigator.getContainerId(fragment);
        for (int i = 0; i < popTimes; i++) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                try {
                    fragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        if (containerLayoutId <= 0){
            LogUtils.e("lpmscommonui", "containerLayoutId error = " + containerLayoutId);
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerLayoutId, replaceFragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Works in the parent's child manager and uses replace, so any child already in
     * containerLayoutId is removed; no back-stack entry is added.
     */
    public static void addChildFragment(Fragment parentFragment, Fragment childFragment, int containerLayoutId, boolean animated) {
        if (parentFragment == null) {
            return;
        }
        if (!parentFragment.isAdded())
            return;
        if (childFragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = parentFragment.getChildFragmentManager().beginTransaction();
        if (animated) {
            fragmentTransaction.setCustomAnimations(AnimResIds.fragLeftIn, AnimResIds.fragLeftOut,
                    AnimResIds.fragLeftIn, AnimResIds.fragLeftOut);
        }
        fragmentTransaction.replace(containerLayoutId, childFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same two-stage clearing as clearAndReplaceFragment, with nothing added afterwards;
     * synchronized on the FragmentNavigator class so concurrent calls of this method do not
     * interleave their popping.
     */
    public static synchronized void popAllBackStack(Fragment fragment) {
        FragmentManager fragmentManager = FragmentNavigator.findFragmentManager(fragment);
        while (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        while (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Returns -1 for a null or detached fragment. Any descendant of a RootFragment gets ViewIds.fragmentRoot.
     * Without a RootFragment ancestor, the id of the outermost parent is used, and a top-level
     * fragment gets its own id. Example: Root > B > C gives ViewIds.fragmentRoot for C, while top-level B > C
     * gives B's id.
     */
    private static int getContainerId(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return -1;
        }
        if (fragment instanceof RootFragment) {
            return ViewIds.fragmentRoot;
        }
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment != null) {
            Fragment rootFragment = parentFragment;
            while (!(rootFragment instanceof RootFragment)) {
                parentFragment = rootFragment.getParentFragment();
                if (parentFragment == null) {
                    return rootFragment.getId();
                }
                rootFragment = parentFragment;
            }
            return ViewIds.fragmentRoot;
        }
        return fragment.getId();
    }


    /**
     * Resolution order: the fragment itself if it is a RootFragment, then its nearest RootFragment
     * ancestor, then its activity; e.g. a page inside Root > Tabs gets Root's child manager.
     * Returns null for a null or detached fragment, or one with no activity.
     */
    public static FragmentManager findFragmentManager(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }
        if (fragment instanceof RootFragment) {
            return fragment.getChildFragmentManager();
        }
        Fragment rootFragment = findRootFragment(fragment);
        if (rootFragment instanceof RootFragment) {
            return rootFragment.getChildFragmentManager();
        }

        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            return activity.getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Recursively walks up the parents and returns the nearest ancestor that is a RootFragment,
     * never the fragment itself; e.g. for Root > A > B, B's parent A fails the test and A's parent
     * Root is returned. Reaching the top, or meeting a parent that is not added, yields null.
     */
    public static Fragment findRootFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }
        Fragment rootFragment = fragment.getParentFragment();
        if (rootFragment instanceof RootFragment) {
            return rootFragment;
        }
        return findRootFragment(rootFragment);
    }

    /**
     * Schedules an asynchronous pop of the top entry, unlike the immediate pops used when
     * clearing; an empty stack is left alone.
     */
    public static void popFragmentBackStack(Fragment fragment) {
        FragmentManager fragmentManager = FragmentNavigator.findFragmentManager(fragment);
        if (fragmentManager == null)
            return;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same as popFragmentBackStack, but always on the activity's manager, ignoring any
     * RootFragment stack.
     */
    public static void popActivityBackStack(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alias of popFragmentBackStack.
     */
    public static void popBackStack(Fragment fragment) {
        popFragmentBackStack(fragment);
    }

    /**
     * Alias of popActivityBackStack.
     */
    public static void pop(FragmentActivity activity) {
        popActivityBackStack(activity);
    }

    /** Adds the fragment over the activity's container, animated. */
    public static void showFragment(FragmentActivity activity, int containerLayoutId, Fragment fragment, boolean addToBackStack) {
        addFragment(activity, fragment, containerLayoutId, addToBackStack, true);
    }

    /** Puts the fragment in place of whatever the activity's container holds. */
    public static void replaceSubFragment(FragmentActivity activity, int containerLayoutId, Fragment fragment, boolean addToBackStack) {
        if (activity == null || fragment == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // replace removes every fragment already in that container of the activity's manager,
        // including pages stacked there with add.
        fragmentTransaction.replace(containerLayoutId, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /** Shows the child in the parent's own container. */
    public static void addChild(Fragment parentFragment, Fragment childFragment, boolean animated) {
        // The container comes from getContainerId(parentFragment): ViewIds.fragmentRoot under a
        // RootFragment, otherwise the outermost parent's or the parent's own id; a detached parent
        // gives -1, but addChildFragment returns before using it.
        addChildFragment(parentFragment, childFragment, getContainerId(parentFragment), animated);
    }
}

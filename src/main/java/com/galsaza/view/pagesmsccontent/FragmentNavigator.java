/*
 * Static fragment navigation for the app's screens, built on the androidx FragmentManager. Add and
 * replace helpers commit a transaction on the activity's manager, with the shared slide animations
 * applied when AppConfig.animationEnabled is set. Pop helpers work on the parent fragment's
 * manager or the activity's. showPrimaryFragment switches between fragments in one container using
 * the static currentFragment. The nested FragmentArgs class stores and reads typed values in a
 * fragment's argument Bundle, and BackStackPopper pops entries back to the first fragment of a
 * given class.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.baseui.RootFragment;
import com.zentalia.wiimu.common.utils.KeyboardUtils;
import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import config.AppConfig;
import config.ThemeColors;
import utils.AppUtils2;

/**
 * Static helpers that add, replace, show and pop fragments, and that read and write fragment
 * arguments. The baseui navigator's helpers are reached under this name too.
 */
public abstract class FragmentNavigator extends com.zentalia.baseui.FragmentNavigator
{
    /**
     * Fragment last shown by showPrimaryFragment, shared across all callers. It starts as a
     * placeholder that is never added, so the first switch finds nothing to hide.
     */
    static Fragment currentFragment = new Fragment();

    public static void replaceInParentOrActivity(Fragment fragment, Fragment newFragment, int containerId, boolean addToBackStack)
    {
        // When baseui finds a root fragment for this one, the replacement goes through that root;
        // otherwise the new fragment is added to the activity's container.
        Fragment root = com.zentalia.baseui.FragmentNavigator.findRootFragment(fragment);
        if (root != null)
        {
            com.zentalia.baseui.FragmentNavigator.replaceFragment(root, newFragment, addToBackStack);
        }
        else
        {
            addFragment(fragment.getActivity(), containerId, newFragment, addToBackStack);
            // Receives the calling fragment, not the new one. The hook body is empty here, and the
            // add above is committed asynchronously, so the new fragment may not be attached yet.
            onFragmentAttached(fragment.getActivity(), fragment);
        }

    }

    public static void onFragmentAttached(FragmentActivity fragmentActivity, Fragment fragment)
    {
    }

    /**
     * Adds the fragment on top of the container without removing what is already there. A null
     * activity or manager does nothing. commitAllowingStateLoss lets the commit run after the
     * activity saved its state, at the cost of the change not being kept if the activity is
     * recreated.
     */
    public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack)
    {
        FragmentManager manager;

        if (activity == null)
        {
            return;
        }

        manager = activity.getSupportFragmentManager();

        if (manager == null)
        {

            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();

        if (AppConfig.animationEnabled)
        {
            // The four animations are enter, exit, pop-enter and pop-exit, so going back plays the
            // right-side pair.
            transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        }

        if (transaction == null)
        {
            return;
        }

        transaction.add(containerId, fragment);

        if (addToBackStack)
        {
            // An unnamed entry, so a later back press or popBackStack undoes exactly this add.
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as addFragment, except the animations need both the global flag and the animate
     * argument.
     */
    public static void addFragmentWithAnim(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack, boolean animate)
    {
        FragmentManager manager;
        if (activity == null)
        {
            return;
        }

        manager = activity.getSupportFragmentManager();
        if (manager == null)
        {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (AppConfig.animationEnabled && animate)
        {
            transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        }

        if (transaction == null)
        {
            return;
        }

        transaction.add(containerId, fragment);
        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * When the fragment has no arguments Bundle this gives null, not defaultValue.
     */
    public static Object getArgument(Fragment fragment, String key, Object defaultValue)
    {
        return FragmentArgs.readArgument(fragment, key, defaultValue);
    }

    public static void popToPrevious(Fragment fragment)
    {
        // Pops one entry, or finishes the activity when one fragment or none is left.
        popFragments(fragment, 1);
    }

    /**
     * A nested fragment pops its parent's back stack through baseui; a top-level fragment pops the
     * activity's stack.
     */
    public static void popFragment(Fragment fragment)
    {
        if (fragment == null)
        {
            return;
        }

        if (fragment.getParentFragment() != null)
        {
            com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(fragment.getParentFragment());
        }
        else
        {
            popTopFragment(fragment.getActivity());
        }

    }

    public static void popFragments(Fragment fragment, int count)
    {
        // Counts the fragments held by the parent's manager, not back stack entries. With no
        // manager the size stays 0.
        int size = 0;

        FragmentManager manager = com.zentalia.baseui.FragmentNavigator.findFragmentManager(fragment.getParentFragment());
        if (manager != null) {
            size = ObjectUtils.sizeOf(manager.getFragments());
        }


        // Example: with 3 fragments and count 1, one entry is popped. With 1 fragment and count 1,
        // or with no manager, the activity is finished instead.
        if (size <= count)
        {
            Activity activity = fragment.getActivity();


            if (activity != null) {
                activity.finish();
            }
        }
        else
        {
            for(int i = 0; i < count; ++i) {
                // popBackStack is asynchronous, so the entries are queued here and removed later.
                manager.popBackStack();
            }
        }

        // Runs on both paths, including when the activity is finishing.
        KeyboardUtils.hideKeyboard(fragment.getActivity());
    }

    /**
     * True only when getBackStackEntryCount() of the activity's manager is above zero. A null activity or manager
     * gives false.
     */
    public static boolean hasBackStack(FragmentActivity activity) {

        if (activity == null)
        {
            return false;
        }

        if (activity.getSupportFragmentManager() == null)
        {
            return false;
        }

        FragmentManager fm = activity.getSupportFragmentManager();

        if (fm == null)
        {
            return false;
        }

        return fm.getBackStackEntryCount() > 0;
    }

    public static void popTopFragment(FragmentActivity activity)
    {
        if (activity == null)
            return;

        if (activity.getSupportFragmentManager() == null)
        {
            return;
        }

        // Queues one pop of the activity's back stack; it is not carried out synchronously.
        activity.getSupportFragmentManager().popBackStack();
    }

    public static void popBackToSameClass(Fragment fragment) {
        BackStackPopper.popBackToClassOf(fragment);
    }

    /**
     * Removes all entries from the back stack.
     */
    public static synchronized void clearBackStack(FragmentActivity activity)
    {
        if(activity == null)
            return;

        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null)
            return;

        // Pops one entry at a time synchronously until the count reaches 0, and gives up at the
        // first exception.
        while (manager.getBackStackEntryCount() > 0)
        {
            try
            {
                manager.popBackStackImmediate();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
        }

        // Runs only if getBackStackEntryCount() is still above zero after the first loop.
        while (manager.getBackStackEntryCount() > 0)
        {
            try
            {
                // Popping the bottom entry inclusively clears the whole stack in one asynchronous
                // call, so a single attempt is made.
                manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public static void onBackStackCleared(FragmentActivity fragmentActivity)
    {
    }

    /**
     * Hides the fragment in the activity's manager; it stays added (and keeps its state), out of
     * the back stack.
     */
    public static void hideFragment(FragmentActivity activity, Fragment fragment)
    {
        if (activity == null || fragment == null)
        {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    /**
     * replace removes every fragment currently in the container before adding the new one. The
     * null checks, animation and commit behave as in addFragment.
     */
    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack)
    {
        if (activity == null)
            return;

        FragmentManager manager = activity.getSupportFragmentManager();

        if (manager == null)
        {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (AppConfig.animationEnabled)
        {
            transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        }

        if (transaction == null)
        {
            return;
        }

        transaction.replace(containerId, fragment);

        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Same as replaceFragment, but the animations need both the global flag and animate.
     */
    public static void replaceFragmentWithAnim(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack, boolean animate)
    {
        if (activity == null)
            return;

        FragmentManager manager = activity.getSupportFragmentManager();

        if (manager == null)
        {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (AppConfig.animationEnabled && animate)
        {
            transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        }

        if (transaction == null)
        {
            return;
        }

        transaction.replace(containerId, fragment);

        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

    public static void showMenu(FragmentActivity activity)
    {
        FragMenuContentCT.showMenu(activity);
    }

    /**
     * Colors the refresh and load-more header and footer of the view's R.id.refresh_view with the
     * theme colors. That view must be a PullToRefreshLayout or the cast throws. A null view or a
     * missing id does nothing.
     */
    public static void styleRefreshLayout(View view)
    {
        if (view != null)
        {
            View refreshView = view.findViewById(R.id.refresh_view);
            if (refreshView != null)
            {
                PullToRefreshLayout layout = (PullToRefreshLayout)refreshView;
                int backgroundColor = ThemeColors.backgroundColor;
                int textColor = ThemeColors.titleTextColor;
                layout.setLoadStateTextViewColor(textColor);
                layout.setRefreshStateTextViewColor(textColor);
                layout.setLoadmoreViewBackground(new ColorDrawable(backgroundColor));
                layout.setRefreshingViewBackground(new ColorDrawable(backgroundColor));
                layout.requestLayout();
            }
        }

    }

    public static void setArgument(Fragment fragment, String key, Object value)
    {
        FragmentArgs.writeArgument(fragment, key, value);
    }

    /**
     * Tab-style switch: hides the previous currentFragment if this manager still holds it, then
     * shows the new fragment, adding it to the container first if it is not added yet. Passing the
     * fragment already current does nothing.
     */
    public static void showPrimaryFragment(FragmentActivity activity, Fragment fragment, int containerId)
    {
        if (fragment == null)
        {
            return;
        }

        if (activity == null)
        {
            return;
        }

        if (fragment == currentFragment)
        {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();

        if (manager == null)
        {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();

        if (transaction == null)
        {
            return;
        }

        if (AppConfig.animationEnabled)
        {
            transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
        }

        if (manager.getFragments().contains(currentFragment))
        {
            transaction.hide(currentFragment);
        }
        // Updated before the commit, so the next call hides this fragment even while the
        // transaction is still pending.
        currentFragment = fragment;
        if (fragment.isAdded())
        {
            // Uses plain commit, which throws IllegalStateException if the activity has already
            // saved its state.
            transaction.show(fragment).commit();
        }
        else
        {
            transaction.add(containerId, fragment).show(fragment).commit();
        }

    }

    public static void noOp()
    {
    }

    /**
     * Finds the first fragment in the parent manager's getFragments() list with the same class as the
     * target, then calls popBackStack() once for each entry after it. The list is captured in the constructor.
     */
    static class BackStackPopper
    {
        /**
         * The fragment whose class is matched; a RootFragment is replaced by the fragment it
         * wraps.
         */
        private final Fragment fragment;
        private FragmentManager manager;
        /**
         * Snapshot of the parent manager's fragments, taken in the constructor; empty when no
         * manager is found.
         */
        private List fragments;

        public BackStackPopper(Fragment target)
        {
            if (target instanceof RootFragment)
            {
                target = ((RootFragment)target).getFragment();
            }

            this.fragment = target;

            if (target != null)
            {
                this.manager = com.zentalia.baseui.FragmentNavigator.findFragmentManager(target.getParentFragment());
                if (this.manager == null)
                {
                    this.fragments = Collections.emptyList();
                }
                else
                {
                    this.fragments = this.manager.getFragments();
                }

            }
        }

        private int indexOfMatch(Predicate<Fragment> predicate)
        {
            int size = ObjectUtils.sizeOf(this.fragments);

            for(int i = 0; i < size; ++i)
            {
                Fragment candidate = (Fragment)this.fragments.get(i);
                if (predicate.test(candidate))
                {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Uses isInstance, so a subclass of the target's class also matches.
         */
        private boolean isSameClass(Fragment candidate)
        {
            return this.fragment.getClass().isInstance(candidate);
        }


        /**
         * Example: fragments [A, B, C, D] with the match B at index 1 give 4 - 1 - 1 = 2 pops. No
         * match or an empty list gives -1, so no pops happen.
         */
        private int countAfterMatch(Predicate<Fragment> predicate) {
            int size = ObjectUtils.sizeOf(this.fragments);
            int index = this.indexOfMatch(predicate);
            return size != 0 && index != -1 ? size - index - 1 : -1;
        }

        public void popToMatch() {
            // Does nothing when the wrapped fragment is null, the manager was not found, or the
            // snapshot is empty.
            if (this.fragment != null && this.manager != null && !AppUtils2.isEmpty(this.fragments)) {

                int count = this.countAfterMatch(fragment -> isSameClass(fragment));

                for(int i = 0; i < count; ++i)
                {
                    this.manager.popBackStack();
                }
            }
        }

        public static void popBackToClassOf(Fragment fragment)
        {
            if (fragment != null)
            {
                (new BackStackPopper(fragment)).popToMatch();
            }
        }
    }

    /**
     * Typed get and put on a fragment's argument Bundle, with the type chosen from the runtime
     * class of the value.
     */
    abstract static class FragmentArgs
    {
        /**
         * The third argument picks the getter by its type and is also the result when it matches
         * none of the types, including null. A missing key yields the Bundle's own default (0,
         * false or null), not this value.
         */
        static Object readArgument(Fragment fragment, String key, Object value)
        {
            if (fragment.getArguments() == null)
            {
                return null;
            }
            else
            {
                Bundle arguments = fragment.getArguments();
                if (value instanceof Integer)
                {
                    value = arguments.getInt(key);
                }
                else if (value instanceof Float)
                {
                    value = arguments.getFloat(key);
                }
                else if (value instanceof Double)
                {
                    value = arguments.getDouble(key);
                }
                else if (value instanceof Boolean)
                {
                    value = arguments.getBoolean(key);
                }
                else if (value instanceof String)
                {
                    value = arguments.getString(key);
                }
                else if (value instanceof Serializable)
                {
                    value = arguments.getSerializable(key);
                }
                else if (value instanceof Parcelable)
                {
                    value = arguments.getParcelable(key);
                }

                return value;
            }
        }

        /**
         * Creates a Bundle when the fragment has none. A null value, or a type not listed, stores
         * nothing, but setArguments is still called. An object that is both Serializable and
         * Parcelable is stored as Serializable.
         */
        static void writeArgument(Fragment fragment, String key, Object value)
        {
            Bundle bundle;
            if (fragment.getArguments() == null)
            {
                bundle = new Bundle();
            }
            else
            {
                bundle = fragment.getArguments();
            }

            if (value instanceof Integer)
            {
                bundle.putInt(key, ((Integer)value).intValue());
            }
            else if (value instanceof Float)
            {
                bundle.putFloat(key, ((Float)value).floatValue());
            }
            else if (value instanceof Double)
            {
                bundle.putDouble(key, ((Double)value).doubleValue());
            }
            else if (value instanceof Boolean)
            {
                bundle.putBoolean(key, ((Boolean)value).booleanValue());
            }
            else if (value instanceof String)
            {
                bundle.putString(key, (String)value);
            }
            else if (value instanceof Serializable)
            {
                bundle.putSerializable(key, (Serializable)value);
            }
            else if (value instanceof Parcelable)
            {
                bundle.putParcelable(key, (Parcelable)value);
            }

            fragment.setArguments(bundle);
        }
    }
}

package com.zentalia.wiimu.common.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** Page helpers of the common activities: showing a fragment in a container, and the back key. */
object UiUtils {

    /** Shows the fragment in the container, on the back stack when asked. */
    @JvmStatic
    fun replaceFragment(fm: FragmentManager, fragment: Fragment, containerId: Int, addToBackStack: Boolean) {
        val transaction = fm.beginTransaction().replace(containerId, fragment, fragment.javaClass.name)
        if (addToBackStack) transaction.addToBackStack(fragment.javaClass.name)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Handles the back key of a page: the top fragment of the back stack is popped, or, with none,
     * the activity finishes. Returns whether the key was handled here.
     */
    @JvmStatic
    fun interceptBackPressed(activity: FragmentActivity): Boolean {
        val fm = activity.supportFragmentManager
        if (!fm.isStateSaved && fm.backStackEntryCount > 0) {
            fm.popBackStack()
            return true
        }
        activity.finish()
        return true
    }
}

package com.zentalia.wiimu.common.app.internal

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding

/** A page (activity or fragment) as its [PageDelegate] sees it: its binding, title, host and view models. */
interface PageContract<VB : ViewBinding> : DialogCallbacks<VB> {

    val pageTitle: String

    fun getActivity(): FragmentActivity?

    fun getContext(): Context

    fun useEventBus(): Boolean

    fun <VM : ViewModel> of(clazz: Class<VM>): VM
}

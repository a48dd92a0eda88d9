/*
 * A developer test page lets the user tick UPnP test tasks, start or stop them through the shared
 * TestUpnp instance, and read error messages in a scrolling log. onCreateView inflates the binding
 * once. onViewCreated then wires the header and the Start and Stop buttons. Start cancels whatever
 * is running, collects the ticked tasks in checkbox order and hands them to startTasks. Errors
 * come back through appendLog, which switches to the UI thread before touching the views.
 * Destroying the fragment cancels all tasks.
 */
package com.galsaza.view.pagesdevcenter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import app.statusbar.StatusBarUtils
import com.galsaza.databinding.FragTestUpnpBinding
import com.galsaza.service.TestUpnp
import config.ThemeColors

class FragTestUPNP : Fragment() {
    private var rootView: View? = null
    private var binding: FragTestUpnpBinding? = null
    private fun onBackClicked(v: View) {
        activity?.finish()
    }

    private fun onStartClicked(v: View) {
        // Running tasks are cancelled before the new batch starts, so repeated Start presses do
        // not stack batches on top of one another.
        TestUpnp.sIntance.cancelAll()
        startSelectedTests()
    }

    private fun onStopClicked(v: View) {
        //try to cancel all tests
        appendLog("\n============Stop===========\n \n ")
        TestUpnp.sIntance.cancelAll()
    }

    private fun onClearClicked(v: View) {
        binding?.tvMsg?.text = "      \n---------Clear---------\n \n "
    }

    private fun appendLog(msg: String) {
        // Task callbacks may arrive off the main thread, so view updates are posted to it. If the
        // fragment has no activity, the message is dropped.
        activity?.runOnUiThread { appendLogOnUi(msg) }
    }

    /**
     * trimIndent strips the shared indentation, so each message is followed by blank separator
     * lines. The scroll view then jumps to the bottom, keeping the newest entry visible.
     */
    private fun appendLogOnUi(msg: String) {
        if (binding?.tvMsg != null) {
            binding?.tvMsg?.append(
                """
                ${msg}
                
                
                """.trimIndent()
            )
        }
        binding?.scMsg?.fullScroll(ScrollView.FOCUS_DOWN)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun startSelectedTests() {
        appendLog("\n============Start===========\n \n ")
        // Tasks are added in checkbox order. If nothing is ticked, an empty list is still passed
        // to startTasks.
        val tasks = ArrayList<TestUpnp.TestTask>()
        if (binding?.cbDeviceinfo?.isChecked == true) {
            tasks.add(TestUpnp.TestTask.GetControlDeviceInfo)
        }
        if (binding?.cbStatusex?.isChecked == true) {
            tasks.add(TestUpnp.TestTask.GetStatusEx)
        }
        if (binding?.cbInfoex?.isChecked == true) {
            tasks.add(TestUpnp.TestTask.GetInfoEx)
        }
        if (binding?.cbUserinfo?.isChecked == true) {
            tasks.add(TestUpnp.TestTask.GetUserInfo)
        }
        if (binding?.cbCurrentqueue?.isChecked == true) {
            tasks.add(TestUpnp.TestTask.GetCurrentQueue)
        }
        TestUpnp.sIntance.startTasks(tasks, object : TestUpnp.TaskListener {
            override fun onSuccess(msg: String) {
                // Successful results are not logged
            }

            // Only errors reach the log.
            override fun onError(errormsg: String) {
                appendLog(errormsg)
            }
        })
    }


    /**
     * Relies on the binding created in onCreateView, which runs before onViewCreated calls this.
     */
    fun initView() {
        binding?.vheader?.vheader?.setBackgroundColor(Color.TRANSPARENT)
        binding?.vheader?.vback?.setOnClickListener { onBackClicked(it) }
        binding?.vheader?.vtitle?.setTextColor(ThemeColors.titleTextColor)
        binding?.vheader?.vtitle?.text = "Test"

        binding?.btnStart?.setOnClickListener { onStartClicked(it) }
        binding?.btnStop?.setOnClickListener { onStopClicked(it) }
        binding?.tvMsg?.setTextColor(ThemeColors.titleTextColor)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Tasks are cancelled here so they stop when the page goes away.
        TestUpnp.sIntance.cancelAll()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated only once per fragment instance. A later onCreateView returns the
        // same view and binding, so checkbox states and log text are kept. Status bar padding is
        // applied on every call.
        if (rootView == null) {
            binding = FragTestUpnpBinding.inflate(inflater)
            rootView = binding?.root
        }
        StatusBarUtils.setStatusBarPadding(rootView, true)
        return rootView
    }
}

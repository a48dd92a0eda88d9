/*
 * Builds a form for adding a shared SMB folder. The user types server\folder, an optional user
 * name and password, or picks a host from a dialog, and the entries go to
 * SambaHelper.connectServer. The add button and the editor action on the password field both run
 * doAddFolder, which splits and checks the server field before discoverSmbServer starts the
 * connection. On success the connected FolderPathItem is posted on the default EventBus as a
 * SambaFolderHolder and the elapsed time is reported. On failure a toast is shown and the error is
 * reported with its elapsed time.
 */
package com.galsaza.view.pagesmsccontent.mymusic.samba.ui.fragment

import app.setup.ViewAdapter
import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import callback.LoadingCallback
import callback.ResultCallback
import com.zentalia.wiimu.common.app.XFragment
import com.zentalia.wiimu.common.support.smb.model.SMBHostEntity
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.KeyboardUtils
import com.galsaza.app.WAApplication
import com.galsaza.databinding.FragmentNasSmbAddSharedFolderBinding
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaFolderHolder
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SambaHelper
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.dialog.AvailableHostDialog
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import smbshare.FolderPathItem
import utils.AppUtils2

class AddSharedFolderFragment : XFragment<FragmentNasSmbAddSharedFolderBinding>(),
    TextView.OnEditorActionListener,
    ViewAdapter {

    companion object {

        /**
         * Replaces the given fragment with a new instance through HomeMusicClient; no arguments
         * are passed, so every field is filled in on screen.
         */
        fun launch(from: Fragment) {
            HomeMusicClient.replaceFragment(
                from,
                AddSharedFolderFragment()
            )
        }
    }

    /**
     * contentContainer is the root handed to ViewAdapter, the same view whose click hides the
     * keyboard.
     */
    override fun getAdaptRootView(): View {
        return viewBinding.contentContainer
    }

    override fun onInitView(viewBinding: FragmentNasSmbAddSharedFolderBinding) {
        fullscreen()

        val strings = SambaHelper.SambaStrings
        initTitleBar(strings.addSharedFolderTitle)
            .setBackListener {
                FragmentNavigator.popToPrevious(this@AddSharedFolderFragment)
            }

        // The indicator is also hidden in onStart, and onStop shows it again.
        HomeMusicClient.setIndicatorVisible(this@AddSharedFolderFragment, false)

        viewBinding.tips.setText(strings.serverNameHelp)
        // Give the view a moment before focusing the input and opening the keyboard
        launchGlobal {
            delay(200L)
            // The empty string clears the server field, puts the cursor at position 0 and opens
            // the keyboard on it.
            setInputServiceName("")
        }
    }

    override fun onInitListener(viewBinding: FragmentNasSmbAddSharedFolderBinding) {
        if (WAApplication.useFileLogger) {
            // The host-picker button is wired only when WAApplication.useFileLogger is true. A
            // picked host goes to doAvailableHostSuccess, and a dialog failure goes to the same
            // toast-and-log path as a failed connection.
            titleBar.setSearchListener {
                AvailableHostDialog.show(context, object : ResultCallback<SMBHostEntity> {
                    override fun onSuccess(data: SMBHostEntity) {
                        doAvailableHostSuccess(data)
                    }

                    override fun onFailure(failure: Throwable) {
                        doFailure(failure)
                    }
                })
            }
        }

        viewBinding.addFolder.setOnClickListener {
            doAddFolder()
        }

        // All three fields share onEditorAction, which moves focus from server to user to password
        // and then submits.
        viewBinding.inputServiceName.setOnEditorActionListener(this@AddSharedFolderFragment)
        viewBinding.inputUserName.setOnEditorActionListener(this@AddSharedFolderFragment)
        viewBinding.inputPassword.keyInput.setOnEditorActionListener(this@AddSharedFolderFragment)

        viewBinding.contentContainer.setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
        }
    }

    private fun discoverSmbServer(
        serviceName: String,
        folderName: String,
        user: String,
        password: String
    ) {
        // Captured before connecting, so both the success and failure reports carry the elapsed
        // milliseconds.
        val startTime = System.currentTimeMillis()

        val smbHost =
            FolderPathItem(
                serviceName,
                folderName,
                user,
                password
            )

        val loadingView = loadingView
        SambaHelper.connectServer(
            smbHost,
            object : LoadingCallback<FolderPathItem>(loadingView) {
                override fun onSuccess(data: FolderPathItem) {
                    // Subscribers to SambaFolderHolder receive the connected folder; this fragment
                    // does not leave the screen itself here.
                    EventBus.getDefault().post(SambaFolderHolder(data))
                    SambaHelper.reportSuccess(System.currentTimeMillis() - startTime)
                }

                override fun onFailure(failure: Throwable) {
                    doFailure(failure)

                    val endTime = System.currentTimeMillis()
                    SambaHelper.reportError(endTime - startTime, failure)
                }
            })
    }

    /*
     * actions listeners
     */

    private fun doAddFolder() {
        KeyboardUtils.hideKeyboard(activity)

        val serverFolder = getServerAndFolder()
        val serverName = serverFolder.first
        val folderName = serverFolder.second
        // An input such as "nas" with no backslash gives an empty folder and hits the second
        // toast. Focus returns to the server field in both cases because the folder is typed there
        // too.
        if (AppUtils2.isEmpty(serverName)) {
            AppUtils2.showToast("Server Name can't be empty!")
            viewBinding.inputServiceName.requestFocus()
        } else if (AppUtils2.isEmpty(folderName)) {
            AppUtils2.showToast("Folder can't be empty!")
            viewBinding.inputServiceName.requestFocus()
        } else {
            val user = viewBinding.inputUserName.text.toString()
            // The password is read through keyword() on the password widget rather than from
            // keyInput's text directly.
            val password = viewBinding.inputPassword.keyword()
            discoverSmbServer(serverName, folderName, user, password)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun doAvailableHostSuccess(data: SMBHostEntity) {
        // A connectable host is connected at once with its stored values. folderName is asserted
        // non-null with !!, so a null value throws here.
        if (data.connectable()) {
            val serverName = data.name
            val folderName = data.folderName
            val user = data.userName
            val password = data.password
            discoverSmbServer(serverName, folderName!!, user, password)
        } else {
            // Otherwise the form is filled from the host so the user can complete it and submit
            // through doAddFolder.
            setInputServiceName(data.getFolderPath())
            viewBinding.inputUserName.setText(data.userName)
            viewBinding.inputPassword.keyInput.setText(data.password)
        }
    }

    private fun doFailure(e: Throwable) {
        AppUtils2.showToast(SambaHelper.getErrorMessage(e))

        AppUtils2.log("failure: ${e.message}")
    }

    /*
     * others
     */

    // The input has the form server\folder
    private fun getServerAndFolder(): Pair<String, String> {
        val inputArg = viewBinding.inputServiceName.text.toString()
        val url = SambaHelper.stripServerPrefix(inputArg)
        // Returning two empty strings makes doAddFolder reject the input at the server-name check.
        if (AppUtils2.isEmpty(url)) return "" to ""

        // The literal "\\" is a single backslash, and split treats it as plain text. For example,
        // "nas\music\rock" gives nas to music, and segments after the folder are dropped.
        val urlPart = url.split("\\")
        return urlPart[0] to (if (urlPart.size >= 2) urlPart[1] else "")
    }

    /**
     * Set the service name and set cursor at end with focus
     */
    private fun setInputServiceName(serviceName: String) {
        viewBinding.inputServiceName.setText(serviceName)
        viewBinding.inputServiceName.requestFocus()
        viewBinding.inputServiceName.setSelection(serviceName.length)
        KeyboardUtils.showKeyboard(viewBinding.inputServiceName)
    }

    /**
     * Returning true consumes the action; any other action or view returns false and keeps the
     * default behaviour.
     */
    override fun onEditorAction(
        inputView: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        if (inputView == viewBinding.inputServiceName) {
            if (isAcceptEventAction(actionId)) {
                viewBinding.inputUserName.requestFocus()
                return true
            }
        } else if (inputView == viewBinding.inputUserName) {
            if (isAcceptEventAction(actionId)) {
                viewBinding.inputPassword.requestFocus()
                return true
            }
        } else if (inputView == viewBinding.inputPassword.keyInput) {
            if (isAcceptEventAction(actionId)) {
                doAddFolder()
                return true
            }
        }
        return false
    }

    /**
     * IME_NULL is the action id delivered for a hardware Enter key, so Enter works like Next or
     * Done.
     */
    private fun isAcceptEventAction(actionId: Int): Boolean {
        return actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
    }

    override fun onStart() {
        super.onStart()
        HomeMusicClient.setIndicatorVisible(this@AddSharedFolderFragment, false)
    }

    /**
     * Restores the indicator hidden in onInitView and onStart once the fragment is no longer
     * visible.
     */
    override fun onStop() {
        super.onStop()
        HomeMusicClient.setIndicatorVisible(this@AddSharedFolderFragment, true)
    }
}

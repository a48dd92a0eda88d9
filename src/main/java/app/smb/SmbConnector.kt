package app.smb

import com.hierynomus.smbj.SMBClient
import com.hierynomus.smbj.auth.AuthenticationContext
import com.hierynomus.smbj.share.DiskShare
import utils.AppUtils2

class SmbConnector(private val ip: String, private val folderName: String, private val userName: String, private val password: String) {
    /**
     * The connection is opened when the object is constructed, so every connect() attempt reuses
     * this one connection.
     */
    private val connection = SMBClient().connect(ip)

    /** Login names tried, with an empty password, on servers that allow guest access. */
    private val anonymousUserNames = listOf("guest", "anonymous", "")

    /**
     * Picks a strategy from the credentials. A user with a password gets one attempt and any error
     * propagates. A user without a password is tried with an empty password first. With no user,
     * only anonymous names are tried. Returns the share and the user name that succeeded.
     */
    fun connect():Pair<DiskShare?,String> {
        return when {
            AppUtils2.isNotEmpty(userName) && AppUtils2.isNotEmpty(password) -> {
                tryConnect(folderName, userName, password)
            }
            AppUtils2.isNotEmpty(userName) && AppUtils2.isEmpty(password) -> {
                connectWithRetry(folderName, userName)
            }
            else -> {
                connectWithFallback(folderName)
            }
        }
    }

    // Tries each anonymous user name with an empty password; on failure throws the given error, else the last one
    private fun connectWithFallback(s: String, fail: Throwable? = null): Pair<DiskShare?,String> {
        var ex: Throwable = Throwable("ConnectAnonymous Failure")
        var result: Pair<DiskShare?,String>? = null
        for (s1 in anonymousUserNames) {
            try {
                result = tryConnect(s, s1, "")
                break
            }catch (e:Throwable) {
                ex = e
            }
        }
        // If anonymousUserNames is empty, this throws fail, or else the placeholder
        // "ConnectAnonymous Failure".
        return result ?: throw (fail ?: ex)
    }

    private fun connectWithRetry(s: String, userName: String): Pair<DiskShare?,String> {
        return try {
            tryConnect(s, userName, "")
        }catch (e:Throwable) {
            // Passes the named user's error so that it, not the last anonymous error, is thrown
            // when every fallback fails.
            connectWithFallback(s, e)
        }
    }

    private fun tryConnect(s: String, userName: String, password: String):Pair<DiskShare?,String> {
        val password_=password.toCharArray()
        val ctx= AuthenticationContext(userName, password_,"")
        val session= connection.authenticate(ctx)
        val share= session.connectShare(s)
        // A share that is not a DiskShare yields null in the pair instead of an error.
        val treeConnect:DiskShare? = share as? DiskShare
        return Pair(treeConnect,userName)
    }
}

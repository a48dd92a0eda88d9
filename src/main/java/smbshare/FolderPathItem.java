package smbshare;

import com.hierynomus.smbj.share.DiskShare;
import com.zentalia.wiimu.common.support.smb.SmbHelper;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;

/**
 * A shared folder on an SMB server that the user added as a music source: the server, the share
 * and the login. Stored as JSON; the open share (client) lives only while connected.
 */
public class FolderPathItem {
    private final String serverName;
    private final String shareName;
    private final String userName;
    private final String password;
    private boolean enabled = true;
    private transient DiskShare client;
    private transient String ipcPath;

    public FolderPathItem(String serverName, String shareName, String userName, String password) {
        this.serverName = serverName;
        this.shareName = shareName;
        this.userName = userName;
        this.password = password;
    }

    /** The key of the folder: \\server\share. */
    public String getSharedFolderPath() {
        return "\\\\" + serverName + "\\" + shareName;
    }

    public String getPath() {
        return getSharedFolderPath();
    }

    /** The server's host, resolved to its address when asked and resolvable. */
    public String getServerUrl(boolean resolve) {
        if (resolve) {
            String address = SmbHelper.INSTANCE.resolveHostAddress(serverName);
            if (address != null && !address.isEmpty()) {
                return address;
            }
        }
        return serverName;
    }

    /** The base of the play URLs of the files under this folder. */
    public String getServerUrl() {
        return "smb://" + serverName;
    }

    /** The folder as a server, for the lists and bookmarks of its files. */
    public NasServer source() {
        return NasServer.createForSamba(getSharedFolderPath());
    }

    public String getName() {
        return shareName;
    }

    public String getShareName() {
        return shareName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /** The share opened by the last login, or null. */
    public Object getRootPath() {
        return client;
    }

    public void setRootPath(Object rootPath) {
        this.client = rootPath instanceof DiskShare ? (DiskShare) rootPath : null;
    }

    /** The user name the last login succeeded with. */
    public void setIpcPath(Object ipcPath) {
        this.ipcPath = ipcPath == null ? null : ipcPath.toString();
    }

    public DiskShare getClient() {
        return client;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDiscoveryDisabled() {
        return !enabled;
    }
}

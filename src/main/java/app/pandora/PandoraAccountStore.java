/*
 * Keeps one saved account and a remember flag in preferences under the keys "pandora_account" and
 * "pandora_account_remember", and keeps device user info in memory only, in a static field. Every
 * preference read or write uses the context of PandoraAccountManager.INSTANCE, which must be ready
 * before any call. saveAccount stores the account as JSON with no encryption step of its own,
 * while loadAccount decrypts the password with the manager's key when reading it back. The three
 * save methods synchronize on the class; the reads, removeSavedAccount and clearUserInfo do not.
 */
package app.pandora;

import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmdpkit.utils.SortPrefs;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmspandora.bean.PandoraUserInfo;

public abstract class PandoraAccountStore {
    /**
     * Held only in memory, so it is gone after a process restart; only saveUserInfo sets it and
     * clearUserInfo nulls it.
     */
    private static PandoraUserInfo userInfo;

    public static void removeSavedAccount() {
        SortPrefs.remove(PandoraAccountManager.INSTANCE.getContext(), "pandora_account");
    }

    public static void clearUserInfo() {
        userInfo = null;
    }

    public static LPAccount loadAccount() {
        PandoraAccountManager mgr = PandoraAccountManager.INSTANCE;
        String accountJson = SortPrefs.getString(mgr.getContext(), "pandora_account");
        LPAccount account = JsonUtils.fromJson(accountJson, LPAccount.class);
        if (account != null) {
            // the stored password is kept encrypted
            account.setUserPassword(ToastUtils2.decrypt(mgr.getKey(), account.getUserPassword()));
        }
        return account;
    }

    public static boolean isAccountRemembered() {
        PandoraAccountManager mgr = PandoraAccountManager.INSTANCE;
        return SortPrefs.getBoolean(mgr.getContext(), "pandora_account_remember");
    }

    public static PandoraUserInfo getUserInfo() {
        return userInfo;
    }

    synchronized public static void saveAccount(LPAccount account) {
        String jsonStr = JsonUtils.toJson(account);
        LogUtils.log("MUZO-UI", "savePandoraAccount");
        PandoraAccountManager mgr = PandoraAccountManager.INSTANCE;
        SortPrefs.putString(mgr.getContext(), "pandora_account", jsonStr);
    }

    synchronized public static void saveAccountRemember(boolean isRemember) {
        LogUtils.log("MUZO-UI", "savePandoraAccountRemember = " + isRemember);
        PandoraAccountManager mgr = PandoraAccountManager.INSTANCE;
        SortPrefs.putBoolean(mgr.getContext(), "pandora_account_remember", isRemember);
    }

    synchronized public static void saveUserInfo(PandoraUserInfo userInfoFromDevice) {
        LogUtils.log("MUZO-UI", "saveUserInfoFromDevice = " + JsonUtils.toJson(userInfoFromDevice));
        // A null argument is only logged, so the user info saved earlier stays; clearUserInfo is
        // the way to reset it.
        if (userInfoFromDevice == null) {
            LogUtils.log("MUZO-UI", "saveUserInfoFromDevice = null");
        } else {
            userInfo = userInfoFromDevice;
        }
    }
}

package account;

import com.galsaza.model.deezer.DeezerUserInfoItem;

/**
 * The Deezer user the current speaker is logged in with (name, message and the URL of the user's
 * home list), as the speaker last reported it; null when logged out or not yet asked.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private DeezerUserInfoItem userInfo;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized DeezerUserInfoItem getUserInfo() {
        return userInfo;
    }

    public synchronized void setUserInfo(DeezerUserInfoItem userInfo) {
        this.userInfo = userInfo;
    }

    public DeezerUserInfoItem getCurrentUser() {
        return getUserInfo();
    }

    public DeezerUserInfoItem getUser() {
        return getUserInfo();
    }

    public DeezerUserInfoItem getDeezerUserInfo() {
        return getUserInfo();
    }

    public void setDeezerUserInfo(DeezerUserInfoItem userInfo) {
        setUserInfo(userInfo);
    }

    public void saveUserInfo(DeezerUserInfoItem userInfo) {
        setUserInfo(userInfo);
    }

    public void saveUser(DeezerUserInfoItem userInfo) {
        setUserInfo(userInfo);
    }
}

package alexa;

import com.galsaza.model.amazon.AmazonLoginInfo;
import com.zentalia.lpmdpkit.bean.LPAccount;

/** The Alexa account of the current speaker, as its last login-state reply gave it. */
public final class AlexaAccountManager {
    private static final LPAccount account = new LPAccount();

    static {
        account.setSource("ALEXA");
    }

    private AlexaAccountManager() {
    }

    public static LPAccount getAccount() {
        return account;
    }

    /** Signed in: the reply's access token; signed out: none. */
    static void update(AmazonLoginInfo info) {
        account.setToken(AlexaAccountService.isLoggedIn(info) ? info.access_token : "");
    }
}

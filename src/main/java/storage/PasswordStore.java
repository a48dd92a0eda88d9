package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Wi-Fi passwords the user typed, by SSID, kept in the app's private preferences so the
 * set-up pages can fill them in next time. An empty password forgets the network.
 */
public class PasswordStore {

    private final SharedPreferences prefs;

    public PasswordStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("wifi_passwords", Context.MODE_PRIVATE);
    }

    /** The saved password, or "" when none is saved. */
    public String getPassword(String ssid) {
        return ssid == null ? "" : prefs.getString(ssid, "");
    }

    public void savePassword(String ssid, String password) {
        if (ssid == null) {
            return;
        }
        if (password == null || password.isEmpty()) {
            prefs.edit().remove(ssid).apply();
        } else {
            prefs.edit().putString(ssid, password).apply();
        }
    }

    public void save(String ssid, String password) {
        savePassword(ssid, password);
    }
}

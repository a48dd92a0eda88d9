/*
 * Persists whether the privacy policy has been agreed to, under "has_agree" in the
 * "privacy_policy_status" file; it reads false until savePrivacyPolicyStatus(true) is called.
 */
package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class PrivacyPolicyStatus implements Serializable {

    public static void savePrivacyPolicyStatus(boolean isAgree) {
        PrivacyPolicyPrefs.setAgreed(isAgree);
    }

    public static boolean getPrivacyPolicyStatus() {
        return PrivacyPolicyPrefs.hasAgreed();
    }

    private abstract static class PrivacyPolicyPrefs {
        static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("privacy_policy_status", Context.MODE_PRIVATE);

        public static void setAgreed(boolean isAgree) {
            Editor editor = preferences.edit();
            editor.putBoolean("has_agree", isAgree);
            // commit writes before returning, so the agreement survives a process exit right after
            // the call.
            editor.commit();
        }

        public static boolean hasAgreed() {
            return preferences.getBoolean("has_agree", false);
        }
    }
}

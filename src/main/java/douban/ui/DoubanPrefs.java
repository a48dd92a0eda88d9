/*
 * Keeps the Douban login in static fields and persists it to a private SharedPreferences file as
 * one delimited string. saveCredentials updates both memory and storage. clearCredentials resets
 * only the fields, and loadCredentials reads storage without touching them.
 */
package douban.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * 应用数据存储
 *
 */
public abstract class DoubanPrefs {
	public static String account = "";
	public static String password = "";

	/**
	 * 清空数据
	 */
	public static void clearCredentials() {
		account = "";
		password = "";
	}

	/**
	 * 加载数据
	 */
	public static String[] loadCredentials() {
		return PrefsStore.readCredentials();
	}

	public static void saveCredentials(String acct, String pwd) {
		account = acct;
		password = pwd;
		PrefsStore.writeCredentials(acct, pwd);
	}

	private static abstract class PrefsStore {
		static final android.content.SharedPreferences prefs;

		static {
			prefs = WAApplication.instance.getSharedPreferences("douban_shared", Context.MODE_PRIVATE);
		}

		public static String[] readCredentials() {
			String pref = prefs.getString("#EXT_ASSERT#", null);
			if (pref == null) {
				return new String[]{"", ""};
			}
			// The stored value ends with the separator, and split drops trailing empty strings. So
			// "a", "b" comes back as two parts, and an empty password gives one.
			return pref.split("#EXT_ASSERT#");
		}

		public static void writeCredentials(String acct, String pwd) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("#EXT_ASSERT#", acct + "#EXT_ASSERT#" + pwd + "#EXT_ASSERT#");
			editor.commit();
		}

	}
}

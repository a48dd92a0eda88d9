/*
 * Fills the static flags in AppConfig with fixed defaults for the app. applyDefaults first assigns
 * a long list of values, then runs helper methods that switch selected flags off or on. It then
 * adjusts flags for the Android version and the stored debug-mode preference. Because later steps
 * overwrite earlier ones, the call order inside applyDefaults decides the final values.
 */
package config;

import android.text.TextUtils;

import com.galsaza.action.LocalSharedPreferenceUtil;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;

public abstract class DefaultSettings {
	public static void noOpPlaceholder() {
	}

	private static void disablePrimaryFlag() {
		// The literal is non-empty, so the guarded assignment runs on every call; the same holds
		// for the other helpers that test a literal.
		if (!TextUtils.isEmpty("false")) {
			if (!TextUtils.isEmpty("false")) {
				AppConfig.optionp0 = false;
			}
		}
	}

	/**
	 * Which flags are cleared depends on the earlier state of optionZ1 and optiona2. If Z1 is set
	 * it clears D0; otherwise, if a2 is set it clears E0 and C0; otherwise it clears only C0.
	 * Because it runs after the defaults, it can turn off the E0 set there.
	 */
	public static void disableDualMode() {
		if (!TextUtils.isEmpty("false")) {
			if (!TextUtils.isEmpty("false")) {
				if (AppConfig.optionZ1) {
					AppConfig.optionD0 = false;
				} else if (AppConfig.optiona2) {
					AppConfig.optionE0 = false;
					AppConfig.optionC0 = false;
				} else {
					AppConfig.optionC0 = false;
				}
			}
		}
	}

	public static void disableSecondaryFlag() {
		if (!TextUtils.isEmpty("false")) {
			if (!TextUtils.isEmpty("false")) {
				AppConfig.optionq1 = false;
			}
		}
	}

	private static void noOpSecondary() {
	}

	public static void disableMainFlag() {
		if (!TextUtils.isEmpty("false")) {
			if (!TextUtils.isEmpty("false")) {
				AppConfig.optionO0 = false;
			}
		}
	}

	private static final void disableE2Flag() {
		if (!TextUtils.isEmpty("false")) {
			if (!TextUtils.isEmpty("false")) {
				AppConfig.optionE2 = false;
			}
		}
	}

	public static void noOpTertiary() {
	}

	private static final void applyFirmwareFlags() {
		if (!TextUtils.isEmpty("false")) {
			TextUtils.isEmpty("false");
		}
	}

	private static void disableT1() {
		if (TextUtils.isEmpty("MODE1")) {
			return;
		}
		AppConfig.optiont1 = false;
	}

	private static void disableT0() {
		if (TextUtils.isEmpty("false")) {
			return;
		}
		AppConfig.optiont0 = false;
	}

	private static void disableU0() {
		if (TextUtils.isEmpty("false")) {
			return;
		}
		AppConfig.optionu0 = false;
	}

	/**
	 * Only ever sets optionr1 on; without the speaker list file the flag keeps its earlier value.
	 */
	private static void enableSpeakerList() {
		if (ProductInfo.hasSpeakerListFile()) {
			AppConfig.optionr1 = true;
		}

	}

	public static void applyDefaults() {
		applyFirmwareFlags();
		disableE2Flag();
		AppConfig.optioni = true;
		AppConfig.optionH = false;
		AppConfig.optionO = true;
		AppConfig.optiond0 = false;
		AppConfig.optionT = true;
		AppConfig.optione = true;
		AppConfig.optiong0 = true;
		AppConfig.optiona0 = true;
		AppConfig.optionc0 = true;
		AppConfig.optiony1 = true;
		AppConfig.optionA0 = true;
		AppConfig.optionQ1 = true;
		AppConfig.optionP1 = true;
		AppConfig.optionh1 = true;
		AppConfig.optionb2 = false;
		AppConfig.optionl2 = false;
		AppConfig.optionm2 = false;
		AppConfig.optionJ0 = true;
		AppConfig.optionp2 = true;
		AppConfig.optionD2 = true;
		AppConfig.optionZ2 = true;
		AppConfig.optionU2 = true;
		AppConfig.optionx1 = true;
		AppConfig.optionz = true;
		AppConfig.optionw2 = true;
		AppConfig.optionr3 = true;
		AppConfig.optionA2 = false;
		AppConfig.optione2 = true;
		AppConfig.scaleFactor = 3.125F;
		// optionw2 and optionq2 are assigned true just above, so both blocks run on every call,
		// and optionE2 ends true.
		if (AppConfig.optionw2) {
			AppConfig.optioni2 = true;
			AppConfig.optionr1 = true;
			AppConfig.optionE0 = true;
			AppConfig.optionv1 = true;
			AppConfig.optionx2 = true;
			AppConfig.optionr2 = true;
			AppConfig.optiony2 = true;
			AppConfig.optionB2 = true;
			AppConfig.optionY2 = true;
			AppConfig.optionW2 = true;
			AppConfig.optionq2 = true;
			AppConfig.optiond3 = true;
			if (AppConfig.optionq2) {
				AppConfig.optionE2 = false;
				AppConfig.optionV = true;
				AppConfig.optionY = true;
				AppConfig.optionW = true;
				AppConfig.options2 = true;
				AppConfig.optiont2 = true;
				AppConfig.optionF2 = true;
				AppConfig.optionG2 = true;
				AppConfig.optionE2 = true;
			}
		}

		noOpPlaceholder();
		noOpSecondary();
		disableDualMode();
		disableSecondaryFlag();
		enableSpeakerList();
		noOpTertiary();
		disablePrimaryFlag();
		disableT1();
		disableT0();
		disableU0();
		disableMainFlag();
		// On Android R, optionF1 is the inverse of optionG1, so G1 true gives F1 false; on other
		// versions both are cleared. Either branch overrides the optiony1 set earlier.
		if (AndroidVersion.instance.isAndroidR()) {
			AppConfig.optiony1 = false;
			AppConfig.optionz1 = false;
			if (AppConfig.optionG1) {
				AppConfig.optionF1 = false;
			} else {
				AppConfig.optionF1 = true;
			}
		} else {
			AppConfig.optiony1 = true;
			AppConfig.optionz1 = true;
			AppConfig.optionG1 = false;
			AppConfig.optionF1 = false;
		}

		// optionS3 is only ever cleared here, and only when it is already set and the debug-mode
		// preference is on.
		if (AppConfig.optionS3) {
			boolean isDebugMode = LocalSharedPreferenceUtil.DebugModePrefs.isDebugMode();
			if (isDebugMode) {
				AppConfig.optionS3 = false;
			}
		}

	}
}

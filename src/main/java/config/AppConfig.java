package config;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * Global flag store: every member is static and mutable, and the abstract class is never
 * instantiated. The values here are only the starting state. DefaultSettings.applyDefaults
 * reassigns many of them, so a flag's effective value is whatever was written last.
 */
public abstract class AppConfig {
	/**
	 * Raw-typed map shared by the whole process. Keys and values are untyped, so readers must cast
	 * what they get back.
	 */
	public static Map cache = new HashMap();

	/**
	 * This and the next flag have no initializer, so they start false by Java's default for static
	 * booleans.
	 */
	public static boolean optiona;

	public static boolean optionb;

	public static boolean optiond = false;

	public static boolean optione = true;

	public static boolean optionf = false;
	public static boolean optiong = false;
	public static boolean optionh = false;
	public static boolean optioni = false;
	public static boolean optionj = false;
	public static boolean optionk = false;
	public static boolean optionl = false;
	public static boolean optionm = false;
	public static boolean optionn = false;
	public static boolean optiono = false;
	public static boolean optionp = false;
	public static boolean optionq = false;
	public static boolean optionr = false;
	public static boolean options = false;
	public static boolean optiont = false;
	public static boolean optionu = false;
	public static boolean optionv = false;
	public static boolean optionw = false;
	public static boolean optionx = true;
	public static boolean optiony = false;
	public static boolean optionz = true;
	public static boolean optionA = false;
	public static boolean optionB = true;
	public static boolean optionC = false;
	public static boolean optionD = false;
	public static boolean optionE = false;
	public static boolean optionF = false;
	public static boolean optionG = false;
	/**
	 * Starts true here, but applyDefaults sets it to false.
	 */
	public static boolean optionH = true;
	public static boolean optionI = true;
	public static boolean optionJ = false;
	public static boolean optionK = false;
	public static boolean optionL = false;
	public static boolean optionM = false;
	public static boolean optionN = false;
	public static boolean optionO = true;
	public static boolean optionP = true;
	public static boolean optionQ = true;
	public static boolean optionR = true;
	public static boolean optionS = true;
	public static boolean optionT = false;
	public static boolean optionU = false;
	public static boolean optionV = false;
	public static boolean optionW = true;
	public static boolean optionX = false;
	public static boolean optionY = true;
	public static boolean optionZ = true;
	public static boolean optiona0 = false;
	public static boolean optionb0 = false;
	public static boolean optionc0 = false;
	/**
	 * Starts true here, but applyDefaults sets it to false.
	 */
	public static boolean optiond0 = true;
	public static boolean optione0 = false;
	public static boolean optionf0 = true;
	public static boolean optiong0 = true;
	public static boolean optionh0 = true;
	public static boolean optioni0 = true;
	public static boolean optionj0 = true;
	public static boolean optionk0 = false;
	public static boolean optionl0 = false;
	public static boolean optionm0 = false;
	public static boolean optionn0 = false;
	public static boolean optiono0 = false;
	public static boolean optionp0 = false;
	public static boolean optionq0 = true;
	public static boolean optionr0 = true;
	public static boolean options0 = false;
	public static boolean optiont0 = false;
	public static boolean optionu0 = true;
	public static boolean optionv0 = false;
	public static boolean optionw0 = false;
	public static boolean optionx0 = false;
	public static boolean optiony0 = false;
	public static boolean optionz0 = true;
	public static boolean optionA0 = false;
	public static boolean optionB0 = true;
	public static boolean optionC0 = false;
	public static boolean optionD0 = false;
	public static boolean optionE0 = false;
	public static boolean optionF0 = false;
	public static boolean optionG0 = false;
	public static boolean optionH0 = false;
	public static boolean optionI0 = false;
	public static boolean optionJ0 = false;
	public static boolean optionK0 = false;
	public static boolean optionL0 = false;
	public static boolean optionM0 = true;
	public static boolean optionN0 = false;
	public static boolean optionO0 = true;
	public static boolean optionP0 = false;
	public static boolean optionQ0 = false;
	public static boolean optionR0 = true;
	public static boolean optionS0 = false;
	public static boolean optionT0 = false;
	public static boolean optionU0 = false;
	public static boolean optionV0 = false;
	public static boolean optionW0 = false;
	public static boolean optionX0 = false;
	public static boolean optionY0 = true;
	public static boolean optionZ0 = false;
	public static boolean optiona1 = false;
	public static boolean optionb1 = true;
	public static boolean optionc1 = true;
	public static boolean optiond1 = false;
	public static boolean optione1 = false;
	public static boolean optionf1 = true;
	public static boolean optiong1 = false;
	public static boolean optionh1 = true;
	/**
	 * Final and assigned only in the static block at the end of the class. It is the external
	 * storage root with "/wm" appended, read once when AppConfig is first loaded, not on each
	 * access.
	 */
	public static final String wmDirectory;

	/**
	 * One of the few int entries among the booleans. Code reading it expects an int.
	 */
	public static int optionj1 = 13;
	public static boolean optionk1 = false;
	public static boolean optionl1 = false;
	public static boolean optionm1 = false;
	public static boolean optionn1 = true;
	public static int optiono1 = 2;
	public static boolean optionp1 = true;
	public static boolean optionq1 = false;
	public static boolean optionr1 = false;
	public static boolean options1 = false;
	public static boolean optiont1 = false;
	public static boolean optionu1 = false;
	public static boolean optionv1 = false;
	public static boolean optionw1 = false;
	public static boolean optionx1 = false;
	/**
	 * applyDefaults always reassigns this, optionz1, optionG1 and optionF1 based on the Android
	 * version. These initializers do not survive that call.
	 */
	public static boolean optiony1 = true;
	public static boolean optionz1 = true;
	public static boolean optionA1 = true;
	public static boolean optionB1 = false;
	public static boolean optionC1 = true;
	public static boolean optionD1 = true;
	public static boolean optionE1 = true;
	public static boolean optionF1 = false;
	/**
	 * On Android R, applyDefaults keeps this value and derives optionF1 from it: true here gives
	 * optionF1 false. On other versions it is cleared.
	 */
	public static boolean optionG1 = true;
	public static boolean optionH1 = false;
	public static boolean optionI1 = false;
	public static boolean optionJ1 = false;
	public static boolean optionK1 = false;
	public static boolean optionL1 = false;
	public static boolean optionM1 = false;
	/**
	 * Has no initializer. The static block sets this and optionO1 to false after every field
	 * initializer above has run.
	 */
	public static boolean optionN1;
	public static boolean optionO1;
	public static boolean optionP1 = true;
	public static boolean optionQ1 = true;
	public static boolean optionR1 = false;
	public static boolean optionS1 = false;
	public static boolean optionT1 = false;
	public static boolean optionU1 = false;
	public static boolean optionV1 = false;
	public static boolean optionW1 = false;
	public static boolean optionX1 = true;
	public static boolean optionY1 = false;
	public static boolean optionZ1 = false;
	public static boolean optiona2 = false;
	public static boolean optionb2 = false;
	public static boolean optionc2 = false;
	public static boolean optiond2 = false;

	/**
	 * Starts false here, but applyDefaults sets it to true.
	 */
	public static boolean optione2 = false;
	public static boolean optionf2 = false;
	public static boolean optiong2 = true;
	public static boolean optionh2 = false;
	public static boolean optioni2 = false;
	public static boolean optionj2 = false;
	public static boolean optionk2 = false;
	public static boolean optionl2 = false;
	public static boolean optionm2 = false;
	public static boolean optionn2 = false;
	public static boolean optiono2 = false;
	public static boolean optionp2 = false;
	/**
	 * applyDefaults sets this true whenever optionw2 is true, which turns on the nested group of
	 * flags that depends on it.
	 */
	public static boolean optionq2 = false;
	public static boolean optionr2 = false;
	public static boolean options2 = false;
	public static boolean optiont2 = false;
	public static boolean optionu2 = false;
	public static boolean optionv2 = false;
	/**
	 * False here, but applyDefaults sets it true unconditionally and then branches on it. The
	 * whole optionw2 group is therefore enabled once defaults are applied.
	 */
	public static boolean optionw2 = false;
	public static boolean optionx2 = false;
	public static boolean optiony2 = false;
	public static boolean optionz2 = true;
	public static boolean optionA2 = false;
	public static boolean optionB2 = false;
	public static boolean optionC2 = false;
	public static boolean optionD2 = false;
	/**
	 * applyDefaults writes this three times: false through disableE2Flag, then false and true
	 * inside the optionq2 branch. The last write wins, so the order of those statements matters.
	 */
	public static boolean optionE2 = false;
	public static boolean optionF2 = false;
	public static boolean optionG2 = false;
	public static boolean optionH2 = false;
	public static boolean optionI2 = false;
	public static boolean optionJ2 = false;
	public static boolean optionK2 = false;
	public static boolean optionL2 = true;
	public static boolean optionM2 = false;
	public static boolean optionN2 = false;
	public static boolean optionO2 = true;
	public static boolean optionP2 = true;
	public static boolean optionQ2 = false;
	public static boolean optionR2 = false;
	public static boolean optionS2 = false;
	public static boolean optionT2 = false;
	public static boolean optionU2 = false;
	public static boolean optionV2 = false;
	public static boolean optionW2 = false;
	public static boolean optionX2 = false;
	public static boolean optionY2 = false;
	public static boolean optionZ2 = false;
	public static boolean optiona3 = false;
	public static boolean optionb3 = false;
	public static boolean optionc3 = false;
	public static boolean optiond3 = true;
	public static boolean optione3 = false;
	public static boolean optionf3 = false;
	public static boolean optiong3 = false;
	public static boolean optionh3 = false;
	public static boolean optioni3 = false;
	/**
	 * Starts at 7.0F, and applyDefaults replaces it with 3.125F. Any reader that runs before
	 * applyDefaults sees the initial value.
	 */
	public static float scaleFactor = 7.0F;

	public static boolean optionk3 = false;
	public static boolean optionl3 = true;
	public static boolean optionm3 = true;
	public static boolean optionn3 = false;
	public static boolean optiono3 = false;
	public static boolean optionp3 = false;
	public static boolean optionq3 = false;
	public static boolean optionr3 = false;
	public static boolean options3 = false;
	public static boolean optiont3 = false;
	public static boolean optionu3 = false;
	public static boolean optionv3 = false;
	public static boolean optionw3 = false;
	public static boolean optionx3 = false;
	public static boolean optiony3 = false;
	public static boolean optionz3 = false;
	public static boolean optionA3 = false;
	public static boolean optionB3 = false;
	public static boolean optionC3 = false;
	public static boolean optionD3 = false;
	public static boolean optionE3 = false;
	public static boolean optionF3 = true;
	public static boolean optionG3 = false;
	public static boolean optionH3 = false;
	public static boolean optionI3 = false;
	public static boolean optionJ3 = false;
	public static boolean optionK3 = false;
	public static boolean optionL3 = false;
	public static boolean optionM3 = false;
	public static boolean optionN3 = false;
	public static boolean optionO3 = false;
	public static boolean optionP3 = false;
	public static boolean optionQ3 = false;
	public static boolean optionR3 = false;
	/**
	 * applyDefaults only ever clears this, and only in debug mode. It stays false unless other
	 * code raises it first.
	 */
	public static boolean optionS3 = false;
	public static boolean optionT3 = false;
	public static boolean optionU3 = false;
	public static boolean optionV3 = false;
	public static boolean optionW3 = false;
	public static boolean optionX3 = false;
	public static boolean optionY3 = true;
	public static boolean optionZ3 = false;
	public static boolean optiona4 = false;
	public static boolean optionb4 = false;
	public static boolean optionc4 = false;
	public static boolean optiond4 = false;
	public static boolean optione4 = false;
	public static boolean optionf4 = false;
	public static boolean optiong4 = false;
	public static boolean optionh4 = false;
	public static boolean optioni4 = false;
	public static boolean optionj4 = false;
	public static boolean optionk4 = false;
	public static boolean optionl4 = false;
	public static boolean optionm4 = false;
	public static boolean optionn4 = false;
	public static boolean optiono4 = false;
	public static boolean optionp4 = false;
	public static boolean optionq4 = false;
	public static boolean optionr4 = true;
	public static boolean options4 = false;
	public static boolean optiont4 = false;
	public static boolean optionu4 = false;
	public static boolean optionv4 = false;
	public static boolean optionw4 = false;
	public static boolean optionx4 = false;
	public static boolean optiony4 = false;
	public static boolean optionz4 = false;
	public static boolean optionA4 = true;
	public static boolean optionB4 = true;
	public static boolean optionC4 = true;
	public static boolean optionD4 = false;
	public static boolean optionE4 = false;
	public static boolean optionF4 = false;
	public static boolean optionG4 = false;
	public static boolean optionH4 = false;
	public static boolean optionI4 = false;
	public static boolean optionJ4 = false;
	public static boolean optionK4 = false;
	public static boolean optionL4 = false;
	public static boolean optionM4 = false;
	public static boolean optionN4 = false;
	public static boolean optionO4 = false;
	public static boolean optionP4 = false;

	static {
		// Static initializers run in source order, so this block runs after every field
		// initializer above it. A field initializer placed below this block would run afterwards
		// and win. The external storage path is read here, once, at class load.
		wmDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wm";
		optionN1 = false;
		optionO1 = false;
	}
}

/*
 * Builds status objects through withJsonConvert, which lays the incoming JSON's top-level keys
 * over a Gson tree of the previous status and binds the result into a new object, so keys the
 * device leaves out keep their old values. Numeric fields go through two lenient adapters that
 * accept strings, numbers and hex and fall back to 0 instead of failing. Accessors interpret a few
 * raw fields, and the static predicates classify a product name by case-insensitive prefix or
 * substring match through the shared starts and has helpers.
 */
package com.galsaza.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * A speaker's status as its HTTP API reports it (getStatusEx): the fields carry the JSON key
 * names. Also holds the checks on the product ("project") name.
 */
public class DeviceProperty implements Serializable {
    public String uuid = "";
    public String upnp_uuid = "";
    public String upnp_version = "";
    public String DeviceName = "";
    public String GroupName = "";
    public String ssid = "";
    public String essid = "";
    public String bssid = "";
    public String psk = "";
    public String rssi = "";
    public String security = "";
    public String securemode = "";
    public String hideSSID = "";
    public String SSIDStrategy = "";
    public String WifiChannel = "";
    public String wlanFreq = "";
    public String wifiMode = "";
    public String apcli0 = "";
    public String eth0 = "";
    public String eth2 = "";
    public String mac = "";
    public String master_uuid = "";
    public String project = "";
    public String hardware = "";
    public String firmware = "";
    public String release = "";
    public String build = "";
    public String mcu_ver = "";
    public String mcu_ver_new = "";
    public String NewVer = "";
    public String VersionUpdate = "";
    public String dev_state = "";
    public String ota_api_ver = "";
    public String wmrm_version = "";
    public String wmrm_sub_version = "";
    public String alexa_ver = "";
    public String alexa_beta_enable = "";
    public String evnonex_ver = "";
    public String tvs_ver = "";
    public String tidal_version = "";
    public String HiFiSRC_version = "";
    public String EQ_support = "";
    public String EQVersion = "";
    public String mqtt_support = "";
    public String new_iheart_podcast = "";
    public String jalsalin_new = "";
    public String language = "";
    public String date = "";
    public String time = "";
    public String tz_info_ver = "";
    public String zipcode = "";
    public String usb = "";
    public String set_dns_enable = "";
    public String silenceUpgradeTime = "";
    public String audio_output_type = "";
    public String bleActiveStatus = "";
    public String BleRemoteControl = "";
    public String BleRemoteConnected = "";
    public String BleRemoteVersion = "";
    public String BleRemoteBatterylevel = "";
    public float tz = 0;
    public int ModuleColorNumber = 0;
    public int capability = 0;
    public int cap1 = 0;
    public int streams = 0;
    /**
     * Gson reads and writes this under the key "streams_all"; the -1 default survives only when
     * that key is absent, which hasVersionControl relies on.
     */
    @com.google.gson.annotations.SerializedName("streams_all")
    public int streamAll = -1;
    public int external = 0;
    public int plm_support = 0;
    public int languages = 0;
    public int audio_type_support = -1;
    public int volum_control = 0;
    /**
     * Defaults such as this 100 apply to keys absent from both the new JSON and the old status,
     * because Gson builds the object through the implicit no-argument constructor.
     */
    public int max_volume = 100;
    public int preset_key = 0;
    public int prompt_status = 0;
    public int indicator_light = 0;
    public int eq_sync = 0;
    public int netstat = 0;
    public int internet = 0;
    public int group = 0;
    public int lbc_support = 0;
    public int lwa_support = 0;
    public int cast_enable = 0;
    public int cast_usage_report = 0;
    public int initialConfiguration = 0;
    public int disconnectedCount = 0;
    public int update_check_count = 0;
    /**
     * Boxed, but INT_ADAPTER is also registered for Integer, so this field gets the same lenient
     * parsing.
     */
    public Integer uart_pass_port = 0;
    public boolean bHasgc4aVer = false;
    public boolean bHasCast = false;
    public boolean bChecked = false;
    public boolean isBuildBackup = false;
    public Boolean isRemoteBatteryLow = false;
    /**
     * Private but not transient, so Gson still copies it into the merged tree and a re-parse keeps
     * it.
     */
    private boolean cancelClick = false;

    /** Reads the speaker's numbers, which it sends as decimal or "0x" hex strings; "" reads as 0. */
    private static final TypeAdapter<Integer> INT_ADAPTER = new TypeAdapter<Integer>() {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            // Writes a JSON number, so a tree built from an old status holds numbers; read still
            // accepts them because nextString returns number tokens as text.
            out.value(value);
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            // A JSON null yields 0 and overwrites the default, so a null max_volume becomes 0, not
            // 100.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            // A token that is neither string nor number, such as true or an object, makes
            // nextString throw, which withJsonConvert treats as a failed parse. "12.9" truncates
            // to 12 and "0x1F" gives 31; values past the int range clamp to Integer.MAX_VALUE or
            // MIN_VALUE in the cast.
            return (int) number(in.nextString());
        }
    };

    /**
     * Registered only for primitive float, which covers tz; a boxed Float field would get Gson's
     * default handling.
     */
    private static final TypeAdapter<Float> FLOAT_ADAPTER = new TypeAdapter<Float>() {
        @Override
        public void write(JsonWriter out, Float value) throws IOException {
            out.value(value);
        }

        @Override
        public Float read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0f;
            }
            // For example "5.5" gives 5.5f and "0x10" gives 16f.
            return (float) number(in.nextString());
        }
    };

    /** A decimal or "0x" hex number; text that is neither reads as 0. */
    private static double number(String text) {
        // Surrounding spaces are dropped first, so " 7 " reads as 7.
        String s = text.trim();
        try {
            // Hex digits parse as a long, so "0xff" gives 255; "0x" alone or a bad digit throws
            // and the catch returns 0.
            if (s.startsWith("0x") || s.startsWith("0X")) return Long.parseLong(s.substring(2), 16);
            // Decimal text accepts any form Double.parseDouble allows, such as "1e3" giving 1000.
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static DeviceProperty withJsonConvert(String json) {
        // With no old status, keys missing from json keep the field initializers' defaults.
        return withJsonConvert(null, json);
    }

    /** Parses json; keys it lacks keep the values of old (when old is given). */
    public static DeviceProperty withJsonConvert(DeviceProperty old, String json) {
        // A fresh Gson on every call, with the lenient adapters for int, Integer and float; all
        // other types use Gson's defaults.
        Gson gson = new GsonBuilder().registerTypeAdapter(int.class, INT_ADAPTER)
                .registerTypeAdapter(Integer.class, INT_ADAPTER).registerTypeAdapter(float.class, FLOAT_ADAPTER)
                .create();
        // Serializing old with the same Gson supplies the fallback values; Gson omits null fields
        // by default, so a null string in old comes back as its "" default.
        JsonObject merged = old == null ? new JsonObject() : gson.toJsonTree(old).getAsJsonObject();
        try {
            // Only top-level keys are replaced, whole, so a nested object in json overrides the
            // old one entirely. Keys that match no field stay in the tree and are ignored when
            // binding; a malformed or non-object json throws here.
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
            DeviceProperty property = gson.fromJson(merged, DeviceProperty.class);
            // Recomputed from build on every parse, so a flag carried over from old is replaced.
            property.isBuildBackup = "backup".equals(property.build);
            return property;
        } catch (Exception e) {
            // Returns old itself, not a copy, so after a failed update the caller keeps the
            // previous status object.
            return old == null ? new DeviceProperty() : old;
        }
    }

    public String getRelease() {
        return release;
    }

    /** The firmware version from its first digit on. */
    public String getNumFirmware() {
        String fw = firmware == null ? "" : firmware;
        int i = 0;
        while (i < fw.length() && !Character.isDigit(fw.charAt(i))) i++;
        return fw.substring(i);
    }

    public boolean hasNewVersion() {
        // Only the exact text "1" counts; "true" or " 1" do not.
        return "1".equals(VersionUpdate);
    }

    /** The device reports a per-service stream capability. */
    public boolean hasVersionControl() {
        return streamAll != -1;
    }

    public boolean isBuildBackup() {
        // True when build now reads "backup" or when the flag was set at the last parse.
        return "backup".equals(build) || isBuildBackup;
    }

    public boolean isA98() {
        // Case-insensitive match of "A98" anywhere in the project name.
        return project != null && project.toUpperCase().contains("A98");
    }

    public boolean isSupportAmazonAlexa() {
        // Blank or whitespace-only text means unsupported; any other text counts, whatever it
        // says.
        return alexa_ver != null && alexa_ver.trim().length() > 0;
    }

    public boolean isSupportSPDIFResolution() {
        return HiFiSRC_version != null && HiFiSRC_version.trim().length() > 0;
    }

    public boolean isEthernet() {
        return isIp(eth2) || isIp(eth0);
    }

    private static boolean isIp(String ip) {
        return ip != null && ip.length() > 0 && !"0.0.0.0".equals(ip);
    }

    public int getInternet() {
        return internet;
    }

    public void setInternet(int internet) {
        this.internet = internet;
    }

    public boolean isInternetAccessed() {
        // Only the value 1 counts; 0, 2 or any other value reads as no internet.
        return internet == 1;
    }

    public void setCancelClick(boolean cancelClick) {
        this.cancelClick = cancelClick;
    }

    /**
     * Case-insensitive prefix test that is true when any name matches; a null project never
     * matches. For example starts("wiim_mini_x", "WiiM_Mini") is true.
     */
    static boolean starts(String project, String... names) {
        if (project == null) return false;
        for (String n : names) {
            if (project.toLowerCase().startsWith(n.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Like starts but matches anywhere in the name: has("WiiM_Pro_Plus", "plus") is true.
     */
    static boolean has(String project, String... names) {
        if (project == null) return false;
        for (String n : names) {
            if (project.toLowerCase().contains(n.toLowerCase())) return true;
        }
        return false;
    }

    public static boolean isMUZOHomeProject(String project) {
        // Covers every name starting with Muzo or WiiM, so the Mini, Pro and AMP lines are
        // included.
        return starts(project, "Muzo", "WiiM");
    }

    public static boolean isMuzoMiniProject(String project) {
        return starts(project, "Muzo_Mini", "WiiM_Mini");
    }

    public static boolean isOnlyMuzoProProject(String project) {
        // Excludes names containing Plus anywhere: "WiiM_Pro" is true, "WiiM_Pro_Plus" false.
        return starts(project, "Muzo_Pro", "WiiM_Pro") && !has(project, "Plus");
    }

    public static boolean isMuzoAMPProject(String project) {
        // Needs a Muzo or WiiM prefix and AMP anywhere, so "WiiM_CI_AMP" also matches.
        return isMUZOHomeProject(project) && has(project, "AMP");
    }

    public static boolean isWiiMNotMiniDevice(String project) {
        return isMUZOHomeProject(project) && !isMuzoMiniProject(project);
    }

    public static boolean isWiiMUltra(String project) {
        return starts(project, "WiiM_Ultra");
    }

    public static boolean isWiiMLightProject(String project) {
        return starts(project, "WiiM_Light");
    }

    public static boolean isWiiMCIMODS(String project) {
        return starts(project, "WiiM_CI_MOD_S");
    }

    public static boolean isWiiMCIMODA80(String project) {
        return starts(project, "WiiM_CI_MOD_A80");
    }

    public static boolean isWiiMCIAMP(String project) {
        return starts(project, "WiiM_CI_AMP");
    }

    public static boolean isWiiMAMP(String project) {
        // The plain AMP only: "WiiM_AMP" is true, while "WiiM_AMP_Pro" and "WiiM_AMP_Castlite" are
        // false.
        return starts(project, "WiiM_AMP") && !isWiiMAMPCastlite(project) && !isWiiM_AMP_PRO(project);
    }

    public static boolean isWiiM_AMP_PRO(String project) {
        // A prefix test, so longer names that begin with WiiM_AMP_Pro match too.
        return starts(project, "WiiM_AMP_Pro");
    }

    public static boolean isWiiMAMPCastlite(String project) {
        return starts(project, "WiiM_AMP") && has(project, "Castlite");
    }

    public static boolean isWiiMAMPProject(String project) {
        // Unlike isWiiMAMP, this includes the Pro, Castlite and CI AMP variants.
        return starts(project, "WiiM_AMP", "WiiM_CI_AMP");
    }

    public static boolean isSupportChromeCast(String project) {
        // True for any Muzo or WiiM name except the Mini line.
        return isWiiMNotMiniDevice(project);
    }

    public static boolean isHALLAUDIO(String project) {
        return starts(project, "HALL");
    }

    public static boolean isAudioProWiiM(String project) {
        // Both words may appear anywhere, in either order.
        return has(project, "AudioPro") && has(project, "WiiM");
    }

    /**
     * Substring and prefix checks on the product name; several methods return the same result as
     * another.
     */
    public static class ProjectChecker {
        public static boolean isAmpProject(String project) {
            return has(project, "AMP");
        }

        public static boolean isLegacyProject(String project) {
            return has(project, "Legacy");
        }

        public static boolean isLimitedProject(String project) {
            return has(project, "Lite", "Limited");
        }

        public static boolean isMuzo2Project(String project) {
            return starts(project, "Muzo2", "Muzo_2");
        }

        public static boolean isOpticalProject(String project) {
            return has(project, "Optical", "SPDIF");
        }

        public static boolean isSoundbarProject(String project) {
            // Matches "Soundbar" or the shorter "SB" anywhere, case-insensitively.
            return has(project, "Soundbar", "SB");
        }

        public static boolean supportsMidnightMode(String project) {
            return isSoundbarProject(project);
        }

        public static boolean isMidNightSupported(String project) {
            // Gives the same result as supportsMidnightMode and isSoundbarProject.
            return supportsMidnightMode(project);
        }
    }

    public static class ProjectTypeChecker {
        public static boolean isMirror(String project) {
            return has(project, "Mirror");
        }

        public static boolean isMirrorProject(String project) {
            return isMirror(project);
        }

        public static boolean isBabyFan(String project) {
            return has(project, "BabyFan", "Baby_Fan");
        }

        public static boolean isBabyFanProject(String project) {
            return isBabyFan(project);
        }

        public static boolean lacksFanControl(String project) {
            // The negation of isBabyFan, so a null or unrelated project reports true.
            return !isBabyFan(project);
        }

        public static boolean isCompactModel(String project) {
            // Mini matches anywhere, so "WiiM_Mini" counts as compact.
            return has(project, "Compact", "Mini");
        }

        public static boolean isClassicModel(String project) {
            return has(project, "Classic");
        }

        public static boolean isSoftMuteProject(String project) {
            return has(project, "SoftMute");
        }
    }

    public static class ProjectFamilyC {
        public static boolean matches(String project) {
            // The digits are matched as text anywhere in the name.
            return has(project, "31326");
        }
    }

    public static class ProjectFamilyD {
        public static boolean isSp5575(String project) {
            return has(project, "SP5575");
        }

        public static boolean isSb3728(String project) {
            return has(project, "SB3728");
        }
    }

    public static class ProjectFamilyE {
        public static boolean isKameleon(String project) {
            return has(project, "Kameleon");
        }

        public static boolean isChoros(String project) {
            return has(project, "Choros");
        }
    }

    public static class DevicePropertyChecks {
        public static boolean isTvProject(String project) {
            return has(project, "TV");
        }

        public static boolean isMuzo2Project(String project) {
            return ProjectChecker.isMuzo2Project(project);
        }

        public static boolean hasAltHdmiIcon(String project) {
            // True for a Muzo2 or Muzo_2 prefix, or for TV anywhere in the name.
            return isMuzo2Project(project) || isTvProject(project);
        }
    }
}

package app.config;

/**
 * MCU pass-through commands sent over the device socket ("MCU+PAS+...&") and the parsing of the MCU's replies, whose
 * value follows the key and ends at the '&' terminator (e.g. "MCU+PAS+EQ:bass:5&" carries 5).
 */
public class DeviceCommandBuilder {

    private static final String PREFIX = "MCU+PAS+";
    private static final String END = "&";

    public static String queryEqCommand() {
        return PREFIX + "EQGet" + END;
    }

    public static String getEqQueryCommand() {
        return queryEqCommand();
    }

    /** Tone (bass/treble) status query; the replies are "MCU+PAS+EQ:bass:" and "MCU+PAS+EQ:treble:". */
    public static String getToneQueryCommand() {
        return PREFIX + "EQ:get" + END;
    }

    public static String bassCommand(int level) {
        return PREFIX + "EQ:bass:" + level + END;
    }

    public static String trebleCommand(int level) {
        return PREFIX + "EQ:treble:" + level + END;
    }

    public static String buildSetPlacement(int type) {
        return PREFIX + "EQ:mode:" + type + END;
    }

    public static String buildQueryPlacement() {
        return PREFIX + "EQ:mode:GET" + END;
    }

    public static String hdmiSetCommand(int status) {
        return PREFIX + "HDM+" + status + END;
    }

    public static String hdmiGetCommand() {
        return PREFIX + "HDM+GET" + END;
    }

    /** The text after key, up to the '&' terminator; "" when key is absent. */
    public static String parseStringField(String message, String key) {
        if (message == null) {
            return "";
        }
        int start = message.indexOf(key);
        if (start < 0) {
            return "";
        }
        String value = message.substring(start + key.length());
        int end = value.indexOf(END);
        return end >= 0 ? value.substring(0, end) : value;
    }

    /** The number after key; 0 when it does not parse. */
    public static int parseIntField(String message, String key) {
        return toInt(parseStringField(message, key));
    }

    /** The number after the last ':' (or, without one, the last '+'); 0 when it does not parse. */
    public static int parseStatus(String message) {
        if (message == null) {
            return 0;
        }
        int at = message.lastIndexOf(':');
        if (at < 0) {
            at = message.lastIndexOf('+');
        }
        return toInt(message.substring(at + 1).replace(END, ""));
    }

    public static int parseLightStatus(String message) {
        return parseStatus(message);
    }

    public static int parseBassValue(String message) {
        return parseStatus(message);
    }

    public static int parseTrebleValue(String message) {
        return parseStatus(message);
    }

    public static int parseEnableValue(String message) {
        return parseStatus(message);
    }

    public static int parseEnableFlag(String message) {
        return parseStatus(message);
    }

    public static int parseEnableState(String message) {
        return parseStatus(message);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

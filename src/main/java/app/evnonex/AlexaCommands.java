/*
 * Builds device command URLs by appending command text to the base URL that HttpApiBase derives
 * from a DeviceItem. It also picks a command-set code from AppConfig flags.
 */
package app.evnonex;

import com.galsaza.model.DeviceItem;

import app.net.retry.HttpApiBase;

import config.AppConfig;

public abstract class AlexaCommands {

    public static String getAlexaProfile(DeviceItem deviceItem) {
        return HttpApiBase.buildItemUrl(deviceItem) + "getAlexaProfile";
    }

    public static String setAmazonTokenCommand(DeviceItem deviceItem, String access_token, String refresh_token) {
        // The tokens are joined with ':' as they are, e.g. tokens "a1" and "r9" give
        // "...setAmazonAccessToken:a1:r9".
        return HttpApiBase.buildItemUrl(deviceItem) + "setAmazonAccessToken:" + access_token + ":" + refresh_token;
    }

    /**
     * Set B wins when both flags are on, and it is also the result when neither is.
     */
    public static int getCommandType(DeviceItem deviceItem) {
        if (AppConfig.useCommandSetB) {
            return CMD_SET_B;
        } else if (AppConfig.useCommandSetA) {
            return CMD_SET_A;
        }

        return CMD_SET_B;
    }

    // private:
    private static final int CMD_SET_A = 0x0004;
    private static final int CMD_SET_B = 0x0002;
}

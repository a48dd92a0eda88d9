/*
 * Reads and writes per-server index preferences, each stored under a key formed by putting the
 * server's uuid into a fixed template. A null server makes the readers return a default and the
 * writers do nothing.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils;

import com.zentalia.wiimu.common.utils.PreferenceUtils;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog.SortType;

public abstract class IndexSettings {
    public static int getFolderCount(NasServer server) {
        if (server == null) {
            return 0;
        }

        String key = formatKey(server, "index_folder_count_%s");
        return PreferenceUtils.getInt(key);
    }

    public static int getSwitchMode(NasServer server) {
        if (server == null) {
            return 0;
        }

        String key = formatKey(server, "index_switch_mode_%s");
        return PreferenceUtils.getInt(key);
    }

    public static SortType getSortType(NasServer server, SortType defaultValue) {
        if (server == null) {
            return defaultValue;
        }

        String key = formatKey(server, "SORT_TYPE_%s");
        SortType sortType = SortType.from(PreferenceUtils.getInt(key));
        // A stored value that SortType.from maps to None gives defaultValue.
        return sortType == SortType.None ? defaultValue : sortType;
    }

    /**
     * True only for mode 1.
     */
    public static boolean isSwitchModeOne(NasServer server) {
        return getSwitchMode(server) == 1;
    }

    public static boolean isGuidanceShown(NasServer server) {
        if (server == null) {
            return false;
        }

        String key = formatKey(server, "index_guidance_%s");
        return PreferenceUtils.getBoolean(key);
    }

    /**
     * Example: the template "index_switch_mode_%s" with uuid "abc" gives "index_switch_mode_abc",
     * so each server keeps its own values.
     */
    private static String formatKey(NasServer server, String format) {
        return server == null ? "" : String.format(format, server.getUuid());
    }

    public static void setGuidanceShown(NasServer server) {
        if (server == null) {
            return;
        }

        String key = formatKey(server, "index_guidance_%s");
        PreferenceUtils.putPreference(key, Boolean.TRUE);
    }

    public static void setSwitchMode(NasServer server, int mode) {
        if (server == null) {
            return;
        }

        String key = formatKey(server, "index_switch_mode_%s");
        PreferenceUtils.putPreference(key, mode);
    }

    /**
     * A null sort type is ignored; otherwise its integer value is stored.
     */
    public static void setSortType(NasServer server, SortType value) {
        if (server == null || value == null) {
            return;
        }

        String key = formatKey(server, "SORT_TYPE_%s");
        PreferenceUtils.putPreference(key, value.getValue());
    }
}

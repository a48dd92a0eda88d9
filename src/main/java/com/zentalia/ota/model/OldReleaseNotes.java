package com.zentalia.ota.model;

/** The release notes shown for a beta firmware: version, build date, text, project group, and whether the device runs it. */
public class OldReleaseNotes {
    public String versionName;
    public String date;
    public String content;
    public String projectGroupId;
    public boolean joined;

    public boolean isJoined() {
        return joined;
    }
}

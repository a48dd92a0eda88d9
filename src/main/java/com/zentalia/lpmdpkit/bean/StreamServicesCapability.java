package com.zentalia.lpmdpkit.bean;

import com.g00fy2.versioncompare.Version;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stream services a speaker's firmware carries, as its "StreamCapability" answer (JSON, read
 * with Gson): the capability version and one entry a service with its name, version, quality
 * levels and surround modes. A service the list does not name is not supported.
 */
public class StreamServicesCapability implements Serializable {

    private String version;
    private List<StreamService> services = new ArrayList<>();

    public static class StreamService implements Serializable {
        private String name;
        private String version;
        private List<String> quality;
        private List<String> audioSurround;
        private String brand;
        private String hw;
    }

    public String getVersion() {
        return version;
    }

    /** The service's version on the speaker; null when the speaker lacks the service. */
    public String getStreamServiceVersion(String name) {
        StreamService service = find(name);
        return service == null ? null : service.version;
    }

    /** Version 2.0 or later of the service. */
    public boolean isNewVersion(String name) {
        String serviceVersion = getStreamServiceVersion(name);
        return serviceVersion != null && !serviceVersion.isEmpty() && new Version(serviceVersion).isAtLeast("2.0");
    }

    /** The quality levels the speaker offers for the service; null when it names none. */
    public List<String> getQuality(String name) {
        StreamService service = find(name);
        return service == null ? null : service.quality;
    }

    public List<String> getAudioSurround(String name) {
        StreamService service = find(name);
        return service == null ? null : service.audioSurround;
    }

    /** The brand and hardware the speaker reports to the service; null when it names none. */
    public String getBrand(String name) {
        StreamService service = find(name);
        return service == null ? null : service.brand;
    }

    public String getHw(String name) {
        StreamService service = find(name);
        return service == null ? null : service.hw;
    }

    public boolean isSupportDeezer2() {
        return find("Deezer2") != null;
    }

    public boolean isSupportElmeTec() {
        return find("ElmeTec") != null;
    }

    public boolean isSupportIxsaVex() {
        return find("IxsaVex") != null;
    }

    public boolean isSupportPandora2() {
        return find("Pandora2") != null;
    }

    public boolean isSupportPlex() {
        return find("Plex") != null;
    }

    public boolean isSupportRoonReady() {
        return find("RoonReady") != null;
    }

    public boolean isSupportSoundCloud() {
        return find("SoundCloud") != null;
    }

    public boolean isSupportSoundtrack() {
        return find("Soundtrack") != null;
    }

    public boolean isSupportZentaliaSpotify() {
        return find("Zentalia Spotify") != null;
    }

    public boolean isSupportSamba() {
        return find("Samba") != null;
    }

    private StreamService find(String name) {
        if (services == null || name == null) return null;
        for (StreamService service : services) {
            if (service != null && name.equalsIgnoreCase(service.name)) return service;
        }
        return null;
    }

    /** The whole capability as text, so two answers compare equal when they carry the same. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{version=").append(version);
        if (services != null) {
            for (StreamService s : services) {
                if (s == null) continue;
                sb.append(", ").append(s.name).append('=').append(s.version).append(s.quality).append(s.audioSurround)
                        .append(" brand=").append(s.brand).append(" hw=").append(s.hw);
            }
        }
        return sb.append('}').toString();
    }
}

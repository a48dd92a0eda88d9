package com.zentalia.wiimu.common.support.dlna.discovery.finder.info;

import android.net.Uri;

import java.util.Objects;

/**
 * The host and port of a server, read from one of its URLs; used to move the URLs of its tracks
 * to the address the server has now.
 */
public final class HostPort {
    private final String host;
    private final int port;

    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Null when the URL has no host. */
    public static HostPort fromUrl(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        return uri.getHost() == null ? null : new HostPort(uri.getHost(), uri.getPort());
    }

    public static HostPort parse(String url) {
        return fromUrl(url);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** A path made absolute on this host; absolute URLs are returned as they are. */
    public String toAbsoluteUrl(String path) {
        if (path == null || path.contains("://")) return path;
        return "http://" + this + (path.startsWith("/") ? path : "/" + path);
    }

    /** The URL with its host and port replaced by these. */
    public String replaceHostPort(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) return url;
        return uri.buildUpon().encodedAuthority(toString()).build().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HostPort)) return false;
        HostPort other = (HostPort) o;
        return port == other.port && Objects.equals(host, other.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return port < 0 ? host : host + ":" + port;
    }
}

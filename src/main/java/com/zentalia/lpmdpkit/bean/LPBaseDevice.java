package com.zentalia.lpmdpkit.bean;

/**
 * A speaker as the music-service managers see it: they only need its uuid without the "uuid:"
 * prefix, to keep each speaker's service account apart.
 */
public interface LPBaseDevice {
    String shortUuid();
}

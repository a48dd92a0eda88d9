package com.zentalia.lpmscalmradio.bean;

import java.util.List;

/**
 * Gson-mapped reply of last_channels: the ids of the channels the user played last.
 */
public class ElmeTecChannelIds {

    private List<Integer> channels;

    public List<Integer> getChannels() {
        return channels;
    }
}

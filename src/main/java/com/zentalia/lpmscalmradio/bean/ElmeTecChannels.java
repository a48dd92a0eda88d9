package com.zentalia.lpmscalmradio.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.LPMSElmeTecManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped channels.json: the whole channel catalogue, each channel filed under a category id.
 */
public class ElmeTecChannels {

    private List<Channel> channels;

    /**
     * The channels an entry lists: those whose ids the entry carries (favorites, last played), in
     * that order, else those filed under the entry's category id. Returns a one-element list with
     * the music list; with tryReloadWhenEmpty and no channel found the returned list is empty, so
     * the caller shows no section.
     */
    public List getLPPlayMusicList(ElmeTecPlayItem item, boolean tryReloadWhenEmpty) {
        List result = new ArrayList();
        if (item == null) {
            return result;
        }
        List<LPPlayItem> items = new ArrayList<>();
        if (channels != null) {
            if (item.getChannels() != null) {
                for (Integer id : item.getChannels()) {
                    for (Channel channel : channels) {
                        if (channel != null && id != null && channel.id == id) {
                            items.add(channel.toPlayItem());
                            break;
                        }
                    }
                }
            } else {
                for (Channel channel : channels) {
                    if (channel != null && String.valueOf(channel.category).equals(item.getTrackId())) {
                        items.add(channel.toPlayItem());
                    }
                }
            }
        }
        if (items.isEmpty() && tryReloadWhenEmpty) {
            return result;
        }
        LPPlayMusicList musicList = new LPPlayMusicList();
        ElmeTecHeader header = new ElmeTecHeader();
        header.setMediaSource("ElmeTec");
        header.setMediaType("ElmeTec");
        header.setLayoutType("Browse");
        header.setHeadTitle(item.getTrackName());
        header.setHeadId(item.getTrackId());
        // Last played: an id list that is not the favorites.
        header.setPlayedChannels(item.getChannels() != null && !item.isFavoriteItem());
        header.setFatherItem(item);
        musicList.setHeader(header);
        musicList.setAccount(LPMSElmeTecManager.getInstance().getAccount());
        musicList.setList(items);
        result.add(musicList);
        return result;
    }

    public static class Channel {
        private int id;
        private int category;
        private String title;
        private String description;
        private String image;
        private boolean premium;

        ElmeTecPlayItem toPlayItem() {
            ElmeTecPlayItem item = new ElmeTecPlayItem();
            item.setTrackId(String.valueOf(id));
            item.setTrackName(title);
            item.setTrackImage(image);
            item.setDescription(description);
            item.setPremium(premium);
            return item;
        }
    }
}

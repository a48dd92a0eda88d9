package com.zentalia.lpmssoundmachine.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped page of a SoundMachine list (genres, stations, genre play lists, mixes, schedules):
 * the entries and, for paged lists, the current and the last page.
 */
public class IxsaVexPlayList {

    private List<IxsaVexMyStation> data;
    private int current_page;
    private int last_page;

    /**
     * Entries of the genre list open "/playlists/genre/" plus their id; all others play by
     * themselves under the list's path. Mixes and schedules show no "more" button. The header
     * page is the next page to read, 0 when there is none.
     */
    public LPPlayMusicList getLPPlayMusicList(IxsaVexPlayItem fatherItem, String path, String signedUrl,
                                              boolean hasPage, boolean mixOrSchedule) {
        LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
        IxsaVexHeader header = new IxsaVexHeader();
        header.setMediaSource("IxsaVex");
        header.setMediaType("IxsaVex");
        header.setHeadId(fatherItem.getPath());
        header.setHeadTitle(fatherItem.getTrackName());
        header.setSearchUrl(signedUrl);
        header.setFatherItem(fatherItem);
        header.setPage(hasPage && current_page < last_page ? current_page + 1 : 0);
        boolean genres = "/playlists/genre/".equals(path);
        List<LPPlayItem> items = new ArrayList<>();
        if (data != null) {
            for (IxsaVexMyStation entry : data) {
                if (entry == null) {
                    continue;
                }
                IxsaVexPlayItem item = new IxsaVexPlayItem();
                item.setTrackId(entry.getId());
                item.setTrackName(entry.getName());
                item.setDescription(entry.getDescription());
                item.setTrackArtist(entry.getFeatured_artists());
                item.setArtistId(entry.getOwner_id());
                item.setCreateTime(entry.getDate());
                item.setFavorite(entry.isFavorite());
                if (genres) {
                    item.setPath(path + entry.getId());
                } else {
                    item.setPath(fatherItem.getPath());
                    item.setPlayItem(true);
                    item.setItemType(4);
                    item.setHideMore(mixOrSchedule);
                }
                items.add(item);
            }
        }
        header.setTotalTracks(String.valueOf(items.size()));
        if (!genres) {
            header.setHeadType(4);
        }
        lpPlayMusicList.setHeader(header);
        lpPlayMusicList.setAccount(LPMSIxsaVexManager.getInstance().getAccount());
        lpPlayMusicList.setList(items);
        return lpPlayMusicList;
    }
}

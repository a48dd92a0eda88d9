/*
 * Helpers that turn a chosen IxsaVex item into playback input. getContentType classifies the item
 * by substrings in its path. buildPlayMusicList wraps one item and a header into a single-entry
 * LPPlayMusicList for the current IxsaVex account. The two methods share no state.
 */
package app.ixsavex;

import playlist.PlayListType;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmssoundmachine.LPMSIxsaVexManager;
import com.zentalia.lpmssoundmachine.bean.IxsaVexHeader;
import com.zentalia.lpmssoundmachine.bean.IxsaVexPlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class IxsaVexUtils {
    //用于区分当前是schedule还是category的类型
    public static int getContentType(IxsaVexPlayItem playItem, boolean isScheduleCooking) {
        // 0 is returned for a null item, an empty path, or a path that matches none of the
        // patterns below.
        int playConfig = 0;
        if (playItem == null || TextUtils.isEmpty(playItem.getPath())) {
            return playConfig;
        }

        //genre路径在isScheduleCooking为true时按歌单类型处理
        if (playItem.getPath().contains("/genre")) {
            playConfig = isScheduleCooking ? PlayListType.PLAYLIST : PlayListType.GENRE;
        } else if (playItem.getPath().contains("/playlists/list/")) {
            playConfig = PlayListType.PLAYLIST;
        } else if (playItem.getPath().contains("/playlists/mine")) {
            playConfig = PlayListType.MY_PLAYLISTS;
        } else if (playItem.getPath().contains("/mixes/list/")) {
            playConfig = PlayListType.MIXES;
        } else if (playItem.getPath().contains("/schedules/list/")) {
            playConfig = PlayListType.SCHEDULES;
        }
        return playConfig;
    }

    public static LPPlayMusicList buildPlayMusicList(IxsaVexHeader header, IxsaVexPlayItem playItem, int index) {
        LPPlayMusicList playMusicList = new LPPlayMusicList();
        playMusicList.setAccount(LPMSIxsaVexManager.getInstance().getAccount());
        // The title and id are set on the object returned by clone() and come from the track, so
        // the header describes the one track in the list.
        LPPlayHeader playHeader = header.clone();
        playHeader.setHeadId(playItem.getTrackId());
        playHeader.setHeadTitle(playItem.getTrackName());
        playMusicList.setHeader(playHeader);
        List<LPPlayItem> playItemList = new ArrayList<>();
        IxsaVexPlayItem playItem2 = playItem.clone();
        playItemList.add(playItem2);
        playMusicList.setList(playItemList);
        playMusicList.setIndex(index);
        return playMusicList;
    }

}

package strings;

import com.zentalia.lpmdpkit.bean.LPPlayMediaData;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;

import playlist.PlaylistPlayer;

/**
 * Turns a music list into what the speaker's play queue takes: buildPlayData gives the tracks
 * alone (to add to a queue), buildMediaData the queue to play, starting at the list's index.
 */
public class PlayMediaBuilder {

    private static final PlayMediaBuilder INSTANCE = new PlayMediaBuilder();

    public static PlayMediaBuilder getInstance() {
        return INSTANCE;
    }

    /** Null for a list without header or tracks. */
    public LPPlayMediaData buildPlayData(LPPlayMusicList musicList) {
        return build(musicList, -1);
    }

    public LPPlayMediaData buildMediaData(LPPlayMusicList musicList) {
        return musicList == null ? null : build(musicList, musicList.getIndex() + 1);
    }

    /** buildPlayData as JSON, as LPPlayMediaData reads it back. */
    public String toJson(LPPlayMusicList musicList) {
        return JsonUtils.toJson(buildPlayData(musicList));
    }

    private LPPlayMediaData build(LPPlayMusicList musicList, int index) {
        if (musicList == null || musicList.getHeader() == null || musicList.getList() == null
                || musicList.getList().isEmpty()) {
            return null;
        }
        LPPlayMediaData data = new LPPlayMediaData();
        data.setPlayData(PlaylistPlayer.buildMusicListContext(musicList, index));
        data.setQueueName(musicList.getHeader().getHeadTitle());
        data.setIndex(Math.max(index, 1));
        return data;
    }
}

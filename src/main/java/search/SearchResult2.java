package search;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/**
 * One page of a source's search results: the source's preset name (e.g. "Deezer"), the result list,
 * and "done" in status once the source has no more pages.
 */
public class SearchResult2 {

    private String source;
    private LPPlayMusicList musicList;
    private String status;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceType() {
        return source;
    }

    public LPPlayMusicList getMusicList() {
        return musicList;
    }

    public void setMusicList(LPPlayMusicList musicList) {
        this.musicList = musicList;
    }

    public LPPlayMusicList getList() {
        return musicList;
    }

    public void setList(LPPlayMusicList list) {
        this.musicList = list;
    }

    public LPPlayMusicList getResult() {
        return musicList;
    }

    public void setResult(LPPlayMusicList result) {
        this.musicList = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

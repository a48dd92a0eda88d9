package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.IndexResult;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MapperEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.MapperRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.MusicTrackRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.PlaylistRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.SearchHistoryRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.IndexSettings;

import java.util.Collection;
import java.util.Collections;

import utils.AppUtils2;

/**
 * 管理多媒体索引文件数据库增删改查操作，是一个单例对象。
 */
public class IndexManager {
    /**
     * One repository per stored kind. Every query below is scoped by the given NasServer.
     */
    private final MusicTrackRepository trackRepository = new MusicTrackRepository();
    private final PlaylistRepository playlistRepository = new PlaylistRepository();
    private final MapperRepository mapperRepository = new MapperRepository();
    private final SearchHistoryRepository historyRepository = new SearchHistoryRepository();

    /**
     * The holder class is initialized on first use, so the single instance is created lazily and
     * only once.
     */
    public static IndexManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 新增搜索历史记录{@link SearchHistoryItem}
     *
     * @param nasServer
     * @param historyItem
     */
    public void addSearchHistory(NasServer nasServer, SearchHistoryItem historyItem) {
        historyRepository.removeItem(nasServer, historyItem);
    }

    /**
     * 查询符合指定条件的{@link ContainerItem}条目
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @param deviceUid 媒体服务设备的Uid
     */
    public ContainerItem findContainer(NasServer nasServer, String deviceUid) {
        return trackRepository.getAlbumByTitle(nasServer, deviceUid);
    }

    /**
     * 获取{@link ContainerItem}列表
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @return
     */
    public Collection getAlbumList(NasServer nasServer) {
        return trackRepository.getAllAlbums(nasServer);
    }

    /**
     * 获取{@link ContainerItem}列表
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @return
     */
    public Collection listTracksIn(NasServer nasServer, String parentUid) {
        return trackRepository.getArtistAlbumList(nasServer, parentUid);
    }

    public ContainerItem findContainerItem(NasServer nasServer, String itemUid) {
        return trackRepository.getArtistByTitle(nasServer, itemUid);
    }

    public Collection listContainers(NasServer nasServer) {
        return trackRepository.getAllArtists(nasServer);
    }

    /**
     * 构建音乐服务器索引结果对象{@link IndexResult}
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @return
     */
    public IndexResult buildSummary(NasServer nasServer) {
        // The last figure comes from the folder count kept in IndexSettings, not from the track
        // repository.
        IndexResult result = new IndexResult(
                trackRepository.getItemCount(nasServer),
                playlistRepository.getItemCount(nasServer),
                trackRepository.getAlbumCount(nasServer),
                trackRepository.getArtistCount(nasServer),
                trackRepository.getGenreCount(nasServer),
                countItems(nasServer));
        return result;
    }

    /** The summaries of all the servers added up; no server gives all zeros. */
    public IndexResult getCountResult(java.util.List<NasServer> servers) {
        int[] sum = new int[6];
        if (servers != null) {
            for (NasServer server : servers) {
                IndexResult r = buildSummary(server);
                sum[0] += r.songCount;
                sum[1] += r.playlistCount;
                sum[2] += r.albumCount;
                sum[3] += r.artistCount;
                sum[4] += r.genreCount;
                sum[5] += r.folderCount;
            }
        }
        return new IndexResult(sum[0], sum[1], sum[2], sum[3], sum[4], sum[5]);
    }

    /**
     * 获取索引条目
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @return
     */
    public MusicTrackEntity getTrackEntity(NasServer nasServer) {
        return trackRepository.getLatest(nasServer);
    }

    public int countItems(NasServer nasServer) {
        // Read from IndexSettings rather than from the database, so it is only as current as the
        // last time the settings were written.
        return IndexSettings.getFolderCount(nasServer);
    }

    /**
     * 获取流派列表
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @return
     */
    public Collection getGenreList(NasServer nasServer) {
        return trackRepository.getAllGenres(nasServer);
    }

    /**
     * 获取索引条目列表
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @return
     */
    public Collection listEntities(NasServer nasServer) {
        return trackRepository.getItems(nasServer);
    }

    /**
     * 获取{@link ContentItem}列表
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @param category  类型关键字
     * @return
     */
    public Collection listByKey(NasServer nasServer, String category) {
        return trackRepository.getAlbumsByKey(nasServer, category);
    }

    /**
     * 获取指定名称表示的内容列表。
     * 如果不指定{@code artist}，可以获取某一首曲目，某个专辑中的所有曲目，某一条播放列表{@link PlaylistEntity#getName()}
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @param name      内容分类名称
     * @return
     */
    public Collection listByName(NasServer nasServer, String name) {
        return trackRepository.getArtistsByKey(nasServer, name);
    }

    /**
     * 获取{@link MusicTrackEntity}类型条目
     *
     * @param nasServer {@link NasServer}对象，不可为空
     * @param playUrl   曲目的播放地址
     * @return
     */
    public MusicTrackEntity getTrack(NasServer nasServer, String playUrl) {
        return trackRepository.findTrackByItemId(nasServer, playUrl);
    }

    /**
     * 搜索曲目，需要指定播放列表Uid
     *
     * @param nasServer  {@link NasServer}对象，不可为空
     * @param playlistId 播放列表Uid
     * @return
     */
    public Collection searchMusicTracks(NasServer nasServer, String playlistId) {
        // A null server or an empty playlist id returns an empty list without touching either
        // repository.
        if (nasServer != null && !AppUtils2.isEmpty(playlistId)) {
            // Playlists and tracks are linked through mapper rows. The tracks are looked up from
            // the mappers found for this playlist.
            Collection mappers = mapperRepository.findByPlaylistId(nasServer, playlistId);
            return trackRepository.getTracksForMappers(nasServer, mappers);
        }
        return Collections.emptyList();
    }

    /**
     * 获取指定名称表示的内容列表
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}, 不可为空
     * @param name      第一个关键字
     * @param artist    第二个关键字
     * @return
     */
    public Collection listByTwoKeys(NasServer nasServer, String name, String artist) {
        return trackRepository.getTracksByArtistAndAlbum(nasServer, name, artist);
    }

    /**
     * 获取曲目索引列表
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}, 不可为空
     * @param keyword   搜索关键词
     * @return
     */
    public Collection listByKeyword(NasServer nasServer, String keyword) {
        return trackRepository.getTracksByGenre(nasServer, keyword);
    }

    /**
     * 获取播放列表列表
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     * @return
     */
    public Collection listPlaylists(NasServer nasServer) {
        return playlistRepository.getItems(nasServer);
    }

    /**
     * 获取播放列表对象
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     * @param name      播放列表名称
     * @return
     */
    public PlaylistEntity getPlaylist(NasServer nasServer, String name) {
        // The playlist name is passed as the item id of the lookup.
        return playlistRepository.findByItemId(nasServer, name);
    }

    /**
     * 获取搜索历史记录
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     * @return
     */
    public Collection listSearchHistory(NasServer nasServer) {
        return historyRepository.getItems(nasServer);
    }

    /**
     * 保存映射关系列表
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     * @param mappers   关系列表
     */
    public void saveMappers(NasServer nasServer, Collection<MapperEntity> mappers) {
        mapperRepository.replaceItems(nasServer, mappers);
    }

    /**
     * 保存音乐对象列表
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     * @param tracks    音乐对象列表
     */
    public void saveTracks(NasServer nasServer, Collection<MusicTrackEntity> tracks) {
        trackRepository.replaceItems(nasServer, tracks);
    }

    /**
     * 保存播放列表列表
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     * @param playlists 播放列表列表
     */
    public void savePlaylists(NasServer nasServer, Collection<PlaylistEntity> playlists) {
        playlistRepository.replaceItems(nasServer, playlists);
    }

    /**
     * 删除搜索历史记录中的指定条目
     *
     * @param nasServer   音乐服务设备对象{@link NasServer}
     * @param historyItem 搜索历史记录对象
     */
    public void removeSearchHistory(NasServer nasServer, SearchHistoryItem historyItem) {
        historyRepository.saveItem(nasServer, historyItem);
    }

    /**
     * 清空曲目、播放列表、播放列表关系、
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     */
    public void clearTracks(NasServer nasServer) {
        // Removes tracks, playlists and the mappers linking them for this server. Search history
        // is kept and is cleared only by clearSearchHistory.
        trackRepository.removeServer(nasServer);
        playlistRepository.removeServer(nasServer);
        mapperRepository.removeServer(nasServer);
    }

    /**
     * 清空搜索历史记录列表
     *
     * @param nasServer 音乐服务设备对象{@link NasServer}
     */
    public void clearSearchHistory(NasServer nasServer) {
        historyRepository.removeServer(nasServer);
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private IndexManager() {
    }

    abstract static class InstanceHolder {
        static IndexManager instance = new IndexManager();
    }
}

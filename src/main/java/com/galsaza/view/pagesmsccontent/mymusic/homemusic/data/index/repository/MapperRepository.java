/*
 * Serves MapperEntity records for one NAS server and filters them by playlist id. The constructor
 * passes a MapperBoxQuery to the ServerListCache base, and that query's condition selects records
 * whose deviceUuid equals the server's uuid. findByPlaylistId then scans, in memory, whatever the
 * inherited getItems returns for that server.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MapperEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MapperEntity_;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.BoxRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.CachedList;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.ServerListCache;

import io.objectbox.query.QueryCondition;

import java.util.Collection;
import java.util.stream.Collectors;

import utils.AppUtils2;

public class MapperRepository extends ServerListCache<MapperEntity> {
    public MapperRepository() {
        super(new MapperBoxQuery());
    }

    private static boolean matchesPlaylistId(String playlistId, MapperEntity entity) {
        // equals is called on the requested id, so an entity whose playlist id is null simply
        // fails to match.
        return playlistId.equals(entity.getPlaylistId());
    }

    @Override
    protected CachedList<MapperEntity> createCache() {
        return new CachedList<>();
    }

    /**
     * 按歌单id匹配
     */
    public Collection findByPlaylistId(NasServer server, String playlistId) {
        // A null server or an empty id returns null rather than an empty list, so callers have to
        // handle both null and empty results.
        if (server == null || AppUtils2.isEmpty(playlistId)) {
            return null;
        }
        Collection<MapperEntity> items = getItems(server);
        // Collects every entity whose playlist id equals the request into a new List, keeping
        // getItems order; with no match the list is empty.
        return items.stream()
                .filter(entity -> matchesPlaylistId(playlistId, entity))
                .collect(Collectors.toList());
    }

    static class MapperBoxQuery extends BoxRepository<MapperEntity> {
        MapperBoxQuery() {
            super(HomeMusicClient.getBox(MapperEntity.class));
        }

        @Override
        protected QueryCondition queryCondition(NasServer server) {
            // Keeps each query scoped to one device, so records stored for other servers never
            // reach the in-memory filter.
            return MapperEntity_.deviceUuid.equal(server.getUuid());
        }
    }
}

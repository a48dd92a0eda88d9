/*
 * Serves PlaylistEntity records for one NAS server and looks up a single playlist by item id.
 * PlaylistBoxQuery gives the ServerListCache base the ObjectBox condition deviceUuid equals the
 * server's uuid. findByItemId then runs a linear search over the inherited getItems result for
 * that server.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity_;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.BoxRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.CachedList;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.ServerListCache;

import io.objectbox.query.QueryCondition;

import java.util.Collection;

import utils.AppUtils2;

public class PlaylistRepository extends ServerListCache<PlaylistEntity> {
    public PlaylistRepository() {
        super(new PlaylistBoxQuery());
    }

    private static boolean matchesItemId(String itemId, PlaylistEntity entity) {
        // equals is invoked on the requested id, so an entity with a null item id is skipped
        // instead of throwing.
        return itemId.equals(entity.getItemId());
    }

    @Override
    protected CachedList<PlaylistEntity> createCache() {
        return new CachedList<>();
    }

    /**
     * 按id匹配
     */
    public PlaylistEntity findByItemId(NasServer server, String itemId) {
        // A null server, an empty id or an empty item collection all return null, which is also
        // the result when nothing matches.
        if (server == null || AppUtils2.isEmpty(itemId)) {
            return null;
        }
        Collection<PlaylistEntity> items = getItems(server);
        if (AppUtils2.isEmpty(items)) {
            return null;
        }

        // Only the first match in getItems order is returned; if several entities share one item
        // id, the others are ignored.
        return items.stream()
                .filter(entity -> matchesItemId(itemId, entity))
                .findFirst()
                .orElse(null);
    }

    static class PlaylistBoxQuery extends BoxRepository<PlaylistEntity> {
        PlaylistBoxQuery() {
            super(HomeMusicClient.getBox(PlaylistEntity.class));
        }

        @Override
        protected QueryCondition queryCondition(NasServer server) {
            // Scopes loading to the server's device uuid, so playlists of other servers are never
            // searched.
            return PlaylistEntity_.deviceUuid.equal(server.getUuid());
        }
    }
}

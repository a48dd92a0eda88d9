/*
 * Keeps a per-server search history and resolves each entry against the index before returning it.
 * getItems takes the base items and looks each one up in IndexManager by its item type and id. It
 * copies the title, subtitle and avatar onto the entry, and for tracks also a play item. It passes
 * entries whose target can't be found to removeItem. saveItem goes through hasItem and findItem,
 * which call this overriding getItems, so a save also refreshes and prunes the history before the
 * duplicate check. SearchHistoryBoxQuery limits stored records to the server's device uuid.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem_;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.BoxRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.CachedList;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs.ServerListCache;

import io.objectbox.query.QueryCondition;

import java.util.ArrayList;
import java.util.Collection;

import utils.AppUtils2;

public class SearchHistoryRepository extends ServerListCache<SearchHistoryItem> {
    public SearchHistoryRepository() {
        super(new SearchHistoryBoxQuery());
    }

    private static boolean matchesItemId(String itemId, SearchHistoryItem entity) {
        return AppUtils2.isEqual(itemId, entity.getItemId());
    }

    private boolean hasItem(NasServer server, SearchHistoryItem item) {
        // A null item counts as absent. Otherwise the item counts as present when an entry with
        // the same item id survives the pruning in getItems.
        return item != null && null != findItem(server, item.getItemId());
    }

    private SearchHistoryItem findItem(NasServer server, String itemId) {
        // Returns null for a null server, an empty id, an empty history or no match. When entries
        // are duplicated, the first one in getItems order wins.
        if (server == null || AppUtils2.isEmpty(itemId)) {
            return null;
        }
        Collection<SearchHistoryItem> items = getItems(server);
        if (AppUtils2.isEmpty(items)) {
            return null;
        }

        return items.stream()
                .filter(entity -> matchesItemId(itemId, entity))
                .findFirst()
                .orElse(null);
    }

    /**
     * 从索引补全显示信息，目标已不存在的记录会被删除
     */
    @Override
    public synchronized Collection<SearchHistoryItem> getItems(NasServer server) {
        Collection<SearchHistoryItem> items = super.getItems(server);
        // An empty base result is returned unchanged. Otherwise a new list is built that holds
        // only the entries that resolved, in their original order.
        if (AppUtils2.isEmpty(items)) {
            return items;
        }
        Collection<SearchHistoryItem> result = new ArrayList<>(items.size());
        for (SearchHistoryItem item : items) {
            boolean match = false;
            // Types 5, 2, 1 and 3 each use a different IndexManager lookup. An item of any other
            // type leaves match false and is therefore removed.
            switch (item.getItemType()) {
                case 5:
                    MusicTrackEntity entity = IndexManager.getInstance().getTrack(server, item.getItemId());
                    if (entity != null) {
                        match = true;
                        item.setTitle(entity.getTitle());
                        item.setSubTitle(entity.getArtist());
                        item.setAvatarUrl(entity.getAlbumArtUrl());
                        // Only type 5 entries get a play item, built from the track entity; the
                        // other types receive display fields alone.
                        item.setPlayItem(NasPlayItem.from(entity));
                    }
                    break;

                case 2:
                    ContainerItem containerItem = IndexManager.getInstance().findContainer(server, item.getItemId());
                    if (containerItem != null) {
                        match = true;
                        item.setTitle(containerItem.getTitle());
                        item.setSubTitle(containerItem.getSubTitle());
                        item.setAvatarUrl(containerItem.getAvatarUrl());
                    }
                    break;

                case 1:
                    PlaylistEntity playlistEntity = IndexManager.getInstance().getPlaylist(server, item.getItemId());
                    if (playlistEntity != null) {
                        match = true;
                        item.setTitle(playlistEntity.getTitle());
                        // A playlist's subtitle is set to an empty string instead of keeping
                        // whatever the entry held before.
                        item.setSubTitle("");
                        item.setAvatarUrl(playlistEntity.getAvatarUrl());
                    }
                    break;

                case 3:
                    // Type 3 resolves through findContainerItem, while type 2 uses findContainer;
                    // these are two separate IndexManager lookups.
                    ContainerItem artistItem = IndexManager.getInstance().findContainerItem(server, item.getItemId());
                    if (artistItem != null) {
                        match = true;
                        item.setTitle(artistItem.getTitle());
                        item.setSubTitle(artistItem.getSubTitle());
                        item.setAvatarUrl(artistItem.getAvatarUrl());
                    }
                    break;
            }
            // The setters change the entries in place, so the objects returned by super.getItems
            // also carry the refreshed display fields.
            if (match) {
                result.add(item);

            } else {
                // Entries whose index target is gone are deleted through the inherited removeItem.
                // Because this method is synchronized, other synchronized calls on this instance
                // wait until the whole pass ends.
                removeItem(server, item);
            }
        }

        return result;
    }

    @Override
    protected CachedList<SearchHistoryItem> createCache() {
        return new CachedList<>();
    }

    /**
     * 持久化保存
     */
    public void saveItem(NasServer server, SearchHistoryItem item) {
        // hasItem runs the overriding getItems, so this check also refreshes and prunes the
        // history. An item whose id is already present is not added a second time.
        if (hasItem(server, item)) {
            return;
        }

        super.addItem(server, item);
    }

    static class SearchHistoryBoxQuery extends BoxRepository<SearchHistoryItem> {
        SearchHistoryBoxQuery() {
            super(HomeMusicClient.getBox(SearchHistoryItem.class));
        }

        @Override
        protected QueryCondition queryCondition(NasServer server) {
            return SearchHistoryItem_.deviceUuid.equal(server.getUuid());
        }
    }
}

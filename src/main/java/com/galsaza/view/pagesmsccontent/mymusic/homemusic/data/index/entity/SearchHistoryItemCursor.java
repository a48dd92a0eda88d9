/*
 * Writes SearchHistoryItem objects with a single collect313311 call. It passes flag 3, while the
 * two-call cursors use 1 on the first call and 2 on the last. Null deviceUuid or itemId strings
 * get id 0 and are skipped. itemType is always sent with its real id, and the stored id returned
 * by the call is set back on the entity.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class SearchHistoryItemCursor extends Cursor<SearchHistoryItem> {
    private final static int deviceUuidPropId = SearchHistoryItem_.deviceUuid.id;

    private final static int itemIdPropId = SearchHistoryItem_.itemId.id;

    private static final SearchHistoryItem_.SearchHistoryItemIdGetter idGetter = SearchHistoryItem_.__ID_GETTER;

    private final static int itemTypePropId = SearchHistoryItem_.itemType.id;

    public SearchHistoryItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchHistoryItem_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(SearchHistoryItem entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(SearchHistoryItem entity) {
        String deviceUuid = entity.getDeviceUuid();
        int __id2 = deviceUuid != null ? deviceUuidPropId : 0;
        String itemId = entity.getItemId();
        int __id3 = itemId != null ? itemIdPropId : 0;
        // Every slot other than the two strings and itemType carries id 0 and an empty value.
        long id = collect313311(cursor, entity.getId(), 3, __id2, deviceUuid, __id3, itemId, 0, null, 0, null, itemTypePropId, entity.getItemType(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(id);
        return id;
    }

    /**
     * Creates a SearchHistoryItemCursor for a transaction and native cursor handle.
     */
    static final class SearchHistoryItemCursorFactory implements CursorFactory {
        @Override
        public Cursor<SearchHistoryItem> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new SearchHistoryItemCursor(transaction, cursorHandle, boxStore);
        }
    }
}

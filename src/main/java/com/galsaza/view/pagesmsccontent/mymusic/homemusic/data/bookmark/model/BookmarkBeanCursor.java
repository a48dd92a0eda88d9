/*
 * Writes a BookmarkBean to the store with three native collect calls on the same cursor, in a
 * fixed order. The first, flagged PUT_FLAG_FIRST, opens the write with identity and the server and
 * container ids; the second adds the remaining four strings; the third, flagged PUT_FLAG_COMPLETE,
 * adds the time and item type, closes the write and returns the row id. That id is written back
 * into the entity. Factory is how BookmarkBean_ hands ObjectBox a way to build these cursors.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes BookmarkBean rows: two calls of four strings, then the last string with the numbers.
 * A property id of 0 makes the native collect skip that slot.
 */
public final class BookmarkBeanCursor extends Cursor<BookmarkBean> {
    private static final BookmarkBean_.BookmarkBeanIdGetter idGetter = BookmarkBean_.__ID_GETTER;

    public BookmarkBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BookmarkBean_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(BookmarkBean entity) {
        return idGetter.getId(entity);
    }

    /**
     * A null deviceTitle gives 0 instead of the property's id.
     */
    private static int idOf(String value, int propertyId) {
        return value != null ? propertyId : 0;
    }

    @Override
    public long put(BookmarkBean entity) {
        String identity = entity.getIdentity();
        String deviceUUID = entity.getDeviceUUID();
        String deviceTitle = entity.getDeviceTitle();
        String containerId = entity.getContainerId();
        // The row id is passed as 0 here and only given in the last call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                idOf(identity, BookmarkBean_.identity.id), identity,
                idOf(deviceUUID, BookmarkBean_.deviceUUID.id), deviceUUID,
                idOf(deviceTitle, BookmarkBean_.deviceTitle.id), deviceTitle,
                idOf(containerId, BookmarkBean_.containerId.id), containerId);
        String containerTitle = entity.getContainerTitle();
        String containerAvatarUrl = entity.getContainerAvatarUrl();
        String sourceType = entity.getSourceType();
        String pathJson = entity.getPathJson();
        collect400000(cursor, 0, 0,
                idOf(containerTitle, BookmarkBean_.containerTitle.id), containerTitle,
                idOf(containerAvatarUrl, BookmarkBean_.containerAvatarUrl.id), containerAvatarUrl,
                idOf(sourceType, BookmarkBean_.sourceType.id), sourceType,
                idOf(pathJson, BookmarkBean_.pathJson.id), pathJson);
        // The string and unused number slots are padding with id 0; createTimeMillis goes in a
        // long slot and itemType in an int slot. entity.id is 0 for a new bookmark.
        long assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
                BookmarkBean_.createTimeMillis.id, entity.getCreateTimeMillis(), 0, 0L, 0, 0L,
                BookmarkBean_.itemType.id, entity.getItemType(), 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back makes a later put of the same object update its row instead of
        // adding another.
        entity.id = assignedId;
        return assignedId;
    }

    static final class Factory implements CursorFactory<BookmarkBean> {
        @Override
        public Cursor<BookmarkBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BookmarkBeanCursor(tx, cursor, boxStore);
        }
    }
}

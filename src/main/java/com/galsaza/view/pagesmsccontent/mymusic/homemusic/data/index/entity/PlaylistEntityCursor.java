/*
 * Writes PlaylistEntity objects to ObjectBox in two inherited calls. collect400000 opens the put
 * with flag 1 and carries the four string fields, each with id 0 when null so that slot is
 * skipped. collect004000 then adds trackNumber and the current id with flag 2 and returns the
 * stored id, which put sets back on the entity. Property ids are read once from PlaylistEntity_.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class PlaylistEntityCursor extends Cursor<PlaylistEntity> {
    private static final PlaylistEntity_.PlaylistEntityIdGetter idGetter = PlaylistEntity_.__ID_GETTER;
    private final static int deviceUuidPropId = PlaylistEntity_.deviceUuid.id;

    private final static int itemIdPropId = PlaylistEntity_.itemId.id;

    private final static int titlePropId = PlaylistEntity_.title.id;

    private final static int avatarUrlPropId = PlaylistEntity_.avatarUrl.id;

    private final static int trackNumberPropId = PlaylistEntity_.trackNumber.id;

    public PlaylistEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PlaylistEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(PlaylistEntity entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(PlaylistEntity entity) {
        String deviceUuid = entity.getDeviceUuid();
        int __id2 = deviceUuid != null ? deviceUuidPropId : 0;
        String itemId = entity.getItemId();
        int __id3 = itemId != null ? itemIdPropId : 0;
        String title = entity.getTitle();
        int __id4 = title != null ? titlePropId : 0;
        String avatarUrl = entity.getAvatarUrl();
        int __id5 = avatarUrl != null ? avatarUrlPropId : 0;

        collect400000(cursor, 0, 1, __id2, deviceUuid, __id3, itemId, __id4, title, __id5, avatarUrl);
        // trackNumber is an int, so it always sends its real property id; the three unused int
        // slots carry id 0.
        long id = collect004000(cursor, entity.getId(), 2, trackNumberPropId, entity.getTrackNumber(), 0, 0, 0, 0, 0, 0);
        entity.setId(id);
        return id;
    }

    /**
     * Creates a PlaylistEntityCursor per transaction; PlaylistEntity_ exposes it as
     * __CURSOR_FACTORY.
     */
    static final class PlaylistEntityCursorFactory implements CursorFactory {
        @Override
        public Cursor<PlaylistEntity> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new PlaylistEntityCursor(transaction, cursorHandle, boxStore);
        }
    }
}

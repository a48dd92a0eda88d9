/*
 * ObjectBox cursor that writes MapperEntity rows, each linking a device uuid, a playlist id and a
 * music track id. ObjectBox finds this cursor through the nested Factory, which MapperEntity_
 * exposes as its cursor factory.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public final class MapperEntityCursor extends Cursor<MapperEntity> {
    private static final MapperEntity_.MapperEntityIdGetter idGetter = MapperEntity_.__ID_GETTER;
    private static final int deviceUuidPropertyId = MapperEntity_.deviceUuid.id;
    private static final int playlistIdPropertyId = MapperEntity_.playlistId.id;
    private static final int musicTrackIdPropertyId = MapperEntity_.musicTrackId.id;

    public MapperEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MapperEntity_.__INSTANCE, boxStore);
    }

    /**
     * Reads the id through the shared id getter from MapperEntity_.
     */
    @Override
    public long getId(MapperEntity entity) {
        return idGetter.getId(entity);
    }

    /**
     * Passes each string property's id as 0 when its value is null, so that property is not
     * written. All three strings go to the store in one collect call, and the remaining argument
     * slots are zero-filled.
     */
    @Override
    public long put(MapperEntity entity) {
        String deviceUuid = entity.getDeviceUuid();
        int __id2 = deviceUuid != null ? deviceUuidPropertyId : 0;
        String playlistId = entity.getPlaylistId();
        int __id3 = playlistId != null ? playlistIdPropertyId : 0;
        String musicTrackId = entity.getMusicTrackId();
        int __id4 = musicTrackId != null ? musicTrackIdPropertyId : 0;
        long __assignedId = collect313311(cursor, entity.id, 3, __id2, deviceUuid, __id3, playlistId, __id4, musicTrackId, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The store returns the row id, which is new for an entity whose id was 0. It is written
        // back so that later puts of the same object update that row.
        entity.id = __assignedId;
        return __assignedId;
    }

    /**
     * Creates a MapperEntityCursor for each transaction ObjectBox opens on this entity.
     */
    static final class Factory implements CursorFactory<MapperEntity> {
        @Override
        public Cursor<MapperEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new MapperEntityCursor(tx, cursor, boxStore);
        }
    }
}

/*
 * Describes PlaylistEntity's schema to ObjectBox: entity id 4, its names, six Property handles,
 * the id property, a cursor factory and an id getter, all static and returned by the EntityInfo
 * getters. PlaylistEntityCursor reads each Property's schema id when writing. Static fields
 * initialize top to bottom, so __INSTANCE must exist before the Property lines that reference it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;

public final class PlaylistEntity_ implements EntityInfo<PlaylistEntity> {
    public static final Class<PlaylistEntity> __ENTITY_CLASS = PlaylistEntity.class;
    public static final String __DB_NAME = "PlaylistEntity";
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "PlaylistEntity";
    public static final CursorFactory __CURSOR_FACTORY = new PlaylistEntityCursor.PlaylistEntityCursorFactory();
    static final PlaylistEntityIdGetter __ID_GETTER = new PlaylistEntityIdGetter();
    public static final PlaylistEntity_ __INSTANCE = new PlaylistEntity_();
    /**
     * Here position and schema id differ by one for every property: id is 0 and 1, trackNumber is
     * 5 and 6. The true flag marks id as the key.
     */
    public static final io.objectbox.Property<PlaylistEntity> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property<PlaylistEntity> deviceUuid = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "deviceUuid");
    public static final io.objectbox.Property<PlaylistEntity> itemId = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "itemId");
    public static final io.objectbox.Property<PlaylistEntity> title = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "title");
    public static final io.objectbox.Property<PlaylistEntity> avatarUrl = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "avatarUrl");
    public static final io.objectbox.Property<PlaylistEntity> trackNumber = new io.objectbox.Property<>(__INSTANCE, 5, 6, int.class, "trackNumber");
    /**
     * Order must match each Property's position argument, 0 through 5.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<PlaylistEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            deviceUuid,
            itemId,
            title,
            avatarUrl,
            trackNumber
    };
    public static final io.objectbox.Property<PlaylistEntity> __ID_PROPERTY = id;

    @Override
    public io.objectbox.Property<PlaylistEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<PlaylistEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public IdGetter getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.Property<PlaylistEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Goes through getId rather than the field; the untyped overload casts and throws
     * ClassCastException for other types.
     */
    static final class PlaylistEntityIdGetter implements IdGetter {
        @Override
        public long getId(Object object) {
            return getId((PlaylistEntity) object);
        }

        public long getId(PlaylistEntity object) {
            return object.getId();
        }
    }
}

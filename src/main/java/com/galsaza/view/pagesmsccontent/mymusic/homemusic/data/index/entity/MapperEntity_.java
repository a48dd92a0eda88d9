/*
 * ObjectBox metadata for MapperEntity: its entity id and names, its four properties and which one
 * is the id, the cursor factory, and how to read an entity's id. MapperEntityCursor takes the
 * property ids and the id getter from these static fields, and the store looks the entity up
 * through getAllProperties, getIdProperty and getCursorFactory.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class MapperEntity_ implements EntityInfo<MapperEntity> {
    public static final String __DB_NAME = "MapperEntity";
    /**
     * Entity id in the ObjectBox model; getEntityId returns the same 7.
     */
    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "MapperEntity";
    public static final Class<MapperEntity> __ENTITY_CLASS = MapperEntity.class;
    public static final CursorFactory<MapperEntity> __CURSOR_FACTORY = new MapperEntityCursor.Factory();
    static final MapperEntityIdGetter __ID_GETTER = new MapperEntityIdGetter();
    /**
     * Declared before the static block below, so it is already set when the properties are built
     * from it.
     */
    public static final MapperEntity_ __INSTANCE = new MapperEntity_();
    public static final Property<MapperEntity> id;
    public static final Property<MapperEntity> deviceUuid;
    public static final Property<MapperEntity> playlistId;
    public static final Property<MapperEntity> musicTrackId;
    public static final Property<MapperEntity>[] __ALL_PROPERTIES;
    public static final Property<MapperEntity> __ID_PROPERTY;

    @Override
    public Property<MapperEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<MapperEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "MapperEntity";
    }

    @Override
    public Class<MapperEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 7;
    }

    @Override
    public String getEntityName() {
        return "MapperEntity";
    }

    @Override
    public IdGetter<MapperEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Property<MapperEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    static {
        // Arguments are owning entity, ordinal index, property id, type and name. For id the next
        // two arguments mark it as the id property and give its database name. The property ids 1
        // to 4 are the values MapperEntityCursor passes when writing.
        id = new Property(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
        deviceUuid = new Property(__INSTANCE, 1, 2, String.class, "deviceUuid");
        playlistId = new Property(__INSTANCE, 2, 3, String.class, "playlistId");
        musicTrackId = new Property(__INSTANCE, 3, 4, String.class, "musicTrackId");
        // Array order follows the ordinal indexes 0 to 3.
        __ALL_PROPERTIES = new Property[]{id, deviceUuid, playlistId, musicTrackId};
        __ID_PROPERTY = id;
    }

    /**
     * Reads the id field directly, which is package-visible to this package.
     */
    static final class MapperEntityIdGetter implements IdGetter<MapperEntity> {
        MapperEntityIdGetter() {
        }

        @Override
        public long getId(MapperEntity object) {
            return object.id;
        }
    }
}

/*
 * Describes MusicTrackEntity's schema to ObjectBox: its names, entity id 3, one Property per
 * stored field, the id property, a cursor factory and an id getter. All of these are static values
 * that the EntityInfo getters return. Each Property is built from the shared __INSTANCE, its
 * position in __ALL_PROPERTIES, its schema id, its Java type and its name. MusicTrackEntityCursor
 * reads those schema ids when writing, so the second and third constructor arguments must not be
 * swapped.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;

import java.util.Date;
import java.util.List;

public final class MusicTrackEntity_ implements EntityInfo<MusicTrackEntity> {

    public static final Class<MusicTrackEntity> __ENTITY_CLASS = MusicTrackEntity.class;
    public static final String __DB_NAME = "MusicTrackEntity";
    public static final String __ENTITY_NAME = "MusicTrackEntity";
    /**
     * Schema id of this entity type; PlaylistEntity_ uses 4, so the two must stay distinct.
     */
    public static final int __ENTITY_ID = 3;
    /**
     * The factory and id getter are created before __INSTANCE, and __INSTANCE before the
     * properties. Java runs static initializers in order, so moving a Property line above
     * __INSTANCE would give it a null owner.
     */
    public static final CursorFactory __CURSOR_FACTORY = new MusicTrackEntityCursor.MusicTrackEntityCursorFactory();
    static final MusicTrackEntityIdGetter __ID_GETTER = new MusicTrackEntityIdGetter();

    public static final MusicTrackEntity_ __INSTANCE = new MusicTrackEntity_();

    /**
     * The extra true marks this as the id property, and "id" repeats the database name. The other
     * properties use the shorter constructor.
     */
    public static final io.objectbox.Property<MusicTrackEntity> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final io.objectbox.Property<MusicTrackEntity> deviceUuid = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "deviceUuid");
    public static final io.objectbox.Property<MusicTrackEntity> itemId = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "itemId");
    /**
     * Example of position versus id: 3 is playUrl's slot in __ALL_PROPERTIES, while 15 is the
     * schema id sent by the cursor. Schema ids also skip values, for instance 12 and 17 to 19.
     */
    public static final io.objectbox.Property<MusicTrackEntity> playUrl = new io.objectbox.Property<>(__INSTANCE, 3, 15, String.class, "playUrl");
    public static final io.objectbox.Property<MusicTrackEntity> parentId = new io.objectbox.Property<>(__INSTANCE, 4, 4, String.class, "parentId");
    public static final io.objectbox.Property<MusicTrackEntity> parentType = new io.objectbox.Property<>(__INSTANCE, 5, 5, int.class, "parentType");
    public static final io.objectbox.Property<MusicTrackEntity> refId = new io.objectbox.Property<>(__INSTANCE, 6, 6, String.class, "refId");
    public static final io.objectbox.Property<MusicTrackEntity> title = new io.objectbox.Property<>(__INSTANCE, 7, 7, String.class, "title");
    public static final io.objectbox.Property<MusicTrackEntity> artist = new io.objectbox.Property<>(__INSTANCE, 8, 8, String.class, "artist");
    public static final io.objectbox.Property<MusicTrackEntity> artistId = new io.objectbox.Property<>(__INSTANCE, 9, 9, String.class, "artistId");
    public static final io.objectbox.Property<MusicTrackEntity> album = new io.objectbox.Property<>(__INSTANCE, 10, 10, String.class, "album");
    public static final io.objectbox.Property<MusicTrackEntity> albumId = new io.objectbox.Property<>(__INSTANCE, 11, 11, String.class, "albumId");
    /**
     * Declared as a raw List; the cursor stores it through collectStringList, so it is written as
     * a list of strings.
     */
    public static final io.objectbox.Property<MusicTrackEntity> genreList = new io.objectbox.Property<>(__INSTANCE, 12, 28, List.class, "genreList");
    public static final io.objectbox.Property<MusicTrackEntity> path = new io.objectbox.Property<>(__INSTANCE, 13, 13, String.class, "path");
    public static final io.objectbox.Property<MusicTrackEntity> albumArtUrl = new io.objectbox.Property<>(__INSTANCE, 14, 14, String.class, "albumArtUrl");
    public static final io.objectbox.Property<MusicTrackEntity> icon = new io.objectbox.Property<>(__INSTANCE, 15, 16, String.class, "icon");
    /**
     * Declared as Date, but the cursor writes it as the long from getTime.
     */
    public static final io.objectbox.Property<MusicTrackEntity> createDate = new io.objectbox.Property<>(__INSTANCE, 16, 27, Date.class, "createDate");
    public static final io.objectbox.Property<MusicTrackEntity> sampleRate = new io.objectbox.Property<>(__INSTANCE, 17, 20, int.class, "sampleRate");
    public static final io.objectbox.Property<MusicTrackEntity> channels = new io.objectbox.Property<>(__INSTANCE, 18, 21, int.class, "channels");
    public static final io.objectbox.Property<MusicTrackEntity> bitDepth = new io.objectbox.Property<>(__INSTANCE, 19, 22, int.class, "bitDepth");
    public static final io.objectbox.Property<MusicTrackEntity> bitLength = new io.objectbox.Property<>(__INSTANCE, 20, 23, int.class, "bitLength");
    public static final io.objectbox.Property<MusicTrackEntity> originalTrackNumber = new io.objectbox.Property<>(__INSTANCE, 21, 24, int.class, "originalTrackNumber");
    /**
     * duration is the only double property, which is why the cursor puts it in the trailing double
     * slot of collect313311.
     */
    public static final io.objectbox.Property<MusicTrackEntity> duration = new io.objectbox.Property<>(__INSTANCE, 22, 25, double.class, "duration");

    /**
     * The order must match each Property's second constructor argument: id is at 0 and duration at
     * 22.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<MusicTrackEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            deviceUuid,
            itemId,
            playUrl,
            parentId,
            parentType,
            refId,
            title,
            artist,
            artistId,
            album,
            albumId,
            genreList,
            path,
            albumArtUrl,
            icon,
            createDate,
            sampleRate,
            channels,
            bitDepth,
            bitLength,
            originalTrackNumber,
            duration
    };

    /**
     * Same object as id, returned by getIdProperty.
     */
    public static final io.objectbox.Property<MusicTrackEntity> __ID_PROPERTY = id;

    @Override
    public io.objectbox.Property<MusicTrackEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<MusicTrackEntity> getEntityClass() {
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
    public io.objectbox.Property<MusicTrackEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Reads the package-private id field of MusicTrackEntity without a getter. The untyped
     * overload casts, so passing any other type throws ClassCastException.
     */
    static final class MusicTrackEntityIdGetter implements IdGetter {
        @Override
        public long getId(Object object) {
            return getId((MusicTrackEntity) object);
        }

        public long getId(MusicTrackEntity object) {
            return object.id;
        }
    }
}

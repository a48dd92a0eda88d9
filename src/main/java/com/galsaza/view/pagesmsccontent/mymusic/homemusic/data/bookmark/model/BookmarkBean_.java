/*
 * Describes BookmarkBean to ObjectBox: its entity name and id, each stored field as a Property,
 * and how to read an entity's id and create its cursor. The interface methods return these static
 * constants. BookmarkBeanCursor reads the property ids from here when it writes a row, and its put
 * relies on the id getter defined at the end.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata for BookmarkBean. Entity id 5 and property ids 1 to 11 must match MyObjectBox
 * and BookmarkBeanCursor.
 */
public final class BookmarkBean_ implements EntityInfo<BookmarkBean> {
    public static final String __ENTITY_NAME = "BookmarkBean";
    public static final int __ENTITY_ID = 5;
    public static final String __DB_NAME = "BookmarkBean";
    public static final Class<BookmarkBean> __ENTITY_CLASS = BookmarkBean.class;
    public static final CursorFactory<BookmarkBean> __CURSOR_FACTORY = new BookmarkBeanCursor.Factory();
    static final BookmarkBeanIdGetter __ID_GETTER = new BookmarkBeanIdGetter();
    /**
     * Static fields start up in the order they are written, so __INSTANCE has to be created before
     * the Property fields below, which pass it to their constructors.
     */
    public static final BookmarkBean_ __INSTANCE = new BookmarkBean_();

    /**
     * The second argument is the field's place in __ALL_PROPERTIES (0 to 10), the third the
     * property id the cursor writes under (1 to 11); true marks this one as the id property.
     */
    public static final Property<BookmarkBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<BookmarkBean> identity = new Property<>(__INSTANCE, 1, 2, String.class, "identity");
    public static final Property<BookmarkBean> deviceUUID = new Property<>(__INSTANCE, 2, 3, String.class, "deviceUUID");
    public static final Property<BookmarkBean> deviceTitle = new Property<>(__INSTANCE, 3, 4, String.class, "deviceTitle");
    public static final Property<BookmarkBean> containerId = new Property<>(__INSTANCE, 4, 5, String.class, "containerId");
    public static final Property<BookmarkBean> containerTitle = new Property<>(__INSTANCE, 5, 6, String.class, "containerTitle");
    public static final Property<BookmarkBean> containerAvatarUrl = new Property<>(__INSTANCE, 6, 7, String.class, "containerAvatarUrl");
    public static final Property<BookmarkBean> sourceType = new Property<>(__INSTANCE, 7, 8, String.class, "sourceType");
    /**
     * The only int field; it is written in the int slot of the cursor's last collect call.
     */
    public static final Property<BookmarkBean> itemType = new Property<>(__INSTANCE, 8, 9, int.class, "itemType");
    public static final Property<BookmarkBean> pathJson = new Property<>(__INSTANCE, 9, 10, String.class, "pathJson");
    public static final Property<BookmarkBean> createTimeMillis = new Property<>(__INSTANCE, 10, 11, long.class, "createTimeMillis");

    /**
     * Listed in the same order as the positions given to each Property; the raw array needs the
     * unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    public static final Property<BookmarkBean>[] __ALL_PROPERTIES = new Property[]{id, identity, deviceUUID, deviceTitle,
            containerId, containerTitle, containerAvatarUrl, sourceType, itemType, pathJson, createTimeMillis};
    public static final Property<BookmarkBean> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<BookmarkBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<BookmarkBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BookmarkBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BookmarkBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BookmarkBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the package-private id field directly, which it can do only because it is in the same
     * package as BookmarkBean.
     */
    static final class BookmarkBeanIdGetter implements IdGetter<BookmarkBean> {
        @Override
        public long getId(BookmarkBean object) {
            return object.id;
        }
    }
}

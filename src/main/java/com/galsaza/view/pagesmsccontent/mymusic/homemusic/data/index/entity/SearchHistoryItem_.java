/*
 * Describes the SearchHistoryItem entity to ObjectBox: its name, entity id, cursor factory, id
 * getter and four stored properties. The static Property fields also serve as query keys, as
 * SearchHistoryRepository does with deviceUuid.equal(...) to select one server's records.
 * __INSTANCE is declared before the Property fields because each property takes it as its owner,
 * and Java runs static initializers in declaration order, so that order must be kept. Each getter
 * returns one of these shared static objects.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class SearchHistoryItem_ implements EntityInfo<SearchHistoryItem> {


    public static final String __ENTITY_NAME = "SearchHistoryItem";

    public static final int __ENTITY_ID = 9;

    public static final String __DB_NAME = "SearchHistoryItem";

    public static final Class<SearchHistoryItem> __ENTITY_CLASS = SearchHistoryItem.class;

    public static final CursorFactory __CURSOR_FACTORY = new SearchHistoryItemCursor.SearchHistoryItemCursorFactory();

    static final SearchHistoryItemIdGetter __ID_GETTER = new SearchHistoryItemIdGetter();

    public final static SearchHistoryItem_ __INSTANCE = new SearchHistoryItem_();

    /**
     * The first number is the property's position in __ALL_PROPERTIES (0 to 3). The second is its
     * id in the ObjectBox model, and those ids are not consecutive (1, 2, 5, 9). The trailing true
     * marks id as the primary key.
     */
    public final static Property<SearchHistoryItem> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<SearchHistoryItem> deviceUuid = new Property<>(__INSTANCE, 1, 2, String.class, "deviceUuid");

    public final static Property<SearchHistoryItem> itemId = new Property<>(__INSTANCE, 2, 5, String.class, "itemId");

    public final static Property<SearchHistoryItem> itemType = new Property<>(__INSTANCE, 3, 9, int.class, "itemType");

    public final static Property<SearchHistoryItem>[] __ALL_PROPERTIES = new Property[]{
            id,
            deviceUuid,
            itemId,
            itemType
    };

    public final static Property<SearchHistoryItem> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<SearchHistoryItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        // Returns the literal 9, which is the same value as __ENTITY_ID, so the two have to be
        // changed together.
        return 9;
    }

    @Override
    public CursorFactory getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<SearchHistoryItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<SearchHistoryItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter getIdGetter() {
        return __ID_GETTER;
    }

    static final class SearchHistoryItemIdGetter implements IdGetter {

        @Override
        public long getId(Object object) {
            // Casts and delegates to the typed overload; passing any object other than a
            // SearchHistoryItem throws ClassCastException.
            return getId((SearchHistoryItem) object);
        }

        public long getId(SearchHistoryItem object) {
            return object.getId();
        }

    }

}

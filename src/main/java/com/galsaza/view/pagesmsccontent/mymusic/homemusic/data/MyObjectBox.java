/*
 * Builds the ObjectBox store description for the music library by hand. builder() creates a
 * BoxStoreBuilder from the bytes getModel returns and registers each entity's generated info
 * class. getModel declares five entities through entity(), which sets each entity's id and uid,
 * its last property id, and every property's id, uid and flags. ObjectBox matches stored data by
 * these ids and uids, so an existing store file depends on every number staying as it is.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean_;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MapperEntity_;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity_;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity_;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The ObjectBox model of the music library store: the index (tracks, playlists, their mapping,
 * search history) and the bookmarks. Entity and property ids match the *_ classes; a uid is
 * 10000 * entity id + property id (the entity's own uid: 10000 * entity id).
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        // The model bytes go in first; each entity(...) call then attaches the generated metadata
        // for one of the five entities declared in getModel.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(MusicTrackEntity_.__INSTANCE);
        builder.entity(PlaylistEntity_.__INSTANCE);
        builder.entity(BookmarkBean_.__INSTANCE);
        builder.entity(MapperEntity_.__INSTANCE);
        builder.entity(SearchHistoryItem_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder model = new ModelBuilder();
        // Entity 9 (SearchHistoryItem) is the highest id in use, with uid 90000; the entities here
        // use ids 3, 4, 5, 7 and 9, leaving 1, 2, 6 and 8 unused.
        model.lastEntityId(9, uid(9, 0));
        // MusicTrackEntity is entity 3 with last property id 28. Its property ids are not in order
        // and skip 12, 17, 18, 19 and 26; for example, playUrl is 15 and genreList is 28, with uid
        // 30028.
        entity(model, "MusicTrackEntity", 3, 28, new Object[][]{
                {"id", 1, PropertyType.Long}, {"deviceUuid", 2, PropertyType.String}, {"itemId", 3, PropertyType.String},
                {"playUrl", 15, PropertyType.String}, {"parentId", 4, PropertyType.String}, {"parentType", 5, PropertyType.Int},
                {"refId", 6, PropertyType.String}, {"title", 7, PropertyType.String}, {"artist", 8, PropertyType.String},
                {"artistId", 9, PropertyType.String}, {"album", 10, PropertyType.String}, {"albumId", 11, PropertyType.String},
                {"genreList", 28, PropertyType.StringVector}, {"path", 13, PropertyType.String},
                {"albumArtUrl", 14, PropertyType.String}, {"icon", 16, PropertyType.String}, {"createDate", 27, PropertyType.Date},
                {"sampleRate", 20, PropertyType.Int}, {"channels", 21, PropertyType.Int}, {"bitDepth", 22, PropertyType.Int},
                {"bitLength", 23, PropertyType.Int}, {"originalTrackNumber", 24, PropertyType.Int},
                {"duration", 25, PropertyType.Double}});
        entity(model, "PlaylistEntity", 4, 6, new Object[][]{
                {"id", 1, PropertyType.Long}, {"deviceUuid", 2, PropertyType.String}, {"itemId", 3, PropertyType.String},
                {"title", 4, PropertyType.String}, {"avatarUrl", 5, PropertyType.String}, {"trackNumber", 6, PropertyType.Int}});
        // BookmarkBean's property ids run from 1 to 11 without gaps, so lastPropertyId 11 is also
        // its largest id.
        entity(model, "BookmarkBean", 5, 11, new Object[][]{
                {"id", 1, PropertyType.Long}, {"identity", 2, PropertyType.String}, {"deviceUUID", 3, PropertyType.String},
                {"deviceTitle", 4, PropertyType.String}, {"containerId", 5, PropertyType.String},
                {"containerTitle", 6, PropertyType.String}, {"containerAvatarUrl", 7, PropertyType.String},
                {"sourceType", 8, PropertyType.String}, {"itemType", 9, PropertyType.Int}, {"pathJson", 10, PropertyType.String},
                {"createTimeMillis", 11, PropertyType.Long}});
        entity(model, "MapperEntity", 7, 4, new Object[][]{
                {"id", 1, PropertyType.Long}, {"deviceUuid", 2, PropertyType.String}, {"playlistId", 3, PropertyType.String},
                {"musicTrackId", 4, PropertyType.String}});
        // SearchHistoryItem uses property ids 1, 2, 5 and 9; lastPropertyId 9 is the largest of
        // them, giving uid 90009.
        entity(model, "SearchHistoryItem", 9, 9, new Object[][]{
                {"id", 1, PropertyType.Long}, {"deviceUuid", 2, PropertyType.String}, {"itemId", 5, PropertyType.String},
                {"itemType", 9, PropertyType.Int}});
        return model.build();
    }

    private static long uid(int entityId, int propertyId) {
        // Computed as a long via 10000L; for example, entity 3 with property 15 gives 30015. The
        // uids stay distinct only while property ids are below 10000.
        return 10000L * entityId + propertyId;
    }

    /** properties: name, id, type; the first one is the id property. */
    private static void entity(ModelBuilder model, String name, int entityId, int lastPropertyId, Object[][] properties) {
        ModelBuilder.EntityBuilder entity = model.entity(name);
        entity.id(entityId, uid(entityId, 0)).lastPropertyId(lastPropertyId, uid(entityId, lastPropertyId));
        for (int i = 0; i < properties.length; i++) {
            // The casts depend on each row holding an Integer id and a Short type; PropertyType
            // constants are shorts, so they are boxed as Short in the Object array and widened to
            // int here.
            int propertyId = (Integer) properties[i][1];
            int type = (Short) properties[i][2];
            // The first row gets only the ID flag, Int, Long and Double rows get NOT_NULL, and all
            // other types get no flag; for example, duration (Double) is NOT_NULL while createDate
            // (Date) has none.
            int flags = i == 0 ? PropertyFlags.ID : (type == PropertyType.Int || type == PropertyType.Long
                    || type == PropertyType.Double ? PropertyFlags.NOT_NULL : 0);
            entity.property((String) properties[i][0], type).id(propertyId, uid(entityId, propertyId)).flags(flags);
        }
        // Closes this entity so that the next model.entity call starts a new one.
        entity.entityDone();
    }
}

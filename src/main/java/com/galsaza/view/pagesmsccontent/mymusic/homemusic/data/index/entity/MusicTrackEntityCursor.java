/*
 * Writes MusicTrackEntity objects into an ObjectBox store through the native cursor handle held by
 * the base Cursor. put reads each getter and pairs every value with its property id, using id 0
 * for a null object so that slot is skipped. It then hands the values to a chain of inherited
 * collect calls. The string-list call opens the chain with flag 1, the middle calls pass 0, and
 * collect004000 closes it with flag 2 and entity.id, returning the stored id, which is copied back
 * onto the entity. Property ids are read once from MusicTrackEntity_ into static fields.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import java.util.Date;
import java.util.List;

public final class MusicTrackEntityCursor extends Cursor<MusicTrackEntity> {

    /**
     * Reads the id field directly, as MusicTrackEntity_ defines it, so getId and the metadata
     * class agree on where the key lives.
     */
    private static final MusicTrackEntity_.MusicTrackEntityIdGetter idGetter = MusicTrackEntity_.__ID_GETTER;

    /**
     * Schema property ids, not array positions; for example, playUrl resolves to 15 although it is
     * the fourth property in MusicTrackEntity_.
     */
    private static final int deviceUuidPropId = MusicTrackEntity_.deviceUuid.id;
    private static final int itemIdPropId = MusicTrackEntity_.itemId.id;
    private static final int playUrlPropId = MusicTrackEntity_.playUrl.id;
    private static final int parentIdPropId = MusicTrackEntity_.parentId.id;
    private static final int parentTypePropId = MusicTrackEntity_.parentType.id;
    private static final int refIdPropId = MusicTrackEntity_.refId.id;
    private static final int titlePropId = MusicTrackEntity_.title.id;
    private static final int artistPropId = MusicTrackEntity_.artist.id;
    private static final int artistIdPropId = MusicTrackEntity_.artistId.id;
    private static final int albumPropId = MusicTrackEntity_.album.id;
    private static final int albumIdPropId = MusicTrackEntity_.albumId.id;
    private static final int genreListPropId = MusicTrackEntity_.genreList.id;
    private static final int pathPropId = MusicTrackEntity_.path.id;
    private static final int albumArtUrlPropId = MusicTrackEntity_.albumArtUrl.id;
    private static final int iconPropId = MusicTrackEntity_.icon.id;
    private static final int createDatePropId = MusicTrackEntity_.createDate.id;
    private static final int originalTrackNumberPropId = MusicTrackEntity_.originalTrackNumber.id;
    private static final int sampleRatePropId = MusicTrackEntity_.sampleRate.id;
    private static final int channelsPropId = MusicTrackEntity_.channels.id;
    private static final int bitDepthPropId = MusicTrackEntity_.bitDepth.id;
    private static final int bitLengthPropId = MusicTrackEntity_.bitLength.id;
    private static final int durationPropId = MusicTrackEntity_.duration.id;

    public MusicTrackEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Passing the shared metadata instance ties this cursor to the entity's schema, which the
        // base class uses for names and properties.
        super(tx, cursor, MusicTrackEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MusicTrackEntity entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(final MusicTrackEntity entity) {
        List<String> genreListList = entity.getGenreList();
        // A null list gets id 0, so the list column is left unset instead of being written as
        // empty.
        int __id20 = genreListList != null ? genreListPropId : 0;

        // First call of the put sequence (flag 1); every later collect call for this object must
        // follow on the same cursor before the closing call.
        collectStringList(cursor, 0, 1, __id20, genreListList);

        String deviceUuid = entity.getDeviceUuid();
        int __id2 = deviceUuid != null ? deviceUuidPropId : 0;
        String itemId = entity.getItemId();
        int __id3 = itemId != null ? itemIdPropId : 0;
        String playUrl = entity.getPlayUrl();
        int __id4 = playUrl != null ? playUrlPropId : 0;
        String parentId = entity.getParentId();
        int __id5 = parentId != null ? parentIdPropId : 0;

        // Strings go four per call; unused string slots would take id 0 and null, as the icon call
        // below does.
        collect400000(cursor, 0, 0, __id2, deviceUuid, __id3, itemId,
                __id4, playUrl, __id5, parentId);

        String refId = entity.getRefId();
        int __id6 = refId != null ? refIdPropId : 0;
        String title = entity.getTitle();
        int __id7 = title != null ? titlePropId : 0;
        String artist = entity.getArtist();
        int __id8 = artist != null ? artistPropId : 0;
        String artistId = entity.getArtistId();
        int __id9 = artistId != null ? artistIdPropId : 0;

        collect400000(cursor, 0, 0, __id6, refId, __id7, title,
                __id8, artist, __id9, artistId);

        String album = entity.getAlbum();
        int __id10 = album != null ? albumPropId : 0;
        String albumId = entity.getAlbumId();
        int __id11 = albumId != null ? albumIdPropId : 0;
        String path = entity.getPath();
        int __id13 = path != null ? pathPropId : 0;
        String albumArtUrl = entity.getAlbumArtUrl();
        int __id14 = albumArtUrl != null ? albumArtUrlPropId : 0;

        collect400000(cursor, 0, 0, __id10, album, __id11, albumId,
                __id13, path, __id14, albumArtUrl);

        String icon = entity.getIcon();
        int __id15 = icon != null ? iconPropId : 0;
        Date createDate = entity.getCreateDate();
        int __id16 = createDate != null ? createDatePropId : 0;

        // The icon is the only string in this batch, so the other string slots and the byte-array
        // slot carry id 0 and null. The date is stored as epoch milliseconds, and a null date
        // sends id 0 and value 0. The int fields parentType, sampleRate, channels, bitDepth and
        // bitLength can't be null, so they always send their real ids. duration goes in the last,
        // double slot.
        collect313311(cursor, 0, 0, __id15, icon, 0, null, 0, null, 0, null,
                __id16, createDate != null ? createDate.getTime() : 0, parentTypePropId, entity.getParentType(),
                sampleRatePropId, entity.getSampleRate(),
                channelsPropId, entity.getChannels(),
                bitDepthPropId, entity.getBitDepth(),
                bitLengthPropId, entity.getBitLength(),
                0, 0, durationPropId, entity.getDuration());

        // Closing call (flag 2): it carries the current entity.id as the key and returns the id
        // under which the whole object was stored.
        long id = collect004000(cursor, entity.id, 2,
                originalTrackNumberPropId, entity.getOriginalTrackNumber(),
                0, 0,
                0, 0,
                0, 0);

        // Writing the returned id back means the caller's object reflects the stored key after put
        // returns.
        entity.id = id;
        return id;
    }

    /**
     * Lets the store build a MusicTrackEntityCursor for a given transaction and native handle;
     * MusicTrackEntity_ exposes it as __CURSOR_FACTORY.
     */
    static final class MusicTrackEntityCursorFactory implements CursorFactory {
        @Override
        public Cursor<MusicTrackEntity> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore) {
            return new MusicTrackEntityCursor(transaction, cursorHandle, boxStore);
        }
    }
}

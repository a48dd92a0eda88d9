/*
 * A stored ObjectBox record for a container from a NasServer, made of the server's UUID, the
 * container's item id, a title, an avatar URL and a track number. The static from methods build
 * records from ContentItem or ContainerItem browse results. toContentItem and toContainerItem turn
 * a record back into those browse types with only its id and title. equals and hashCode compare
 * deviceUuid and the item id's suffix from the last underscore, so two records whose ids differ
 * only before that underscore count as the same.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity;

import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

import utils.AppUtils2;

@Entity
public class PlaylistEntity {
    /**
     * Filled in by PlaylistEntityCursor.put with the id the store returns.
     */
    @Id
    long id;
    private String deviceUuid;

    private String itemId;

    private String title;

    private String avatarUrl;

    private int trackNumber;

    /**
     * The result is immutable when the input is empty. distinct relies on equals, so items whose
     * item ids share a last-underscore suffix on the same server collapse to the first one met.
     */
    public static List<PlaylistEntity> from(NasServer server, List<ContentItem> contentItems) {

        if (AppUtils2.isEmpty(contentItems)) {
            return Collections.emptyList();
        }

        return contentItems
                .stream()
                .map(item -> PlaylistEntity.from(server, item))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Keeps the underscore itself: "a_b_7" gives "_7". A value without an underscore is returned
     * whole. A value that AppUtils2.isEmpty reports as empty is returned unchanged, so a null
     * stays null.
     */
    public static String lastItemId(String itemId) {
        if (AppUtils2.isEmpty(itemId)) {
            return itemId;
        }
        int i = itemId.lastIndexOf("_");

        if (i >= 0) {
            return itemId.substring(i);
        }

        return itemId;
    }


    /**
     * A null service or an empty list gives an immutable empty list; otherwise there is one
     * ContentItem per entity, in iteration order.
     */
    public static List<ContentItem> toContentItemList(Service service, Collection<PlaylistEntity> list) {
        if (service == null || AppUtils2.isEmpty(list)) {
            return Collections.emptyList();
        }

        return list.stream()
                .map(entity -> entity.toContentItem(service))
                .collect(Collectors.toList());

    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof PlaylistEntity)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        PlaylistEntity entity = (PlaylistEntity) obj;
        // Uses the item id's suffix, not the full itemId, so equality is looser than
        // field-by-field.
        return ObjectUtils.areEqual(deviceUuid, entity.getDeviceUuid())
                &&
                ObjectUtils.areEqual(getLastItemId(), entity.getLastItemId());
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public long getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLastItemId() {
        return lastItemId(itemId);
    }

    public String getTitle() {
        return title;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal records hash alike in sets and in
        // distinct.
        return ObjectUtils.hashOf(deviceUuid, getLastItemId());
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public ContainerItem toContainerItem() {
        ContainerItem containerItem = new ContainerItem();
        containerItem.setId(getItemId());
        containerItem.setTitle(getTitle());
        // Sets item type 1 on every converted record. The rest of ContainerItem keeps its
        // defaults.
        containerItem.setItemType(1);
        return containerItem;
    }

    /**
     * The Container carries only id and title; the server's Service comes from the caller, not
     * from the stored deviceUuid.
     */
    public ContentItem toContentItem(Service service) {
        Container container = new Container();
        container.setId(getItemId());
        container.setTitle(getTitle());
        return new ContentItem(container, service, Boolean.TRUE);
    }

    /**
     * Only the UUID, item id and display title are set, so avatarUrl stays null and trackNumber
     * stays 0.
     */
    public static PlaylistEntity from(NasServer server, ContentItem contentItem) {
        PlaylistEntity playlistEntity = new PlaylistEntity();

        playlistEntity.setDeviceUuid(server.getUuid());
        playlistEntity.setItemId(contentItem.getId());
        playlistEntity.setTitle(DidlUtils.getDisplayName(contentItem));

        return playlistEntity;
    }

    public static PlaylistEntity from(NasServer server, ContainerItem contentItem) {
        PlaylistEntity playlistEntity = new PlaylistEntity();

        playlistEntity.setDeviceUuid(server.getUuid());
        playlistEntity.setItemId(contentItem.getId());
        playlistEntity.setTitle(contentItem.getTitle());

        return playlistEntity;
    }
}

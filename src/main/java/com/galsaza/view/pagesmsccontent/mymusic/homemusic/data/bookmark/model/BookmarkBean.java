/*
 * Stores a bookmarked container of a media server or SMB share as an ObjectBox entity. from copies
 * the server's uuid and name and the container's fields into a new bean, then derives identity and
 * stamps the creation time. toContainerItem rebuilds a browsable ContainerItem without the path,
 * which getPathParentIds parses from pathJson instead. isAvailable looks the server up again on
 * each call, in the SMB or the media server repository depending on sourceType.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.samba.data.SMBServerRepository;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.List;

/**
 * A bookmarked container (folder, album, playlist...) of a media server or an SMB share: where it
 * is (server, container id, the path of parents to reach it) and how it is shown.
 */
@Entity
public class BookmarkBean {
    /**
     * Store id: 0 on a bean made by from, and set by BookmarkBeanCursor.put to the id the store
     * assigned.
     */
    @Id
    long id;
    private String identity;
    private String deviceUUID;
    private String deviceTitle;
    private String containerId;
    private String containerTitle;
    private String containerAvatarUrl;
    private String sourceType;
    private int itemType;
    private String pathJson;
    private long createTimeMillis;

    /** One bookmark per server and container. */
    public static String createIdentity(String deviceUuid, String containerId) {
        // Server uuid "u1" and container "42" give "u1@42"; a null part becomes the text "null"
        // here rather than failing.
        return deviceUuid + "@" + containerId;
    }

    /**
     * Neither argument is checked, so both must be non-null.
     */
    public static BookmarkBean from(NasServer server, ContainerItem item) {
        BookmarkBean bean = new BookmarkBean();
        bean.deviceUUID = server.getUuid();
        bean.deviceTitle = server.getFriendlyName();
        bean.containerId = item.getId();
        bean.containerTitle = item.getTitle();
        bean.containerAvatarUrl = item.getAvatarUrl();
        bean.sourceType = item.getSourceType();
        bean.itemType = item.getItemType();
        bean.pathJson = item.getPathJson();
        // Built only after deviceUUID and containerId are set, since it reads them from the bean.
        bean.identity = createIdentity(bean.deviceUUID, bean.containerId);
        bean.createTimeMillis = System.currentTimeMillis();
        return bean;
    }

    /**
     * pathJson is not copied; deviceUUID is, so the item still knows which server it belongs to.
     */
    public ContainerItem toContainerItem() {
        ContainerItem item = new ContainerItem();
        item.setId(containerId);
        item.setTitle(containerTitle);
        item.setAvatarUrl(containerAvatarUrl);
        item.setSourceType(sourceType);
        item.setItemType(itemType);
        item.setDeviceUuid(deviceUUID);
        return item;
    }

    /** The containers leading to the bookmarked one, root first. */
    public List<ContainerItem> getPathParentIds() {
        return ContainerItem.fromJson(pathJson);
    }

    public boolean isSamba() {
        // Exact, case-sensitive match; a null sourceType gives false and the bookmark is treated
        // as a media server one.
        return "Samba".equals(sourceType);
    }

    /** Whether its server is known now (an SMB share: added and enabled). */
    public boolean isAvailable() {
        return isSamba() ? SMBServerRepository.isFolderEnabled(deviceUUID)
                : NasServerRepository.getInstance().getByUuid(deviceUUID) != null;
    }

    public long getId() {
        return id;
    }

    public String getIdentity() {
        return identity;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContainerTitle() {
        return containerTitle;
    }

    public String getContainerAvatarUrl() {
        return containerAvatarUrl;
    }

    public String getSourceType() {
        return sourceType;
    }

    public int getItemType() {
        return itemType;
    }

    public String getPathJson() {
        return pathJson;
    }

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }
}

/*
 * A node in a browse tree of NAS containers, playlists and tracks. Only the five @SerializedName
 * fields are non-transient, so the JSON from getPathJson holds ids, titles, types, device UUID and
 * source type, but no parent links. Factory methods build items from search history, playlists,
 * LPPlayItems, DIDL ContentItems (through ContentConverter) and NAS servers. Converters turn items
 * back into a cling Container, a ContentItem, a NasPlayItem or a one-entry LPPlayMusicList. Parent
 * links form a chain up to the root, which toPathArray walks once and caches. When children are
 * built from a parent, they copy its bookmark flag.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model;

import com.blankj.utilcode.util.CollectionUtils;
import com.google.gson.annotations.SerializedName;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.PlaylistEntity;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.SearchHistoryItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

import utils.AppUtils2;

public class ContainerItem implements Serializable, Cloneable {

    @SerializedName("deviceUuid")
    private String mDeviceUuid;

    @SerializedName("sourceType")
    private String mSourceType;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("id")
    private String mId;

    @SerializedName("itemType")
    private int mItemType;

    /**
     * Transient, so an item read back from JSON or Java serialization has no parent, and isRoot
     * then depends on the id alone.
     */
    private transient ContainerItem mParent;

    private transient int mChildCount;
    private transient String mAlbum;
    private transient String mArtist;
    private transient String mAvatarUrl;
    private transient String mPath;
    private transient String mSubTitle;
    private transient String mThirdTitle;
    /**
     * Defaults to true. Children built from a parent copy the parent's value.
     */
    private transient boolean mSupportBookmark = true;
    /**
     * toPathArray fills this once and never rebuilds it, so the parent must be set before the
     * first call or the chain will be short.
     */
    private transient List<ContainerItem> mPathArray;

    public ContainerItem() {
    }

    public ContainerItem(String itemId, String title) {
        mId = itemId;
        mTitle = title;
    }

    public static ContainerItem from(SearchHistoryItem history) {
        ContainerItem item = new ContainerItem();
        item.setId(history.getItemId());
        item.setTitle(history.getTitle());
        // Type 5 is the value NasPlayItem.isSong tests for.
        item.setItemType(5);
        return item;
    }

    public static List<ContainerItem> from(List<PlaylistEntity> entities) {
        if (CollectionUtils.isEmpty(entities)) {
            // Null or empty input gives an immutable empty list, not null.
            return Collections.emptyList();
        }
        return entities.stream().map(ContainerItem::from).collect(Collectors.toList());
    }

    public static List<ContainerItem> from(ContainerItem parent, List<ContentItem> contents) {
        if (parent == null || CollectionUtils.isEmpty(contents)) {
            return Collections.emptyList();
        }

        // Each child gets the parent link and, through peek after conversion, the parent's
        // bookmark flag.
        return contents.stream()
                .map(b -> ContainerItem.from(parent, b))
                .peek(it -> it.setSupportBookmark(parent.mSupportBookmark))
                .collect(Collectors.toList());
    }

    public static List<String> toIds(List<ContainerItem> data) {
        if (AppUtils2.isEmpty(data)) return Collections.emptyList();

        return data.stream().map(ContainerItem::getId).collect(Collectors.toList());
    }

    /**
     * Sets the parent on each item in place and returns a new list of the same objects. A null
     * parent or empty data returns the input list itself.
     */
    public static List<ContainerItem> setParent(ContainerItem parent, List<ContainerItem> data) {
        if (parent == null || AppUtils2.isEmpty(data)) return data;

        return data.stream().map(it -> it.setParent(parent)).collect(Collectors.toList());
    }

    public static List<ContainerItem> fromJson(String json) {
        return JsonUtils.fromJsonList(json, ContainerItem.class);
    }

    /**
     * The parent must be non-null because its flag is read. Bookmarking is allowed only when the
     * parent allows it and DidlUtils does not report the item type as an error.
     */
    public static ContainerItem from(ContainerItem parent, LPPlayItem equivalent) {
        ContainerItem item = from(equivalent);
        item.setParent(parent);
        item.setSupportBookmark(parent.mSupportBookmark && DidlUtils.isNotError(equivalent.getItemType()));
        return item;
    }

    public static ContainerItem from(LPPlayItem music) {
        ContainerItem item = new ContainerItem();
        item.setId(music.getTrackId());
        item.setTitle(music.getTrackName());
        item.setItemType(music.getItemType());
        item.setAvatarUrl(music.getTrackImage());
        return item;
    }

    public static ContainerItem from(PlaylistEntity playlist) {
        ContainerItem item = new ContainerItem();
        item.setId(playlist.getItemId());
        item.setTitle(playlist.getTitle());
        item.setSubTitle(StringUtils.formatCount(playlist.getTrackNumber(), "Songs"));
        item.setItemType(1);
        item.setDeviceUuid(playlist.getDeviceUuid());
        return item;
    }

    public static ContainerItem from(ContainerItem parent, ContentItem b) {
        // Converts first, then links to the parent. This overload leaves the bookmark flag at its
        // default; the list overload sets it afterwards.
        return ContainerItem.from(b).setParent(parent);
    }

    public static ContainerItem from(ContentItem b) {
        return new ContentConverter(b).toContainerItem();
    }

    public static ContainerItem from(NasServer server) {
        // Delegates to the server's own converter.
        return server.toContainerItem();
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public int getChildCount() {
        return mChildCount;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public String getId() {
        return mId;
    }

    public int getItemType() {
        return mItemType;
    }

    public ContainerItem getParent() {
        return mParent;
    }

    public String getPath() {
        return mPath;
    }

    public String getPathJson() {
        // Serializes the root-to-this chain. Each element contributes only its annotated fields.
        return JsonUtils.toJson(toPathArray());
    }

    public String getSourceType() {
        // Getter with a side effect: a null or empty source type is replaced by "UPnPServer" and
        // stored.
        if (AppUtils2.isEmpty(mSourceType)) {
            mSourceType = "UPnPServer";
        }
        return mSourceType;
    }

    public String getSubTitle() {
        // Only album-type items with no subtitle derive one, and only once. The artist is used if
        // present, else the child count as text (12 gives "12"), else "". The result is cached, so
        // later artist changes are not picked up. For other types, null stays null.
        if (mSubTitle == null && mItemType == 2) {
            if (AppUtils2.isNotEmpty(getArtist())) {
                mSubTitle = getArtist();
            } else if (getChildCount() > 0) {
                mSubTitle = String.valueOf(getChildCount());
            } else {
                mSubTitle = "";
            }
        }
        return mSubTitle;
    }

    public String getThirdTitle() {
        return mThirdTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isAlbum() {
        return mItemType == 2;
    }

    public boolean isRoot() {
        // Root means no parent and id "0". An item deserialized with id "0" counts as root too.
        return mParent == null && "0".equals(getId());
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public void setChildCount(int childCount) {
        mChildCount = childCount;
    }

    public void setDeviceUuid(String deviceUuid) {
        mDeviceUuid = deviceUuid;
    }

    public ContainerItem setId(String id) {
        mId = id;
        return this;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public ContainerItem setParent(ContainerItem parent) {
        mParent = parent;
        return this;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public void setSupportBookmark(boolean bool) {
        mSupportBookmark = bool;
    }

    public void setThirdTitle(String thirdTitle) {
        mThirdTitle = thirdTitle;
    }

    public ContainerItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    public boolean supportBookmark() {
        return mSupportBookmark;
    }

    public boolean supportDepthOfParentTitles() {
        // True when there is at least one ancestor, e.g. a root-to-album chain gives size 2.
        return toPathArray().size() > 1;
    }

    public boolean supportSearch() {
        return !isRoot();
    }

    /**
     * Only the id and title reach the cling Container; all other fields are dropped.
     */
    public Container toContainer() {
        Container c = new Container();
        c.setId(getId());
        c.setTitle(getTitle());
        return c;
    }

    public ContentItem toContent(Service service) {
        return new ContentItem(toContainer(), service, Boolean.TRUE);
    }

    public List<ContainerItem> toPathArray() {
        if (mPathArray == null) {
            mPathArray = new ArrayList<>();

            ContainerItem item = this;
            // Walks up the parent links, inserting each at index 0 so the list runs root first:
            // calling this on the album of root, artist, album gives [root, artist, album].
            while (item != null) {
                mPathArray.add(0, item);
                item = item.mParent;
            }
        }

        return mPathArray;
    }

    public NasPlayItem toPlayItem() {
        NasPlayItem item = new NasPlayItem();
        item.setTrackId(getId());
        item.setItemType(getItemType());
        // Step type is fixed at 2 here. NasPlayItem's converters use 1 for song-type items.
        item.setStepType(2);
        item.setTrackImage(getAvatarUrl());
        item.setTrackArtist(getArtist());
        item.setAlbumName(getAlbum());
        item.setTrackName(getTitle());
        return item;
    }

    public LPPlayMusicList toPlayMusicList(NasServer server) {
        return toPlayMusicList(server, "UPnPServer");
    }

    public LPPlayMusicList toPlayMusicList(NasServer server, String source) {
        // A null or empty source falls back to "UPnPServer".
        source = AppUtils2.isEmpty(source) ? "UPnPServer" : source;

        LPPlayMusicList list = new LPPlayMusicList();

        LPAccount account = new LPAccount();
        account.setSource(source);
        // The server must be non-null. The account names it by UUID and friendly name.
        account.setUserId(server.getUuid());
        account.setUserName(server.getFriendlyName());

        LPPlayHeader header = new LPPlayHeader();
        LPPlayItem item = toPlayItem();
        header.setMediaSource(source);
        header.setMediaType("SONGLIST-NETWORK");
        // The header mirrors the single play item built from this container, so the list always
        // holds exactly one entry.
        header.setHeadType(item.getItemType());
        header.setHeadId(item.getTrackId());
        header.setHeadTitle(item.getTrackName());

        List<LPPlayItem> items = new ArrayList<>();
        items.add(item);

        list.setAccount(account);
        list.setHeader(header);
        list.setList(items);
        return list;
    }

    @Override
    public ContainerItem clone() {
        try {
            // Shallow copy: the clone shares the parent and any path list already cached by the
            // original.
            return (ContainerItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable. It is wrapped unchecked so
            // callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps a DIDL ContentItem's metadata onto a new ContainerItem, with the item type taken from
     * NasSourceUtil.
     */
    static class ContentConverter {

        private final ContentItem content;

        public ContentConverter(ContentItem content) {
            this.content = content;
        }

        private int parseChildCount() {
            String childCount = DidlUtils.getMetaValue(content, "childCount");
            // The count comes from the "childCount" metadata entry, parsed through
            // StringUtils.toIntSafe.
            return StringUtils.toIntSafe(childCount);
        }

        public ContainerItem toContainerItem() {
            ContainerItem item = new ContainerItem();
            item.setId(content.getId());
            item.setTitle(DidlUtils.getDisplayName(content));
            item.setAvatarUrl(DidlUtils.getAlbumArt(content));
            item.setChildCount(parseChildCount());
            item.setArtist(DidlUtils.getArtist(content));
            item.setAlbum(DidlUtils.getAlbum(content));
            item.setItemType(NasSourceUtil.getItemType(content));
            return item;
        }

    }

}

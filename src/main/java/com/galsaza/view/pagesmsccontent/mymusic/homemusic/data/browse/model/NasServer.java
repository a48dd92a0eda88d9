/*
 * Represents one music source the app can browse. It is either a UPnP media server built from its
 * cling Device and content directory Service, or a source with no device behind it (USB library,
 * SMB share, phone) whose fields the factory methods fill in directly. Most getters fill their
 * field from the device on first use and keep the result. Identity rests on the uuid alone, so
 * equals and hashCode match two instances built for the same server. Each instance also carries an
 * expiry time a fixed interval after construction.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model;

import com.google.gson.annotations.SerializedName;
import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.HostPort;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.galsaza.model.ContentItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.NasModelUtils;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.UpnpDeviceUtils2;
import com.galsaza.view.pagesmsccontent.mymusic.nas.utils.NasSourceUtil;
import utils.AppUtils2;

import java.io.IOException;
import java.io.Serializable;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceCustomAttribute;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * UPnP 服务器节点
 */
public class NasServer implements Serializable {
    /**
     * Lifetime of an instance in milliseconds, counted from construction; isExpired compares
     * against it.
     */
    protected static final long DEFAULT_EXPIRES = 3000L;
    /**
     * Number of trailing characters that uuidFromDevice cuts off a device uuid and replaces with
     * MAGIC_AMP_NAS_UUID.
     */
    private static final int MAGIC_LENGTH = 8;
    private static final String MAGIC_AMP_NAS_UUID = "6C696E6B";
    /**
     * Resolved once, when the class is initialized, so every server returns the same portal name.
     */
    private static final String PORTAL_NAME = IndexClient.LocalizedStrings.usbLibraryTitle;

    /**
     * Device and service are transient, so they are left out of Java serialization; an instance
     * read back has neither.
     */
    private transient final Device device;
    private transient final Service service;
    private transient final long expiryTimeMills;
    @SerializedName("uuid")
    private String mUuid;
    @SerializedName("friendlyName")
    private String mFriendlyName;
    @SerializedName("modelName")
    private String mModelName;
    @SerializedName("descriptionUrl")
    private String mDescriptionUrl;
    @SerializedName("hostPort")
    private HostPort mHostPort;
    @SerializedName("avatarUrl")
    private String mAvatarUrl;
    /**
     * Null means not yet decided. supportSearch and supportIndex compute and cache a value only
     * while the field is null, so factory presets win over the computed rules.
     */
    private transient Boolean mSupportSearch;
    private transient Boolean mSupportIndex;

    /**
     * Expiry is fixed here at creation time plus DEFAULT_EXPIRES; nothing later moves it.
     */
    protected NasServer(Device device, Service service) {
        this.device = device;
        this.service = service;
        expiryTimeMills = System.currentTimeMillis() + DEFAULT_EXPIRES;
    }

    /**
     * Fails with IOException, rather than returning a half-built server, when the device is null
     * or has no content directory service.
     */
    public static NasServer create(Device device) throws IOException {
        Device deviceSafe = ObjectUtils.requireNonNullIo(device, "device can't be null");
        Service service = ObjectUtils.requireNonNullIo(UpnpDeviceUtils2.getContentDirectoryService(deviceSafe), "service can't be null");
        return new NasServer(deviceSafe, service);
    }

    /**
     * Builds a server for a USB library from a device item. The uuid is derived from the device's
     * uuid, and the host and port are parsed from the root description URL. Search is preset off
     * and indexing on, so the model-based rules are never consulted.
     */
    public static NasServer createForUsb(DeviceItem deviceItem) {
        NasServer server = new NasServer(null, null);
        server.mUuid = uuidFromDevice(deviceItem);
        server.mFriendlyName = UsbMediaHelper.getLibraryTitle();
        server.mModelName = NasModelUtils.ampModelNames.get(0);
        server.mDescriptionUrl = UsbMediaHelper.getRootDescUrl(deviceItem);
        server.setHostPort(HostPort.fromUrl(server.mDescriptionUrl));
        server.mSupportSearch = false;
        server.mSupportIndex = true;
        return server;
    }

    /**
     * An SMB shared folder as a server: no UPnP device backs it, and its path (\\server\share)
     * is both its uuid and its name, so bookmarks in it find the folder again.
     */
    public static NasServer createForSamba(String sharedFolderPath) {
        NasServer server = new NasServer(null, null);
        server.mUuid = sharedFolderPath;
        server.mFriendlyName = sharedFolderPath;
        server.mSupportSearch = false;
        server.mSupportIndex = false;
        return server;
    }

    /**
     * The phone's own music as a server: no UPnP device backs it; it is searched on the phone and
     * never indexed.
     */
    public static NasServer createForPhone(String title) {
        NasServer server = new NasServer(null, null);
        server.mUuid = "phone";
        server.mFriendlyName = title;
        server.mSupportSearch = true;
        server.mSupportIndex = false;
        return server;
    }

    /**
     * Same as create, but a null device or a missing content directory service yields null.
     */
    public static NasServer createOrNull(Device device) {
        try {
            return create(device);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A null device item gives the empty string rather than null.
     */
    public static String uuidFromDevice(DeviceItem deviceItem) {
        return deviceItem == null ? "" : uuidFromDevice(deviceItem.uuid);
    }

    /**
     * Keeps all but the last MAGIC_LENGTH characters and appends MAGIC_AMP_NAS_UUID. For example,
     * a 20-character uuid keeps its first 12 characters plus the 8-character suffix. A null,
     * empty, or 8-characters-or-shorter uuid gives the empty string.
     */
    public static String uuidFromDevice(String uuid) {
        if (!AppUtils2.isEmpty(uuid) && uuid.length() > MAGIC_LENGTH) {
            return uuid.substring(0, uuid.length() - MAGIC_LENGTH) + MAGIC_AMP_NAS_UUID;
        }
        return "";
    }

    /**
     * Two servers are equal when their uuids match. getUuid is called on both sides, so a missing
     * uuid is first filled from the device's UDN.
     */
    @Override
    public boolean equals(Object another) {
        if (!(another instanceof NasServer)) {
            return false;
        } else {
            return this == another || AppUtils2.isEqual(this.getUuid(), ((NasServer) another).getUuid());
        }
    }

    /**
     * Hashes the same uuid that equals compares, so equal servers share a hash; a null uuid hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        String uuid = getUuid();
        return uuid == null ? 0 : uuid.hashCode();
    }

    /**
     * Computed only once a host and port are known: the device icon path is made absolute against
     * them and then cached.
     */
    public String getAvatarUrl() {
        if (mAvatarUrl == null && getHostPort() != null){
            mAvatarUrl = getHostPort().toAbsoluteUrl(UpnpDeviceUtils2.getIconUrl(device));
        }
        return mAvatarUrl;
    }

    public String getDescriptionUrl() {
        if (AppUtils2.isEmpty(this.mDescriptionUrl)) {
            this.mDescriptionUrl = UpnpDeviceUtils2.getDescriptorUrlText(this.device);
        }

        return this.mDescriptionUrl;
    }

    public Device getDevice() {
        return this.device;
    }

    public long getExpiryTimeMills() {
        return this.expiryTimeMills;
    }

    public String getFriendlyName() {
        if (AppUtils2.isEmpty(this.mFriendlyName)) {
            this.mFriendlyName = UpnpDeviceUtils2.getManufacturer(this.device);
        }

        return this.mFriendlyName;
    }

    /**
     * Without a device, the value stays whatever a factory or setHostPort stored, possibly null.
     */
    public HostPort getHostPort() {
        if (mHostPort == null) {
            if (device != null) {
                mHostPort = UpnpDeviceUtils2.getDeviceInfo(device);
            }
        }

        return mHostPort;
    }

    public String getModelName() {
        if (AppUtils2.isEmpty(this.mModelName)) {
            this.mModelName = UpnpDeviceUtils2.getModelName(this.device);
        }

        return this.mModelName;
    }

    public String getPortalName() {
        return PORTAL_NAME;
    }

    public Service getService() {
        return this.service;
    }

    /**
     * Falls back to the device's UDN only while the stored uuid is null or empty; factory-set
     * uuids are kept as given.
     */
    public String getUuid() {
        if (AppUtils2.isEmpty(this.mUuid)) {
            this.mUuid = UpnpDeviceUtils2.getUdn(this.device);
        }

        return this.mUuid;
    }

    public boolean isAmp() {
        return NasModelUtils.isAmpModel(getModelName());
    }

    /**
     * A non-positive expiry time also counts as expired.
     */
    public boolean isExpired() {
        return this.expiryTimeMills <= 0L || System.currentTimeMillis() > this.expiryTimeMills;
    }

    public void setAvatarUrl(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    public NasServer setHostPort(HostPort hostPort) {
        mHostPort = hostPort;
        return this;
    }

    public boolean supportFolder() {
        return this.isAmp();
    }

    /**
     * Unless preset by a factory, indexing is allowed only when the model name is in
     * NasModelUtils.allowedServerNames. The answer is cached after the first call.
     */
    public boolean supportIndex() {
        if (mSupportIndex == null) {
            mSupportIndex = NasModelUtils.allowedServerNames.contains(getModelName());
        }
        return mSupportIndex;
    }

    /**
     * Models listed in mediaCenterNames never search. Otherwise the device's custom attribute
     * decides, and a missing attribute counts as no search. The device is reached only while
     * mSupportSearch is null, and every deviceless factory presets it.
     */
    public boolean supportSearch() {
        if (mSupportSearch == null) {
            if (NasModelUtils.mediaCenterNames.contains(getModelName())) {
                mSupportSearch = false;
            }
            else {
                DeviceCustomAttribute attribute = device.customAttribute;
                mSupportSearch = attribute != null && attribute.bSupportSearch;
            }
        }
        return mSupportSearch;
    }

    /**
     * Builds the root browse container: id "0", no parent, titled from the device manufacturer,
     * and tagged with this server's uuid.
     */
    public ContainerItem toContainerItem() {
        ContainerItem item = new ContainerItem();
        item.setParent(null);
        item.setId("0");
        item.setTitle(UpnpDeviceUtils2.getManufacturer(device));
        item.setItemType(NasSourceUtil.getItemType(null));
        item.setDeviceUuid(this.getUuid());
        return item;
    }

    public ContentItem toContentItem() {
        return toContainerItem().toContent(service);
    }

    public SourceItemBase toSourceItemBase() {
        return toSourceItemBase("UPnPServer");
    }

    /**
     * Reads each lazy field first so the JSON reflects the resolved values instead of unfilled
     * ones.
     */
    @Override
    public String toString() {
        // fill the lazily resolved fields before serializing
        getUuid();
        getFriendlyName();
        getModelName();
        getDescriptionUrl();
        getHostPort();
        return JsonUtils.toJson(this);
    }

    /**
     * Rewrites the given URI's host and port to this server's current ones when they differ. This
     * keeps stored links usable after the server moves. With no known host and port, or an empty
     * URI, the URI comes back unchanged.
     */
    public String updateHostPort(String uri) {
        if (getHostPort() != null && AppUtils2.isNotEmpty(uri)) {
            HostPort otherHostPort = HostPort.fromUrl(uri);
            if (!getHostPort().equals(otherHostPort)) {
                uri = getHostPort().replaceHostPort(uri);
            }
        }
        return uri;
    }

    /**
     * A null or empty source falls back to "UPnPServer". Name and model come from the lazy
     * getters, and the search URL and user id are set to empty strings.
     */
    public SourceItemBase toSourceItemBase(String source) {
        if (AppUtils2.isEmpty(source)) {
            source = "UPnPServer";
        }
        SourceItemBase source_item = new SourceItemBase();
        source_item.Name = getFriendlyName();
        source_item.modelName = getModelName();
        source_item.Source = source;
        source_item.SearchUrl = "";
        source_item.isRadio = false;
        source_item.userID = "";
        return source_item;
    }
}

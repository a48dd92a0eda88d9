/*
 * Holds a Pandora user's session data on top of the base user info: listening and ad flags, host,
 * partner and user ids, station and ad-refresh limits, and two timestamps. decrypt replaces the
 * stored access token and the encrypt field in place with values decrypted using the account's
 * UUID and the service context. It returns the same object so the call can be chained after
 * loading.
 */
package com.zentalia.lpmspandora.bean;

import com.zentalia.lpmdpkit.bean.LPMSBaseUserInfo;
import com.zentalia.lpmdpkit.utils.ToastUtils2;

import pandora.service.PandoraService;

public class PandoraUserInfo extends LPMSBaseUserInfo {

    /**
     * Boxed Booleans, so null means the value was never set, which is not the same as false.
     */
    private Boolean canListen;
    private String encrypt;
    private Boolean hasAudioAds;
    private String host;
    /**
     * Stored as a String, so callers must parse it before using it as a number.
     */
    private String listeningTimeoutMinutes;
    private int maxStationsAllowed;
    private int minimumAdRefreshInterval;
    private String partnerId;
    private String userId;
    private long startTime;
    private long syncTime;

    /**
     * Call this once on an object loaded in encrypted form, because each call runs the current
     * field values through decrypt again.
     */
    public PandoraUserInfo decrypt() {
        // The base class UUID is the first argument for both fields, so it must be set before this
        // runs.
        setAccessToken(ToastUtils2.decrypt(getUUID(), getAccessToken(), PandoraService.INSTANCE.getContext()));
        encrypt = ToastUtils2.decrypt(getUUID(), encrypt, PandoraService.INSTANCE.getContext());
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getCanListen() {
        return canListen;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public Boolean getHasAudioAds() {
        return hasAudioAds;
    }

    public String getHost() {
        return host;
    }

    public String getListeningTimeoutMinutes() {
        return listeningTimeoutMinutes;
    }

    public int getMaxStationsAllowed() {
        return maxStationsAllowed;
    }

    public int getMinimumAdRefreshInterval() {
        return minimumAdRefreshInterval;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setCanListen(Boolean canListen) {
        this.canListen = canListen;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void setHasAudioAds(Boolean hasAudioAds) {
        this.hasAudioAds = hasAudioAds;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setListeningTimeoutMinutes(String listeningTimeoutMinutes) {
        this.listeningTimeoutMinutes = listeningTimeoutMinutes;
    }

    public void setMaxStationsAllowed(int maxStationsAllowed) {
        this.maxStationsAllowed = maxStationsAllowed;
    }

    public void setMinimumAdRefreshInterval(int minimumAdRefreshInterval) {
        this.minimumAdRefreshInterval = minimumAdRefreshInterval;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}

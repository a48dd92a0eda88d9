/*
 * Keeps one speaker's playback state as the app last knows it, for the UI to read. Plain setters
 * store a value, and the track and transport string setters turn null into "". Each ByLocal setter
 * starts the timer that guards its value before it stores the value, each ByAuto setter writes
 * only when that timer's isValidate() allows it, and onMetadataChange resets the progress and
 * play/pause timers. The is... checks classify the current source by matching the track source
 * name and the play medium.
 */
package com.galsaza.model;

import com.galsaza.service.delayvolume.DelayedTimer;

import java.io.Serializable;

/**
 * What a speaker is playing: the track, the DLNA transport state, volume, mute, channel and
 * battery. Values the app has just changed itself are set "ByLocal" and start a delay timer;
 * values read back from the speaker are set "ByAuto" and are dropped while that timer runs, so a
 * stale poll does not undo a user's change.
 */
public class DeviceInfoExt implements Serializable {
    public AlbumInfo albumInfo = new AlbumInfo();
    public String playType = "";
    public int upnp_version = 0;

    /**
     * Each timer guards one value: this one the volume, mProgressDelayedTimer the play position,
     * mPausePlayDelayedTimer the play status and mLoopModeDelayedTimer the play mode.
     */
    public DelayedTimer mVolumeDelayedTimer = new DelayedTimer(2000);
    public DelayedTimer mProgressDelayedTimer = new DelayedTimer(2000);
    /**
     * Started only by setDlnaTickTimeByLocalnew and reset by onMetadataChange.
     */
    public DelayedTimer mProgressAutoDelayedTimer = new DelayedTimer(1000);
    public DelayedTimer mPausePlayDelayedTimer = new DelayedTimer(1500);
    public DelayedTimer mPreviousDelayedTimer = new DelayedTimer(1000);
    public DelayedTimer mLoopModeDelayedTimer = new DelayedTimer(1500);
    public DelayedTimer device_delayedTimer = new DelayedTimer(1500);

    private String deviceUUID = "";
    private String dlnaTrackSource = "";
    private String dlnaPlayMedium = "";
    /**
     * Starts as "STOPPED", so a new speaker counts as neither playing nor paused until a status
     * arrives.
     */
    private String dlnaPlayStatus = "STOPPED";
    private String dlnaTrackURI = "";
    private String dlnaTrackMetaData = "";
    private String dlnaDesireMute = "0";
    private String dlnaSlaveList = "";
    private int dlnaCurrentVolume = 0;
    private int dlnaPlayMode = 0;
    private int dlnaChannel = 0;
    private int dlnaCurrentPlayIndex = 0;
    private long dlnaTickTime = 0;
    private long dlnaTotalTime = 0;
    private int verUpdateFlag = 0;
    private int batteryFlag = 0;
    private int batteryPercent = 0;

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public String getDlnaTrackSource() {
        return dlnaTrackSource;
    }

    public void setDlnaTrackSource(String dlnaTrackSource) {
        // Null becomes "", and the only other write to this field stores "", so sourceHas and
        // sourceIs never meet a null source.
        this.dlnaTrackSource = dlnaTrackSource == null ? "" : dlnaTrackSource;
    }

    public String getDlnaPlayMedium() {
        return dlnaPlayMedium;
    }

    public void setDlnaPlayMedium(String dlnaPlayMedium) {
        // Null becomes "", so the medium checks, such as the toUpperCase in isOpticalPlay, can
        // read the field directly.
        this.dlnaPlayMedium = dlnaPlayMedium == null ? "" : dlnaPlayMedium;
    }

    public void setDlnaPlayMediumByLocal(String medium) {
        setDlnaPlayMediumByLocal(medium, true);
    }

    /** Sets the medium; with clearSource the track source is cleared too. */
    public void setDlnaPlayMediumByLocal(String medium, boolean clearSource) {
        setDlnaPlayMedium(medium);
        // Setting the medium by hand, for example to "BLUETOOTH", clears the old source by
        // default, so the source checks read false until a new source is stored; no timer is
        // started for the medium.
        if (clearSource) dlnaTrackSource = "";
    }

    public String getDlnaPlayStatus() {
        return dlnaPlayStatus;
    }

    public void setDlnaPlayStatus(String dlnaPlayStatus) {
        this.dlnaPlayStatus = dlnaPlayStatus == null ? "" : dlnaPlayStatus;
    }

    public void setDlnaPlayStatusByLocal(String status) {
        // The timer started here is the one setDlnaPlayStatusByAuto checks, so the two methods
        // must keep using the same timer.
        mPausePlayDelayedTimer.updateStartTime();
        setDlnaPlayStatus(status);
    }

    public void setDlnaPlayStatusByAuto(String status) {
        if (mPausePlayDelayedTimer.isValidate()) setDlnaPlayStatus(status);
    }

    public boolean isStatusPlayingOrPaused() {
        // Exact, case-sensitive matches: "PLAYING" and "PAUSED_PLAYBACK" count, while "playing" or
        // "TRANSITIONING" do not.
        return "PLAYING".equals(dlnaPlayStatus) || "PAUSED_PLAYBACK".equals(dlnaPlayStatus);
    }

    public String getDlnaTrackURI() {
        return dlnaTrackURI;
    }

    public void setDlnaTrackURI(String dlnaTrackURI) {
        this.dlnaTrackURI = dlnaTrackURI == null ? "" : dlnaTrackURI;
    }

    public String getDlnaTrackMetaData() {
        return dlnaTrackMetaData;
    }

    public void setDlnaTrackMetaData(String dlnaTrackMetaData) {
        this.dlnaTrackMetaData = dlnaTrackMetaData == null ? "" : dlnaTrackMetaData;
    }

    public String getDlnaDesireMute() {
        return dlnaDesireMute;
    }

    public void setDlnaDesireMute(String dlnaDesireMute) {
        this.dlnaDesireMute = dlnaDesireMute;
    }

    public String getDlnaSlaveList() {
        return dlnaSlaveList;
    }

    public void setDlnaSlaveList(String dlnaSlaveList) {
        this.dlnaSlaveList = dlnaSlaveList;
    }

    public int getDlnaCurrentVolume() {
        return dlnaCurrentVolume;
    }

    public void setDlnaCurrentVolume(int volume) {
        this.dlnaCurrentVolume = volume;
    }

    public void setDlnaCurrentVolumeByLocal(int volume) {
        mVolumeDelayedTimer.updateStartTime();
        setDlnaCurrentVolume(volume);
    }

    public void setDlnaCurrentVolumeByAuto(int volume) {
        if (mVolumeDelayedTimer.isValidate()) setDlnaCurrentVolume(volume);
    }

    public int getDlnaPlayMode() {
        return dlnaPlayMode;
    }

    public void setDlnaPlayMode(int dlnaPlayMode) {
        this.dlnaPlayMode = dlnaPlayMode;
    }

    public void setDlnaPlayModeByLocal(int mode) {
        mLoopModeDelayedTimer.updateStartTime();
        setDlnaPlayMode(mode);
    }

    public int getDlnaChannel() {
        return dlnaChannel;
    }

    public void setDlnaChannel(int dlnaChannel) {
        this.dlnaChannel = dlnaChannel;
    }

    public int getDlnaCurrentPlayIndex() {
        return dlnaCurrentPlayIndex;
    }

    /** The index as the speaker reports it (a decimal string); unreadable text leaves it as it was. */
    public void setDlnaCurrentPlayIndex(String index) {
        try {
            // Surrounding spaces are trimmed, so " 3 " gives 3; a null index or text such as "abc"
            // throws inside the try, and the previous index is kept.
            this.dlnaCurrentPlayIndex = Integer.parseInt(index.trim());
        } catch (Exception e) {
            // keeps the previous index
        }
    }

    public long getDlnaTickTime() {
        return dlnaTickTime;
    }

    public void setDlnaTickTime(long tickTime) {
        this.dlnaTickTime = tickTime;
    }

    public void setDlnaTickTimeByLocal(long tickTime) {
        mProgressDelayedTimer.updateStartTime();
        setDlnaTickTime(tickTime);
    }

    /** Like setDlnaTickTimeByLocal, and also holds back the automatic progress timer. */
    public void setDlnaTickTimeByLocalnew(long tickTime) {
        // This starts the automatic-progress timer and then, through setDlnaTickTimeByLocal,
        // mProgressDelayedTimer, before the position is stored.
        mProgressAutoDelayedTimer.updateStartTime();
        setDlnaTickTimeByLocal(tickTime);
    }

    public void setDlnaTickTimeByAuto(long tickTime) {
        // Checks the same timer that setDlnaTickTimeByLocal starts, so a position the app has just
        // set is not overwritten by a reported one while that timer holds.
        if (mProgressDelayedTimer.isValidate()) setDlnaTickTime(tickTime);
    }

    public long getDlnaTotalTime() {
        return dlnaTotalTime;
    }

    public void setDlnaTotalTime(long totalTime) {
        this.dlnaTotalTime = totalTime;
    }

    public int getVerUpdateFlag() {
        return verUpdateFlag;
    }

    public void setVerUpdateFlag(int verUpdateFlag) {
        this.verUpdateFlag = verUpdateFlag;
    }

    public int getBatteryFlag() {
        return batteryFlag;
    }

    public void setBatteryFlag(int batteryFlag) {
        this.batteryFlag = batteryFlag;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(Integer percent) {
        // A null percent is stored as 0, not unboxed into a NullPointerException.
        this.batteryPercent = percent == null ? 0 : percent;
    }

    /** The track changed: the automatic updates apply again at once. */
    public void onMetadataChange() {
        // The volume and loop-mode timers are not reset, so a volume or mode just set locally
        // still holds through a track change.
        mProgressDelayedTimer.resetDelayedTimer();
        mProgressAutoDelayedTimer.resetDelayedTimer();
        mPausePlayDelayedTimer.resetDelayedTimer();
    }

    private boolean sourceIs(String name) {
        // Whole-name match that ignores case: "prime" matches "Prime", but "Prime2" does not.
        return dlnaTrackSource.equalsIgnoreCase(name);
    }

    private boolean sourceHas(String name) {
        // Substring match that ignores case on both sides, so a source "abcTuneIn" matches
        // "tunein".
        return dlnaTrackSource.toLowerCase().contains(name.toLowerCase());
    }

    public boolean isSpotifyPlay() {
        // Spotify sources split on the album's sourceType being "Podcast", so this check and
        // isSpotifyPodcast never both hold.
        return sourceHas("Spotify") && !isSpotifyPodcast();
    }

    public boolean isSpotifyPodcast() {
        // albumInfo is public and can be replaced, so it may be null here.
        return sourceHas("Spotify") && albumInfo != null && "Podcast".equalsIgnoreCase(albumInfo.sourceType);
    }

    public boolean isTuneInPlay() {
        return sourceHas("TuneIn");
    }

    public boolean isAlexaOrPandora() {
        return sourceHas("Alexa") || sourceHas("Pandora");
    }

    public boolean isAlexaNoAUDIBLE() {
        return sourceHas("Alexa") && !sourceHas("Audible");
    }

    public boolean isZentaliaRadioPlay() {
        // Also true for the medium "RADIO-NETWORK" whatever the source; that medium is compared
        // case-sensitively.
        return sourceHas("Zentalia Radio") || sourceHas("ZentaliaRadio") || "RADIO-NETWORK".equals(dlnaPlayMedium);
    }

    public boolean isNewJalsaLin() {
        return sourceHas("jalsaLin");
    }

    public boolean isJalsaLinLive() {
        return isNewJalsaLin() && isLive();
    }

    public boolean isJalsaLinCustom() {
        // A jalsaLin station on the medium "STATION-NETWORK" that is not live; a live one counts
        // as isJalsaLinLive instead.
        return isNewJalsaLin() && "STATION-NETWORK".equals(dlnaPlayMedium) && !isJalsaLinLive();
    }

    public boolean isLive() {
        // "true" in any case, or "1", marks the current track live; any other value, "" included,
        // does not.
        return albumInfo != null && ("true".equalsIgnoreCase(albumInfo.isLive) || "1".equals(albumInfo.isLive));
    }

    public boolean isRadioParadise() {
        return sourceHas("RadioParadise");
    }

    public boolean isSoundtrack() {
        return sourceHas("Soundtrack");
    }

    public boolean isAmazonMusic() {
        // An exact "Prime", or any source containing "Amazon": "AmazonX" passes the second test,
        // while "Prime2" fails both.
        return sourceIs("Prime") || sourceHas("Amazon");
    }

    public boolean isKindlePlay() {
        return sourceHas("Kindle");
    }

    public boolean isQQFM() {
        return sourceHas("QQFM");
    }

    public boolean isvTunerPlay() {
        return sourceHas("vTuner");
    }

    public boolean isSleepSound() {
        return sourceHas("SleepSound") || sourceHas("SleepRadio");
    }

    public boolean isDeviceSound() {
        return sourceHas("DeviceSound");
    }

    public boolean isBluetoothPlay() {
        return "BLUETOOTH".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isAirPlay() {
        return "AIRPLAY".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isCast() {
        return "CAST".equalsIgnoreCase(dlnaPlayMedium) || sourceHas("Cast");
    }

    public boolean isAuxInPlay() {
        // Only "LINE-IN"; isLineInPlay below also accepts "SECORD_LINEIN".
        return "LINE-IN".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isLineInPlay() {
        return "LINE-IN".equalsIgnoreCase(dlnaPlayMedium) || "SECORD_LINEIN".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isOpticalPlay() {
        // Substring match, so any medium that contains OPTICAL in any case qualifies.
        return dlnaPlayMedium.toUpperCase().contains("OPTICAL");
    }

    public boolean isHDMIPlay() {
        return "HDMI".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isPhonoPlay() {
        return "PHONO".equalsIgnoreCase(dlnaPlayMedium);
    }

    public boolean isUSBPlay() {
        // Exact and case-sensitive: only "SONGLIST-LOCAL" or "SONGLIST-LOCAL_TF".
        return "SONGLIST-LOCAL".equals(dlnaPlayMedium) || "SONGLIST-LOCAL_TF".equals(dlnaPlayMedium);
    }
}

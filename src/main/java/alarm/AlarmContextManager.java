package alarm;

import com.galsaza.model.albuminfo.MessageAlbumType;

import java.util.Observable;

import events.PlayStatusMessage;

/**
 * Tells the play views, the alarm screens and the services that something they show changed
 * (sleep timer, alarm list, chosen alarm source, cover): each notify sends one PlayStatusMessage.
 * It also holds the source the alarm screens are choosing from.
 */
public class AlarmContextManager extends Observable {

    private static AlarmContextManager instance;

    private String currentSource;

    public static synchronized AlarmContextManager getInstance() {
        if (instance == null) {
            instance = new AlarmContextManager();
        }
        return instance;
    }

    private void send(MessageAlbumType type, String uuid, Object message) {
        PlayStatusMessage statusMessage = new PlayStatusMessage(type, message);
        statusMessage.setUuid(uuid);
        setChanged();
        notifyObservers(statusMessage);
    }

    /** The sleep or shutdown timer, or the group name, changed. */
    public void refresh() {
        send(MessageAlbumType.TYPE_SLEEPTIMER_CHANGE, null, null);
    }

    /** The alarm list changed. */
    public void notifyAlarmChanged() {
        send(MessageAlbumType.TYPE_ALARM_MAIN_CHANGED, null, null);
    }

    /** A source was picked for the alarm being edited. */
    public void notifyContextChanged(Object contextItem) {
        send(MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED, null, contextItem);
    }

    /** The cover of the device's current track changed; args carries the new bitmap. */
    public void notifyDeviceChanged(String uuid, Object[] args) {
        send(MessageAlbumType.TYPE_UPDATE_COVER, uuid, args);
    }

    /** The device's current track changed (its album info was read anew). */
    public void notifyAlbumInfoChanged(String uuid) {
        send(MessageAlbumType.TYPE_UPDATE_ALBUMINFO, uuid, null);
    }

    /** The shared blurred cover background changed. */
    public void notifyChanged(Object message) {
        send(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG, null, message);
    }

    public void setCurrentSource(String source) {
        currentSource = source;
    }

    /** Forgets the alarm source (devices were reset). */
    public void reset() {
        currentSource = null;
    }
}

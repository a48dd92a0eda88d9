package events;

import com.galsaza.model.albuminfo.MessageAlbumType;

/**
 * What the play-status observers are told: the kind of change, the device it concerns, and the
 * changed object (album info, queue, menu list...). booleanExtras carries a yes/no detail.
 */
public class PlayStatusMessage {

    private MessageAlbumType type;

    private Object message;

    private String uuid;

    private boolean booleanExtras;

    public PlayStatusMessage() {
    }

    public PlayStatusMessage(MessageAlbumType type, Object message) {
        this.type = type;
        this.message = message;
    }

    public MessageAlbumType getType() {
        return type;
    }

    public void setType(MessageAlbumType type) {
        this.type = type;
    }

    public MessageAlbumType getMessageType() {
        return type;
    }

    public MessageAlbumType getStatus() {
        return type;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public Object getData() {
        return message;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean getBooleanExtras() {
        return booleanExtras;
    }

    public void setBooleanExtras(boolean booleanExtras) {
        this.booleanExtras = booleanExtras;
    }
}

package jh;

/**
 * An entry of the music source list: its shown name, its kind (2 a streaming service, 3 the home
 * music share), the key of the source it opens and the name of its icon drawable.
 */
public class MusicItem {
    private final String name;
    private final int type;
    private final String key;
    private String iconName = "";

    public MusicItem(String name, int type, String key) {
        this.name = name;
        this.type = type;
        this.key = key;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getName() {
        return name;
    }

    /** Entries of one kind share an id; the alarm music list heads each kind once. */
    public int getId() {
        return type;
    }

    /** The key of the source the entry opens, e.g. "Tidal" or "UPnPServer". */
    public String getSource() {
        return key;
    }

    public String getIconName() {
        return iconName;
    }
}

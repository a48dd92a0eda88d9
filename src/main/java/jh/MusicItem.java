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
}

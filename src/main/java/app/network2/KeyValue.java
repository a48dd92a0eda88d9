/*
 * Holds one public, mutable string key and value; only the key has a getter.
 */
package app.network2;

/**
 * 键值对
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}

package listener;

/** Callback of the device settings popup; the popup's default one reacts to nothing. */
public interface SettingsCallback {
}

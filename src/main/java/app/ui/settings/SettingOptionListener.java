/*
 * Callbacks for a settings option being chosen or toggled, each carrying the option's info.
 */
package app.ui.settings;

import com.galsaza.model.ConfigSettingInfo;

public interface SettingOptionListener {
    public void onOptionSelected(ConfigSettingInfo info);
    public void onOptionToggled(boolean on, ConfigSettingInfo info);
}

package app.ui.settings;

import com.galsaza.view.pagesdevcenter.devicesetting.model.SettingOptionInfo;

/**
 * Receives selection events and on/off toggle events for a setting option; on gives the toggle's
 * state.
 */
public interface SettingOptionListener {
    public void onOptionSelected(SettingOptionInfo info);
    public void onOptionToggled(boolean on, SettingOptionInfo info);
}

package com.galsaza.utils;

import app.resources3.ResourceUtils;

/**
 * Checks of a device's project name against the speaker model lists in res/values/model_checks.xml,
 * compared exactly, as in ModelNames. The code hides the model names these checks compare with,
 * so the lists ship empty and no device matches until they are filled in.
 */
public abstract class SpeakerModelChecks {
    public static boolean isFirstModel(String project) {
        return isListed("speaker_models_first", project);
    }

    public static boolean isSecondModel(String project) {
        return isListed("speaker_models_second", project);
    }

    public static boolean isThirdModel(String project) {
        return isListed("speaker_models_third", project);
    }

    public static boolean isFourthModel(String project) {
        return isListed("speaker_models_fourth", project);
    }

    public static boolean isFifthModel(String project) {
        return isListed("speaker_models_fifth", project);
    }

    /** Models whose EQ is read over HTTP rather than through the MCU status commands. */
    public static boolean supportsHttpEq(String project) {
        return isListed("speaker_models_http_eq", project);
    }

    static boolean isListed(String arrayName, String project) {
        String[] models = ResourceUtils.getStringArray(arrayName);
        if (project == null || models == null) {
            return false;
        }
        for (String model : models) {
            if (project.equals(model)) {
                return true;
            }
        }
        return false;
    }
}

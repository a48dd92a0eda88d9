package com.galsaza.utils;

/**
 * Checks of a device's project name against the all-in-one model lists in res/values/model_checks.xml,
 * compared exactly, as in ModelNames. The code hides the model names these checks compare with,
 * so the lists ship empty and no device matches until they are filled in.
 */
public abstract class AioModelChecks {
    public static boolean isFirstModel(String project) {
        return SpeakerModelChecks.isListed("aio_models_first", project);
    }

    public static boolean isSecondModel(String project) {
        return SpeakerModelChecks.isListed("aio_models_second", project);
    }

    public static boolean isThirdModel(String project) {
        return SpeakerModelChecks.isListed("aio_models_third", project);
    }

    public static boolean isFourthModel(String project) {
        return SpeakerModelChecks.isListed("aio_models_fourth", project);
    }

    public static boolean isFifthModel(String project) {
        return SpeakerModelChecks.isListed("aio_models_fifth", project);
    }
}

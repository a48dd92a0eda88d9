package com.galsaza.utils;

import app.resources3.ResourceUtils;

/**
 * Checks of a device's project name against the all-in-one model lists in res/values/model_checks.xml,
 * compared exactly, as in ModelNames. The code hides the model names these checks compare with,
 * so the lists ship empty and no device matches until they are filled in.
 */
public abstract class AioModelChecks {
    public static boolean isFirstModel(String project) {
        return isListed("aio_models_first", project);
    }

    public static boolean isSecondModel(String project) {
        return isListed("aio_models_second", project);
    }

    public static boolean isThirdModel(String project) {
        return isListed("aio_models_third", project);
    }

    public static boolean isFourthModel(String project) {
        return isListed("aio_models_fourth", project);
    }

    public static boolean isFifthModel(String project) {
        return isListed("aio_models_fifth", project);
    }

    private static boolean isListed(String arrayName, String project) {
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

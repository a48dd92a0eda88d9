/*
 * Holds one process-wide EQ list parsed from JSON and exposes its preset and custom names.
 * loadEqList parses with Gson and strips empty custom names. getCustoms and getPresets read the
 * parsed object and return null until a load succeeds. addCustom appends to that same list, so
 * later getCustoms calls see the addition.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import com.google.gson.Gson;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class EqSettingsManager {

    // 单例模式
    private abstract static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the single instance is
         * created lazily.
         */
        public static EqSettingsManager instance = new EqSettingsManager();
    }

    public static EqSettingsManager getInstance() {
        return SingletonHolder.instance;
    }

    private EQList eqList = null;

    private EqSettingsManager() {

    }

    public void loadEqList(String json) {
        if(StringUtils.isBlank(json)) return;
        try {
            Gson gson = new Gson();
            eqList = gson.fromJson(json, EQList.class);
            // An empty custom list comes back as null here, so addCustom later builds a fresh list
            // instead of appending.
            List<String> customs = filterNonEmpty(eqList.getCustoms());
            eqList.setCustoms(customs);
        } catch (Exception e) {
            // ignore
        }
    }

    public List getCustoms() {
        if (eqList != null) {
            return eqList.getCustoms();
        }
        return null;
    }

    private List filterNonEmpty(List list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        return (List) list.stream().filter(e -> isNotEmpty((String) e)).collect(Collectors.toList());
    }

    private static boolean isNotEmpty(String str) {
        return !str.isEmpty();
    }

    public List getPresets() {
        if (eqList != null) {
            return eqList.getPresets();
        }
        return null;
    }

    public void addCustom(String custom) {
        List customs = getCustoms();
        if (customs != null) {
            // Blank and duplicate names are skipped, so adding "Rock" twice leaves one entry.
            if (!StringUtils.isBlank(custom) && customs.indexOf(custom) == -1) {
                customs.add(custom);
            }
        } else {
            List<String> eqs = new ArrayList<>();
            eqs.add(custom);
            if(eqList != null){
                eqList.setCustoms(eqs);
            }

        }
    }
}

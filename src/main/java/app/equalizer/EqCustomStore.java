/*
 * Holds one in-memory EQList parsed from JSON, shared through a lazily created singleton, and
 * exposes its custom and preset lists. loadCustoms() must run first: until it parses a non-blank
 * string, getCustoms() and getPresets() return null and addCustom() stores nothing. Parsing drops
 * empty custom names, and a JSON error leaves the previously loaded list in place.
 */
package app.equalizer;

import com.google.gson.Gson;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class EqCustomStore {
    private EQList eqList = null;

    private EqCustomStore(){
    }

    /**
     * Holder idiom: the instance is created only when getInstance() first touches Holder.
     */
    private abstract static class Holder {
        public static EqCustomStore instance = new EqCustomStore();
    }

    public static EqCustomStore getInstance() {
        return Holder.instance;
    }

    private static boolean isNonEmpty(String v) {
        return !v.isEmpty();
    }

    private List filterNonEmpty(List<String> list) {
        // Returns null for a null or empty list, so an empty customs array in the JSON reads back
        // as null.
        return list != null && list.size() > 0
                ? list.stream().filter(EqCustomStore::isNonEmpty).collect(Collectors.toList())
                : null;
    }

    public void addCustom(String value) {
        List list = getCustoms();
        if (list != null) {
            if (!StringUtils.isBlank(value)) {
                // Blank names and names already in the list are ignored.
                if (list.indexOf(value) == -1) {
                    list.add(value);
                }
            }
        } else {
            // When no custom list exists yet, a new list holding just this value is attached to
            // the loaded EQList. If nothing has been loaded, the value is dropped.
            List<String> customList = new ArrayList<>();
            customList.add(value);
            if (eqList != null) {
                eqList.setCustoms(customList);
            }
        }
    }

    public void loadCustoms(String eqList) {
        if (!StringUtils.isBlank(eqList)) {
            try {
                EQList eq = new Gson().fromJson(eqList, EQList.class);
                this.eqList = eq;
                eq.setCustoms(filterNonEmpty(eq.getCustoms()));
            } catch (Exception ignored) {
            }
        }
    }

    public List getCustoms() {
        return eqList != null ? eqList.getCustoms() : null;
    }

    public List getPresets() {
        return eqList != null ? eqList.getPresets() : null;
    }
}

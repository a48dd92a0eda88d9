/*
 * Stores user-chosen display names for a line-in input and an optical (SPDIF) input as a
 * Gson-mapped object attached to a DeviceItem. It also builds the JSON parameter that sets one of
 * these names. Callers pass a plm value: "plm_line-in" selects the Line-In slot and "plm_optical"
 * selects SPDIF-In. update writes the model back to the device with addInfo, and the ofRename
 * methods read it through AudioInputHelper.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model;

import com.google.gson.annotations.SerializedName;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.model.DeviceItem;

import device.audioinput.AudioInputHelper;

import java.io.Serializable;

import utils.AppUtils2;

public class RenameModel implements Serializable {

    private static final String FORMAT_SET_NAME_PARAMETER = "{\"${key}\":\"${value}\"}";
    private static final String LINE_IN = "Line-In";
    private static final String SPDIF_IN = "SPDIF-In";

    /**
     * The SerializedName keys make the JSON field names "Line-In" and "SPDIF-In", the same keys
     * that toJson(String, String) writes.
     */
    @SerializedName(LINE_IN)
    private String LineIn;
    @SerializedName(SPDIF_IN)
    private String SPDIFIn;

    public RenameModel() {

    }

    public static RenameModel create(String plmValue, String name) {
        return new RenameModel()
                .setRename(plmValue, name);
    }

    public static String getRenameParameter(DeviceItem device, String plmValue, String name) {
        if (device == null || AppUtils2.isEmpty(plmValue) || AppUtils2.isEmpty(name)) {
            return "";
        } else {
            // With a stored model, the JSON carries both names, with the new one in its slot;
            // without one, only the renamed key is written.
            RenameModel model = device.getInfo(RenameModel.class);
            return model != null ? JsonUtils.toJson(model.setRename(plmValue, name)) : toJson(plmValue, name);
        }
    }

    public static void update(DeviceItem device, String plmValue, String name) {
        if (device == null || AppUtils2.isEmpty(plmValue) || AppUtils2.isEmpty(name))
            return;

        RenameModel model = device.getInfo(RenameModel.class);
        // Creates a model when the device has none, so the first rename still gets stored.
        model = model == null ? create(plmValue, name) : model.setRename(plmValue, name);
        update(device, model);
    }

    public static String ofRenameLineIn(DeviceItem device) {
        RenameModel model = AudioInputHelper.getRenameModel(device);
        // This returns "" only when no model exists; a model whose line-in name was never set
        // returns null.
        return model == null ? "" : model.getLineIn();
    }

    public static String ofRenameSPDIFIn(DeviceItem device) {
        RenameModel model = AudioInputHelper.getRenameModel(device);
        return model == null ? "" : model.getSPDIFIn();
    }



    /**
     * For example, toJson("plm_optical", "My \"TV\"") yields {"SPDIF-In":"My \"TV\""}. An unknown
     * plm value yields an empty key. name must not be null, because replace is called on it.
     */
    public static String toJson(String plmValue, String name) {
        // the name is escaped so that quotes or backslashes keep the JSON valid
        return FORMAT_SET_NAME_PARAMETER.replace("${key}",
                                                 "plm_line-in".equals(plmValue) ? LINE_IN :
                                                         "plm_optical".equals(plmValue) ? SPDIF_IN : "")
                                        .replace("${value}", name.replace("\\", "\\\\").replace("\"", "\\\""));
    }

    public static void update(DeviceItem device, RenameModel model) {
        if (device != null && model != null) {
            device.addInfo(RenameModel.class, model);
        }
    }

    public String getLineIn() {
        return LineIn;
    }

    public String getSPDIFIn() {
        return SPDIFIn;
    }

    public void setLineIn(String lineIn) {
        LineIn = lineIn;
    }

    public RenameModel setRename(String plmValue, String name) {
        // Any other plm value leaves both names unchanged but still returns the model, so chaining
        // continues.
        if ("plm_line-in".equals(plmValue)) {
            setLineIn(name);
        } else if ("plm_optical".equals(plmValue)) {
            setSPDIFIn(name);
        }
        return this;
    }

    public void setSPDIFIn(String SPDIFIn) {
        this.SPDIFIn = SPDIFIn;
    }
}

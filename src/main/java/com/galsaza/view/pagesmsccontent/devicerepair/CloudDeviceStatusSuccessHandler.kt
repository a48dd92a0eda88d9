/*
 * Handles a successful cloud device status reply by parsing its JSON into the dialog's states:
 * into cloudStates when beforeCloudStatus is true, otherwise into pendingCloudStates.
 * AppConfig.useCloudStateV2 chooses between two paths: parse a CloudDeviceStateV2 and convert it
 * into an existing states object, or parse CloudDeviceStates directly and replace the field.
 * Either way the field ends non-null and keeps the raw reply via setBody. Only the pending path
 * then calls callReport with result.
 */
package com.galsaza.view.pagesmsccontent.devicerepair

import com.galsaza.utils.cloudRequest.model.CloudDeviceStateV2
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates
import com.galsaza.utils.JsonUtils
import config.AppConfig
import logging.Logger2

internal class CloudDeviceStatusSuccessHandler(
    private val beforeCloudStatus: Boolean, private val dialogView: DeviceRepairBaseDlgView,
    private val result: Int
) : (String) -> Unit {
    override fun invoke(respJson: String) {
        Logger2.info(
            "APP-UI",
            DeviceRepairBaseDlgView.tagName + ":getCloudDeviceStatus:respJson=" + respJson
        )
        if (beforeCloudStatus) {
            if (AppConfig.useCloudStateV2) {
                val stateV2Obj =
                    JsonUtils.instance.fromJson(respJson, CloudDeviceStateV2::class.java) as CloudDeviceStateV2?
                // The V2 reply is converted into the states object, made first if there is none.
                if (dialogView.cloudStates == null) {
                    dialogView.cloudStates = CloudDeviceStates()
                }
                // If the V2 parse yields null, cloudStates is left as it was, or freshly empty,
                // with nothing converted into it.
                stateV2Obj?.stateV2convertState(dialogView.cloudStates)
            } else {
                // Replaces whatever was there; if the parse yields null, the check below fills in
                // an empty object.
                dialogView.cloudStates =
                    JsonUtils.instance.fromJson(respJson, CloudDeviceStates::class.java) as CloudDeviceStates?
            }

            if (dialogView.cloudStates == null) {
                dialogView.cloudStates = CloudDeviceStates()
            }
            dialogView.cloudStates?.setBody(respJson)
        } else {
            if (AppConfig.useCloudStateV2) {
                val stateV2Obj =
                    JsonUtils.instance.fromJson(respJson, CloudDeviceStateV2::class.java) as CloudDeviceStateV2?
                if (dialogView.pendingCloudStates == null) {
                    dialogView.pendingCloudStates = CloudDeviceStates()
                }
                stateV2Obj?.stateV2convertState(dialogView.pendingCloudStates)
            } else {
                dialogView.pendingCloudStates =
                    JsonUtils.instance.fromJson(respJson, CloudDeviceStates::class.java) as CloudDeviceStates?
            }

            if (dialogView.pendingCloudStates == null) {
                dialogView.pendingCloudStates = CloudDeviceStates()
            }
            dialogView.pendingCloudStates?.setBody(respJson)

            // Runs after pendingCloudStates is filled and given the raw body, so the report sees
            // this reply.
            dialogView.callReport(result)
        }
    }
}

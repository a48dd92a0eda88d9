package com.galsaza.view.iotaccountcontrol.model.callback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The device's smart-home endpoints (read with Gson from the speaker's or the project's device
 * info, and sent on to the cloud as they are, with the friendly names adjusted).
 */
public class GetPDADeviceInfoCallBack {
    private List<EndpointsBean> endpoints;

    public List<EndpointsBean> getEndpoints() {
        return endpoints;
    }

    public static class EndpointsBean {
        private String endpointId;
        private String manufacturerName;
        private String friendlyName;
        private String description;
        private List<String> displayCategories;
        private JsonObject cookie;
        private JsonArray capabilities;

        public String getEndpointId() {
            return endpointId;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        public void setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
        }
    }
}

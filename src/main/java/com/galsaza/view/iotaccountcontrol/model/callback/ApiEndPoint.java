package com.galsaza.view.iotaccountcontrol.model.callback;

import java.util.List;

/** Reply of Alexa's alexaApiEndpoint lookup (read with Gson): the regional API hosts of the user. */
public class ApiEndPoint {
    private List<String> endpoints;

    public List<String> getEndpoints() {
        return endpoints;
    }
}

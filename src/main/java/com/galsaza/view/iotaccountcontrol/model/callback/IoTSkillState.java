package com.galsaza.view.iotaccountcontrol.model.callback;

/** Reply of the skill-state request (read with Gson): the skill's state for the member (enable, disable, none). */
public class IoTSkillState {
    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String state;

        public String getState() {
            return state;
        }
    }
}

package com.galsaza.view.iotaccountcontrol.model.callback;

/** Reply of the member-uid lookup (read with Gson): the signed-in member's uid. */
public class LookupMemberUidBean {
    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String memberUid;

        public String getMemberUid() {
            return memberUid;
        }
    }
}

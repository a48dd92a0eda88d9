package com.galsaza.action.log;

/**
 * One feedback or debug-log report the user sends: what kind it is (feedback_type, issueType,
 * actionType), the user's subject, e-mail and description, the log folder to attach, the support
 * ticket it belongs to, and whether the user sent it (or the app on a failure).
 */
public class LogInfoItem {
    public String feedback_type = "";
    public String appName = "";
    public String subject = "";
    public String email = "";
    public String desc = "";
    public String issueType = "";
    public String actionType = "";
    public String filePath = "";
    public String ticketid = "";
    public boolean isUserSend;
    public boolean custom;
}

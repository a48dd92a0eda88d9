/*
 * Mutable holder of a client's status, error and retry details, in which counters start as '0',
 * text fields as empty and active as false.
 */
package app.ihr;

public class IHRClientStatus {
    public String status;
    public String lastError;
    public String lastErrorDetail;
    public String errorCount;
    public String retryCount;
    public String lastMessage;
    public boolean active;

    public IHRClientStatus() {
        status = "0";
        lastError = "";
        lastErrorDetail = "";
        errorCount = "0";
        retryCount = "0";
        lastMessage = "";
        active = false;
    }
}

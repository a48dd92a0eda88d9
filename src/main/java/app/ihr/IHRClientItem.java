/*
 * Carries one client's instance id, duration, error count and first error as strings, preset to
 * '0' or empty so that toString prints no null for a freshly built item.
 */
package app.ihr;

public class IHRClientItem {
    public String clientInstanceId;
    public String duration;
    public String errors;
    public String firstError;

    public IHRClientItem() {
        clientInstanceId = "0";
        duration = "";
        errors = "0";
        firstError = "0";
    }

    @Override
    public String toString() {
        return "IHRClientItem [clientInstanceId=" + clientInstanceId + ", duration="
                + duration + ", errors=" + errors + ", firstError=" + firstError + "]";
    }
}

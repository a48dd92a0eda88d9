/*
 * Bundles an error message, a numeric code and detail text, set together at construction; the
 * fields stay public and writable.
 */
package app.ihr;

public class IHRError {

    public IHRError(String message, int code, String detail) {
        this.message = message;
        this.code = code;
        this.detail = detail;
    }

    public String message;
    public int code;
    public String detail;
}

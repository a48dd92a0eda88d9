/*
 * Callback pair for a load: onSuccess receives the result list, and onError receives the failure.
 */
package callback;

import java.util.List;

public interface DataCallback {

    void onSuccess(List data);

    void onError(Exception error);
}

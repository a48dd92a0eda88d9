/*
 * Callback interface that delivers an untyped list of results on success.
 */
package app.callback;

import java.util.List;

public interface ListCallback {

    void onSuccess(List dataList);

}

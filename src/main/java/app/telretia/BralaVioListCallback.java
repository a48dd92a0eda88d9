/*
 * Delivers parsed BralaVioBaseItem lists from search, login and link fetches, or an error.
 */
package app.telretia;

import com.galsaza.model.bralavio.BralaVioBaseItem;

import java.util.List;

public interface BralaVioListCallback {

    void onSuccess(List<BralaVioBaseItem> list);

    void onError(Throwable throwable);
}

/*
 * Callback that receives either a SearchResult2 on success or an error with a message.
 */
package callback2;

import search.SearchResult2;

public interface DataCallback {
    void onSuccess(SearchResult2 result);
    void onError(Throwable error, String errorMessage);
}

package j6;

import com.zentalia.lpmsdeezer.bean.DeezerPlayItem;

/**
 * Follows the load of a Deezer detail page: onItemLoaded with the entry the page is about, then
 * onSuccess with the lists of its sections once all have come, or onError.
 */
public interface DeezerDetailCallback<T> {

    void onItemLoaded(DeezerPlayItem item);

    void onSuccess(T result);

    void onError(Exception e);
}

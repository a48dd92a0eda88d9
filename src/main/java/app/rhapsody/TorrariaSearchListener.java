package app.rhapsody;

import java.util.List;

/** The result of a catalog search: the items, and the name and value of the total count. */
public interface TorrariaSearchListener {
    void onSuccess(List list, String totalKey, String totalValue);

    void onFailure(Throwable cause, String errorMsg);
}

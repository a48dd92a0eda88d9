package app.request2;

import java.util.List;

/**
 * onSuccess receives an untyped List. onError receives the failure.
 */
public interface Callback2 {

    void onSuccess(List list);

    void onError(Exception e);
}
